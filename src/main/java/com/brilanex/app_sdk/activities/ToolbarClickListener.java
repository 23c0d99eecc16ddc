/*
 * Handles a top-bar click by the mode fixed at construction: 0 closes the activity, and any other
 * value opens a CSV picker whose choice goes to ColorMatrixFileCallback.
 */
package com.brilanex.app_sdk.activities;

import android.view.View;

/**
 * The top bar's buttons: mode 0 goes back (closes the screen), mode 1 picks a colour-matrix CSV
 * file in the folder dialog.
 */
public final class ToolbarClickListener implements View.OnClickListener {
    public final AppActivity activity;
    public final int mode;

    public ToolbarClickListener(AppActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            activity.finish();
        } else {
            DialogFactory.createFolderDialog(activity, ".csv", new ColorMatrixFileCallback(this)).show();
        }
    }
}
