/*
 * Gives one beep and short vibration per call, each switched by a boolean in the
 * "Brilanex_preferences" shared preferences (both default on). A one-second window and a one-shot
 * skip flag can suppress the call before either preference is read.
 */
package com.brilanex.app_sdk.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.sdk.Brilanex;

import java.util.Calendar;

public class MiscFunc {

    private static String TAG = "MiscFunc";
    /**
     * Set by callers to swallow the next beepAndVibrate call; it is cleared whenever a call is
     * suppressed, including one suppressed by the one-second window.
     */
    public static Boolean isNextBeepOff = false;
    private static long mLastBeep = 0;

    public static void beepAndVibrate(final Context context) {
        long time = Calendar.getInstance().getTimeInMillis();
        // A suppressed call returns before mLastBeep is updated, so the window runs from the last
        // accepted call: accepted at 0 ms, a call at 800 ms is dropped and one at 1200 ms plays.
        if (isNextBeepOff || (time - mLastBeep) <= 1000) {
            isNextBeepOff = false;
            return;
        }

        mLastBeep = time;
        // The preference is read through ScannerPreferences' context while the player is built
        // with the context passed in.
        if (ScannerPreferences.getInstance().context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean("Bip", true)) {
            MediaPlayer mp = MediaPlayer.create(context, Brilanex.getInstance().getBeepResId());
            // Each beep creates its own player and frees it when playback ends, so nothing is held
            // between calls.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                }
            });
            mp.start();
        }

        // Vibration failures, such as a missing permission, are logged rather than thrown, and the
        // beep has already started by then.
        if (ScannerPreferences.getInstance().context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean("Vibrate", true)) {
            try {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(75);
            } catch (Exception exception) {
                Log.e(TAG, "Failed to vibrate, please add vibration permission in manifest", exception);
            }
        }
    }
}
