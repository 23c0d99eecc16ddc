package com.brilanex.app_sdk.data.plugins;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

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
		ActionSetActionHandler actionSetActionHandler = this.actionSetActionHandler;
		ActionSetAction actionSetAction = this.actionSetAction;
		// Playback is stopped before the optional auto close.
		AudioController.getInstance().stopPlaying();
		try {
			// A missing AutoCloseScreen key throws here and is logged, so the screen stays open.
			String autoCloseScreen = actionSetAction.paramsValues.get("AutoCloseScreen").toString();
			// Only the exact value "1" closes the screen.
			if (autoCloseScreen != null && autoCloseScreen.equals("1")) {
				ScanHost imageViewSource = this.activity;
				actionSetActionHandler.GoBackToPreviousInteractiveAd(imageViewSource, actionSetAction);
			}
		} catch (Exception e) {
			String str = actionSetActionHandler.TAG;
			String str2 = "togglePlayMediaUrl AutoCloseScreen error";
			Log.e(str, str2, e);
		}
	}

	@Override
	public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion after an error, so stop and auto
		// close still happen.
		return false;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		try {
			GlobalData globalData = GlobalData.getInstance();
			Context context = globalData.getContext();
			String AUDIO_SERVICE = "audio";
			Object systemService2 = context.getSystemService(AUDIO_SERVICE);
			AudioManager systemService = (AudioManager) systemService2;
			int volume2 = android.media.AudioManager.STREAM_MUSIC;
			int volume = systemService.getStreamVolume(volume2);
			// With the music stream muted, a long toast with a string resource is shown; playback
			// itself goes on.
			if (volume <= 0) {
				String hint = context.getString(2131886456);
				int volume4 = 1;
				Toast.makeText(context, hint, volume4).show();
			}
		} catch (Exception ex) {
			String str4 = actionSetActionHandler.TAG;
			String str5 = "onPrepared error - failed to check device volume or show toast";
			Log.e(str4, str5, ex);
		}
	}
}
