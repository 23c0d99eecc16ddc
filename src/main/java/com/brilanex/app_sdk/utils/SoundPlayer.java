/*
 * Plays one asset file through a MediaPlayer kept between calls, so repeated calls either reuse
 * the prepared player or stop and rebuild it. The asset is read through GlobalData's context.
 */
package com.brilanex.app_sdk.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.brilanex.app_sdk.data.GlobalData;

public class SoundPlayer {

    private String mFilename;
    private MediaPlayer mMediaPlayer;

    public SoundPlayer(String filename) {
        mFilename = filename;
    }

    /**
     * A player still playing is stopped, released and rebuilt from the asset. One that has
     * finished is reused without preparing it again, and start() plays it again from the
     * beginning.
     */
    public void playFromAssets() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception ex) {
            mMediaPlayer = null;
            ex.printStackTrace();
        }
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                AssetFileDescriptor descriptor =
                        GlobalData.getInstance().getContext().getAssets().openFd(mFilename);
                // The asset sits inside the APK, so its start offset and length pick it out of the
                // shared file descriptor; the third setDataSource argument is a length, not an end
                // position.
                long start = descriptor.getStartOffset();
                long end = descriptor.getLength();
                mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), start, end);
                descriptor.close();

                // prepare is synchronous, so the calling thread waits until the asset is ready to
                // play.
                mMediaPlayer.prepare();
            }
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
        } catch (Exception e) {
            // A player that failed to open, prepare or start is dropped, so the next call rebuilds it.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;
            e.printStackTrace();
        }
    }
}
