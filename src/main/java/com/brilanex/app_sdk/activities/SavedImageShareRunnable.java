/*
 * Runs after saved images come back from a picture shot. It re-enables the shoot button, then
 * opens the troubleshoot flow, shares the files, or shows the error as a toast.
 */
package com.brilanex.app_sdk.activities;

import android.widget.Toast;

import com.brilanex.app_sdk.data.SettingsHelper$ScannerViewMode;

import java.util.ArrayList;

public final class SavedImageShareRunnable implements Runnable {
    public final ResultCallback owner;
    public final Throwable error;
    public final ArrayList savedFiles;


    public SavedImageShareRunnable(ResultCallback owner, Throwable error, ArrayList savedFiles) {
        this.owner = owner;
        this.error = error;
        this.savedFiles = savedFiles;
    }

    @Override
    public void run() {
                // owner.target must be the ButtonClickListener that started the shot; the cast
                // fails for any other target.
                ScannerFragment fragment = ((ButtonClickListener) owner.target).owner;
                // Re-enabled in both the success and the error path.
                fragment.mShootBtn.setEnabled(true);
                if(error == null) {
                    // a frame shot in Troubleshoot mode goes into a problem report
                    if (fragment.mSettingsHelper.getViewMode() == SettingsHelper$ScannerViewMode.Troubleshoot) {
                        ScannerFragment.openTroubleshootScreen(fragment, savedFiles);
                    } else if (fragment.mSettingsHelper.getBooleanSetting("share_saved_images", true)) {
                        fragment.shareSavedImages(savedFiles);
                    }
                } else {
                    Toast.makeText(fragment.getContext(), "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                }
    }
}
