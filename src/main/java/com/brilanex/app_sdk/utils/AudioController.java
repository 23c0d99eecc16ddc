/*
 * Lazily created singleton that owns at most one MediaPlayer and one MediaRecorder. Player
 * creation and teardown are posted to the Handler from GlobalData, so they run on that handler's
 * thread in the order they were posted. Pause, play-state checks and recording run on the caller's
 * thread. startPlaying resumes when the same file is already loaded; otherwise it posts a teardown
 * and then a creation. The creation's prepared callback starts playback and forwards the event to
 * the listener.
 */
package com.brilanex.app_sdk.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.loggers.Log;

import java.io.IOException;

/*
 * A playback and recording tool
 */
public class AudioController
{
	private MediaPlayer mPlayer = null;
	private MediaRecorder mRecorder = null;
	private String mCurrentPlayingFile; 
	private PlayerListener mListener;
	private static final String TAG = "AudioController";
	private static AudioController mInstance;
	private AudioController()
	{}
	/**
	 * stop and reset can throw when the player is in the wrong state. Release and nulling still
	 * run afterwards, so a later start always builds a fresh player.
	 */
	private void destroyCurrentPlayer()
	{
		if(mPlayer==null)
			return; 
		
			try{
				mPlayer.stop();
				mPlayer.reset();
				mCurrentPlayingFile=null;
			}catch(Exception ex)
			{
				Log.e(TAG,"destroyCurrentPlayer error",ex);
			}
			
			mPlayer.release();
			mPlayer=null; 
	}
	
	
	public static AudioController getInstance()
	{
		if(mInstance==null)
			mInstance = new AudioController();
		return mInstance;
	}
    public interface PlayerListener extends MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener 
    {
    	
    }
    /**
     * The listener is kept only when a player exists. onPrepared is not wired here because
     * startPlaying installs its own prepared callback, and that callback forwards to mListener.
     */
    private void setupPlayerListener(PlayerListener vListener)
    {
    	if(mPlayer!=null)
    	{
    		mListener = vListener;
    		mPlayer.setOnBufferingUpdateListener(vListener);
    		mPlayer.setOnCompletionListener(vListener);
    		mPlayer.setOnErrorListener(vListener); 
    	}
    }
   
	/**
	 * Returns 0 whenever there is no player or it is paused, not the paused position. The
	 * millisecond int is widened to double.
	 */
	public synchronized double getPlayerPosition()
	{
		if(mPlayer!=null && mPlayer.isPlaying())
			return mPlayer.getCurrentPosition(); 
		
		return 0;
	}
	
	/**
	 * isPlaying can throw on a player in an invalid state. That case is logged and reported as not
	 * playing.
	 */
	public boolean isPlaying()
	{
		boolean playing;
		try{
			playing= (mPlayer!=null && mPlayer.isPlaying());
		}catch(Exception ex)
		{
			Log.e(TAG,"isPlaying error",ex);
			playing=false;
		}
		return playing; 
	}
	public void pause()
	{
		if(isPlaying())
		{
			try{
				mPlayer.pause();
			}catch(Exception ex)
			{
				Log.e(TAG,"Pause failed",ex);
			}
		}
	}
    public void releaseResources()
    {
    	if(mRecorder!=null)
    	{
    		// Stop throws if recording never started or captured nothing; release still runs.
    		try{
    			mRecorder.stop();
    			mRecorder.reset();
    		}catch(Exception ex)
    		{
    			Log.e(TAG,"releaseResources recorder error",ex);
    		}
    		mRecorder.release();
    		mRecorder=null;
    	}
    	if(mPlayer!=null)
    	{
    		try{
    			mPlayer.stop();
    			mPlayer.reset();
    		}catch(Exception ex)
    		{
    			Log.e(TAG,"releaseResources player error",ex);
    		}
    		mPlayer.release();
    		mPlayer=null;
    	}
    }
    
    /**
     * Begin playing an audio file once it's ready
     *
     * @param vFileName the target file
     * @param vGenericListener any media player event listener
     */
    public void startPlaying(String vFileName, PlayerListener vGenericListener)
    {
    	 // Same-file case: the player resumes only if it is stopped. The return below runs either
    	 // way, so nothing is posted to the handler.
    	 if(mPlayer!=null && vFileName!=null && vFileName.equals(mCurrentPlayingFile))
     	{
    	 if(!isPlaying())
    	 	mPlayer.start();
    	 	return;
     	}else
     	{
    		 // Posts the teardown before the creation below is posted. On the same handler, the
    		 // old player is therefore destroyed before the new one is built.
    		 stopPlaying();
     	}
    	 Handler vHandler= GlobalData.getInstance().getHandler();
         vHandler.post(new Runnable() {
   			
   			@Override
   			public void run() {
   				
   				mPlayer = new MediaPlayer();
   		        try {
   		        	setupPlayerListener(vGenericListener);
   		        	mPlayer.setDataSource(vFileName);
   		        	// The file name is stored before preparing, so a repeat call with the same
   		        	// name takes the resume path instead of recreating the player.
   		        	mCurrentPlayingFile=vFileName;
   		        	mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
   		        	{
   							@Override
   							public void onPrepared(MediaPlayer mp) {
   								// Playback starts before the caller's onPrepared runs, so the
   								// listener sees a player that is already playing.
   								mPlayer.start();
   								if(mListener!=null)
   								{
   									mListener.onPrepared(mp);
   								}
   								
   							}
   		        	});
   		        	mPlayer.prepareAsync();
   		        } catch (IOException e) {
   		        	// The caller learns of a setDataSource IOException through onError, with -1
   		        	// for both the what and extra codes.
   		        	if(vGenericListener!=null)
   		        		vGenericListener.onError(mPlayer, -1, -1);
		            Log.e(TAG, "prepare() failed", e);
		        } 
   			}
   		});
         
    }


    /**
     * Begin recording audio content
     *
     * @param vFileName the target file
     */
    public void startRecording(String vFileName) {

    	 
        
		// A name ending in ".amr" selects AMR narrowband for both the container and the encoder;
		// any other name gets MPEG-4 with AAC. For example, "memo.amr" gives AMR_NB, and
		// "memo.m4a" gives MPEG_4 with AAC.
		boolean isAmrFormatRequested = vFileName.endsWith(".amr");
		
		int outputFormat = isAmrFormatRequested ? MediaRecorder.OutputFormat.AMR_NB : MediaRecorder.OutputFormat.MPEG_4;
		int audioEncoder = isAmrFormatRequested ? MediaRecorder.AudioEncoder.AMR_NB : MediaRecorder.AudioEncoder.AAC;
        mRecorder = new MediaRecorder();
        // MediaRecorder requires this order of setup calls: audio source before output format, and
        // output format before encoder. The recorder's state checks throw if the order is changed.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setOutputFormat(outputFormat);
        mRecorder.setOutputFile(vFileName); 
        mRecorder.setAudioEncoder(audioEncoder);

        try {
        	mRecorder.prepare();
        	mRecorder.start();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed", e);
        }
    }
	/**
	 * Teardown goes through the handler so it stays in sequence with the player creation that
	 * startPlaying posts.
	 */
	public void stopPlaying() {
		Handler vHandler= GlobalData.getInstance().getHandler();
        vHandler.post(new Runnable() {
			
			@Override
			public void run() {
				destroyCurrentPlayer();
				
			}
		});
       
    }

    public void stopRecording() {

        if(mRecorder!=null)
        {
        	try	{
        		// stop throws when no audio was captured. The exception is swallowed so that
        		// release still frees the recorder.
        		mRecorder.stop();
        		mRecorder.reset();
        	} catch (Exception e)
        	{
        		e.printStackTrace();
        	}    
        	mRecorder.release();
        	mRecorder = null;
        }

    } 
    /**
     * Pauses if audio is playing. Otherwise it calls startPlaying, which either resumes the same
     * file or replaces the current player.
     */
    public void togglePlayPause(String vFileName, PlayerListener vGenericListener)
	{
    	boolean playing = isPlaying();
    	
		if(playing)
		{
			pause();
		}
		else
			startPlaying(vFileName, vGenericListener);
		
	}
	
    
}
