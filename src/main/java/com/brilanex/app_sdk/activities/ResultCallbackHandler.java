/*
 * Reacts to a finished asynchronous result for ScannerFragment, with behaviour chosen by
 * callbackKind. Kind 1 closes the screen, other non-zero kinds hide the progress bar and resume
 * frame processing, and 0 runs the startup version check. The check applies only in the main app:
 * it compares configured version strings with the SDK version code and shows a mandatory or
 * recommended update dialog. The result and throwable arguments are ignored, and each branch first
 * makes sure the fragment is still alive.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.view.View;

import app.camera.CameraContainer;

import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.loggers.Log;

public final class ResultCallbackHandler implements ResultCallback {
    public final int callbackKind;
    public final ScannerFragment fragment;

    public ResultCallbackHandler(ScannerFragment fragment, int callbackKind) {
        this.callbackKind = callbackKind;
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object result, Throwable throwable) {
        if (this.callbackKind != 0) {
            switch (this.callbackKind) {
                case 1:
                    BaseFragment baseFragment = this.fragment;
                    // Avoids finishing again when the screen is already closing or gone.
                    if (!baseFragment.isFinishing() && !baseFragment.isDestroyed()) {
                        baseFragment.finish();
                        return;
                    }
                    return;
                default:
                    ScannerFragment scannerFragment = this.fragment;
                    if (!scannerFragment.isFinishing() && !scannerFragment.isDestroyed()) {
                        scannerFragment.mProgressBar.setVisibility(View.GONE);
                        // Frame processing restarts only after a 2000 ms delay, not immediately.
                        scannerFragment.enableFrameProcess(2000L);
                        return;
                    }
                    return;
            }
        }
        ScannerFragment fragmentLink = this.fragment;
        if (!fragmentLink.isDead()) {
            if (fragmentLink.mGlobalData.isBrilanexMainApp()) {
                // The SDK is older than the minimum valid version: a mandatory update
                ScannerPreferences settings = fragmentLink.mSettingsHelper;
                boolean updateRequired = false;
                try {
                    // Dots are stripped and the rest is read as an integer, so "2.3.1" becomes 231
                    // and is compared with the SDK version code. A null version turns into "null"
                    // and fails to parse; that is logged and treated as no update.
                    updateRequired = Integer.valueOf(String.valueOf(settings.applicationSettings.versionConfig.MinAndroidValidVersion)
                            .replace(".", "").trim()) > GlobalData.getInstance().getBrilanexSDKVersionCode();
                } catch (Exception e) {
                    Log.e(settings.tag, "", e);
                }
                if (updateRequired) {
                    AppActivity appActivity = fragmentLink.getAppActivity();
                    // The mandatory dialog gets a kind-3 callback and returns here, so neither the
                    // recommended dialog nor the recreate below runs.
                    DialogFactory.getInstance().showLinkDialog(appActivity, appActivity.getString(R.string.update_mandatory), new com.brilanex.app_sdk.activities.ResultCallback(this, 3));
                    return;
                }
                // The SDK is older than the current version: a recommended update
                ScannerPreferences currentSettings = fragmentLink.mSettingsHelper;
                boolean updateRecommended = false;
                try {
                    updateRecommended = Integer.valueOf(String.valueOf(currentSettings.applicationSettings.versionConfig.CurrentAndroidVersion)
                            .replace(".", "").trim()) > GlobalData.getInstance().getBrilanexSDKVersionCode();
                } catch (Exception e) {
                    Log.e(currentSettings.tag, "", e);
                }
                if (updateRecommended) {
                    AppActivity appActivity = fragmentLink.getAppActivity();
                    // Passes no callback, so dismissing the recommended dialog triggers nothing
                    // further.
                    DialogFactory.getInstance().showLinkDialog(appActivity, appActivity.getString(R.string.update_recommended), null);
                }
            }
            // Reached also outside the main app; with permissions granted and the C2 camera API
            // on, the activity is rebuilt.
            if (fragmentLink.permissionsGranted() && CameraContainer.getInstance().isC2ApiEnabled()) {
                fragmentLink.getActivity().recreate();
            }
        }
    }
}
