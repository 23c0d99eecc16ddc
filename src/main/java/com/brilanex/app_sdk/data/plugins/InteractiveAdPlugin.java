/*
 * Runs the action sets of one marker for a scan host. handle looks up a set by ID and, for an
 * action sequence, passes each action to a shared ActionSetActionHandler; when no action is
 * handled, it schedules a close task. handleInteractiveAd loads the set's image into a view
 * through the universal image loader and then schedules a startup task. The button helpers place
 * one button per action on the root layout, scaled from a 320 by 568 layout, and route clicks back
 * to the same handler. The constructor sets the marker and the handler, and every call shares
 * them.
 */
package com.brilanex.app_sdk.data.plugins;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.camera.PreviewTextureCallback;
import app.camera.StartupTask;
import app.dispatch.CameraCloseTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.activities.DialogFactory;
import com.brilanex.app_sdk.activities.ImageViewSource;
import com.brilanex.app_sdk.activities.ScanHost;
import com.brilanex.app_sdk.data.DataManager;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.cms_objects.ActionSet;
import com.brilanex.app_sdk.data.cms_objects.ActionSetAction;
import com.brilanex.app_sdk.data.cms_objects.AppPlugMarker;
import com.brilanex.app_sdk.data.cms_objects.Enums;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.FileTools;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;

public class InteractiveAdPlugin extends BasePlugin implements Serializable {

	private AppPlugMarker mAppPlugMarker;
	/**
	 * Package-visible so ButtonClickListener can reach it; the constructor links it back to this
	 * plugin through setPlugin.
	 */
	ActionSetActionHandler mActionSetActionHandler;

	public InteractiveAdPlugin(AppPlugMarker appPlugMarker) {
		mAppPlugMarker = appPlugMarker;
		mActionSetActionHandler = new ActionSetActionHandler();
		mActionSetActionHandler.setPlugin(this);
	}

	/**
	 * Only ActionsSequence does work and only ActionMenu raises an error dialog. Other set types
	 * do nothing, and an unknown ID is only logged.
	 */
	@Override
	public void handle(ScanHost activity, String actionSetId, ResultCallback onDestroyCameraActivityCallback) {
		// using ActionSetType to see what need to be done
		ActionSet actionSet = mAppPlugMarker.getActionSetByID(actionSetId);
		String errorText = null;
		if (actionSet != null) {
			switch (Enums.ActionSetType.get(actionSet.ActionSetType)) {
				case ActionsSequence:
					if (!handleActionSequence(activity, actionSetId)) {
						// Runs when no action was handled or the set or its actions are missing: a
						// CameraCloseTask built from the destroy callback is posted on the shared
						// handler after 1 ms.
						GlobalData.getInstance().getHandler().postDelayed(new CameraCloseTask(onDestroyCameraActivityCallback, 10), 1);
					}
					break;
				case ActionMenu:
					errorText = "Error: ActionSetType=ActionMenu is not implemented";
					break;
			}
		} else {
			String id = actionSetId != null ? actionSetId : "null";
			Log.e(TAG, "Error: ActionSetId " + id + " not found");
		}

		if (errorText != null) {
			Log.e(TAG, errorText);
			DialogFactory.createMessageDialog(activity.getActivity(), errorText, new PreviewTextureCallback(onDestroyCameraActivityCallback, 1)).show();
		}
	}

	/**
	 * Looks the set up again by ID and returns true once any action reports handled. Every action
	 * still runs, even after one succeeds.
	 */
	private boolean handleActionSequence(ScanHost activity, String actionSetId) {
		boolean useDelayForFirstAction = false;

		ActionSet actionSet = mAppPlugMarker.getActionSetByID(actionSetId);
		if (actionSet == null) {
			Log.w(TAG, "handleActionSequence: actionSet==null");
			return useDelayForFirstAction;
		}

		// working on ActionSetActions
		ActionSetAction[] actions = actionSet.getActionSetActions();
		if (actions == null) {
			Log.w(TAG, "handleActionSequence: ActionSetActions==null");
			return useDelayForFirstAction;
		}
		for (ActionSetAction action : actions) {
			boolean b = mActionSetActionHandler.handleAction(activity, action);
			// Once the flag is true it stays true; for example, results false, true, false give
			// true.
			if (b == false && useDelayForFirstAction == false) {
				useDelayForFirstAction = false;
			} else {
				// true once any action was handled
				useDelayForFirstAction = true;
			}
		}
		return useDelayForFirstAction;
	}

	private void handle_iSlide(ActionSet actionSet) {
		// Only markers named with the 7-character prefix iSlide$ are saved. The rest of the name,
		// trimmed, becomes the folder under Pictures, so iSlide$ Trips gives Trips.
		if (!mAppPlugMarker.MarkerName.startsWith("iSlide$")) return;

		String dir = mAppPlugMarker.MarkerName.substring(7).trim();
		File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + dir);
		boolean success = storageDir.mkdirs();
		// mkdirs returns false when the folder already exists, so existence is checked as well.
		if (success || storageDir.exists()) {
			File img = DataManager.getInstance().findInCache(actionSet.ActionSetImage);
			if (img != null) {
				try {
					// copy file to folder and name it with url file name
					String file_name = actionSet.ActionSetImage.substring(actionSet.ActionSetImage.lastIndexOf("/") + 1);
					File folderImg = new File(storageDir, file_name);
					// A file of the same name that already exists is kept rather than overwritten,
					// and the gallery is told only about new copies.
					if (!folderImg.exists()) {
						FileTools.copyFile(img, folderImg);
						GlobalData.getInstance().galleryAddPic(folderImg);
					} else {
						Log.w(TAG, "handle_iSlide: file already exists - " + folderImg.getAbsolutePath());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				String msg = "handle_iSlide failed adding file to folder - file doesn't exist in cache";
				Log.e(TAG, msg);
			}
		} else {
			String msg = "failed to create directory";
			Log.e(TAG, msg);
		}
	}

	/**
	 * An unknown ID is logged and nothing else happens. Otherwise the background is set only for
	 * image URLs longer than five characters, and the startup task is posted 200 ms later whether
	 * or not a background was set.
	 */
	public void handleInteractiveAd(ImageViewSource imageViewSource, String actionSetId) {

		ActionSet actionSet = mAppPlugMarker.getActionSetByID(actionSetId);
		if (actionSet == null) {
			String id = actionSetId != null ? actionSetId : "null";
			Log.w(TAG, "handleInteractiveAd error: actionSetId " + id + " not found");
			return;
		}
		// use ActionSetImage to set the background image
		String url = actionSet.ActionSetImage;
		if (url != null && url.length() > 5) {
			setBackground(imageViewSource, actionSet);
		}

		GlobalData.getInstance().getHandler().postDelayed(new StartupTask(4), 200);
	}

	private void setBackground(ImageViewSource imageViewSource, ActionSet actionSet) {
		Point size = new Point();
		Activity activity = imageViewSource.getActivity();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		DataManager dataManager = DataManager.getInstance();
		// The progress dialog is shown only when the image is not already in DataManager's cache
		// and so must be downloaded.
		if (!dataManager.isCached(actionSet.ActionSetImage)) {
			imageViewSource.getProgressDialog().show();
		}
		ImageView imageView = imageViewSource.getImageView();
		String imageUrl = actionSet.ActionSetImage;
		if (imageUrl != null && imageUrl.length() >= 5) {
			if (!dataManager.isCached(imageUrl)) {
				DataManager.getInstance().sendDataUpdateStatus("Marker image download started");
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			ImageLoadCallback imageLoadCallback = new ImageLoadCallback();
			// The image-view target holds the view weakly, so a pending load does not keep it
			// alive; a null view throws IllegalArgumentException.
			ImageViewAware imageOptions = new ImageViewAware(imageView, true);
			// Loads asynchronously with the loader's default display options, since null is
			// passed, and reports events to ImageLoadCallback.
			imageLoader.displayImage(imageUrl, imageOptions, null, imageLoadCallback);
		} else {
			imageViewSource.getProgressDialog().dismiss();
		}
	}

	/**
	 * Adds one scaled button per action, each wired to a ButtonClickListener. mediaURL actions are
	 * also run at once while the buttons are built. A null action array adds nothing.
	 */
	private void createButtons(ScanHost imageViewSource, ActionSet actionSet) {
		ActionSetAction[] actions = actionSet.getActionSetActions();
		if (actions != null) {
			for (ActionSetAction action : actions) {
				Button button = createButton(imageViewSource, action);
				button.setOnClickListener(new ButtonClickListener(this, imageViewSource, action));
				switch (Enums.ActionID.get(action.ActionID)) {
					case mediaURL:
						Log.d(TAG, "action = mediaURL");
						mActionSetActionHandler.handleAction(imageViewSource, action);
						break;
				}
			}
		}
	}

	private Button createButton(ScanHost imageViewSource, ActionSetAction action) {
		Point size = new Point();
		// grab screen size from invisible root layout
		ViewGroup rootViewGroup = imageViewSource.getRootView();
		size.y = rootViewGroup.getBottom();
		size.x = rootViewGroup.getRight();

		// Sizes and positions are given in a 320 by 568 layout and scaled to the root view. Adding
		// 0.5 before the int cast rounds non-negative values to the nearest integer: width 100 on
		// a 1080-pixel root gives 337.5 + 0.5, which truncates to 338.
		int width = (int) ((action.getActionButtonWidth() * size.x / 320.0) + 0.5);
		int height = (int) ((action.getActionButtonHeight() * size.y / 568.0) + 0.5);
		int x = (int) ((action.getActionButtonPosX() * size.x / 320.0) + 0.5);
		int y = (int) ((action.getActionButtonPosY() * size.y / 568.0) + 0.5);

		Button button = new Button(imageViewSource.getActivity());
		ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		// The position becomes left and top margins, so each button is placed from the root's
		// top-left corner.
		layoutParams.setMargins(x, y, 0, 0);
		button.setLayoutParams(layoutParams);

		int color;
		ScannerPreferences prefs = ScannerPreferences.getInstance();
		SharedPreferences preferences = prefs.context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE);
		// Buttons are transparent unless the persistent preference gray_iad_buttons_enabled is
		// true; it defaults to false.
		boolean grayButtonsEnabled = preferences.getBoolean("gray_iad_buttons_enabled", false);
		if (grayButtonsEnabled) {
			color = imageViewSource.getActivity().getResources().getColor(R.color.color_interactive_ad_button_background);
		} else {
			color = imageViewSource.getActivity().getResources().getColor(android.R.color.transparent);
		}
		button.setBackgroundColor(color);
		// The button is added to the root view before it is returned, so the caller only has to
		// attach a listener.
		rootViewGroup.addView(button);
		return button;
	}

}
