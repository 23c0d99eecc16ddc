/*
 * Listens to audio playback started for one action. When playback is prepared it shows a toast if
 * the music stream is muted, and when playback completes it stops the shared AudioController and
 * may return to the previous interactive ad.
 */
package com.brilanex.app_sdk.data.plugins;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.activities.ScanHost;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.cms_objects.ActionSetAction;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.AudioController;

public final class MediaPlayerListener implements AudioController.PlayerListener {
	public final ActionSetAction actionSetAction;
	public final ActionSetActionHandler actionSetActionHandler;
	public final ScanHost activity;

	public MediaPlayerListener(ActionSetActionHandler actionSetActionHandler, ScanHost activity, ActionSetAction actionSetAction) {
		this.actionSetActionHandler = actionSetActionHandler;
		this.actionSetAction = actionSetAction;
		this.activity = activity;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		// Playback is stopped before the AutoCloseScreen parameter is read, so it stops even when
		// reading that parameter fails.
		AudioController.getInstance().stopPlaying();
		try {
			String autoCloseScreen = actionSetAction.paramsValues.get("AutoCloseScreen").toString();
			// Only the exact string 1 closes the screen; any other value leaves it open.
			if (autoCloseScreen != null && autoCloseScreen.equals("1")) {
				actionSetActionHandler.GoBackToPreviousInteractiveAd(this.activity, actionSetAction);
			}
		} catch (Exception e) {
			// Any failure in reading or acting on the parameter is logged here instead of being
			// thrown out of the player callback.
			Log.e(actionSetActionHandler.TAG, "togglePlayMediaUrl AutoCloseScreen error", e);
		}
	}

	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returns false, so this listener does not mark the error as handled.
		return false;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		try {
			Context context = GlobalData.getInstance().getContext();
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// A volume of 0 or less counts as muted. The toast is only a hint, and playback
			// continues.
			if (volume <= 0) {
				Toast.makeText(context, context.getString(R.string.volume_muted), Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			Log.e(actionSetActionHandler.TAG, "onPrepared error - failed to check device volume or show toast", ex);
		}
	}
}
