/*
 * Routes clicks from the scanner screen's buttons to ScannerFragment by a fixed action code. Code
 * 0 shows a toast describing when capture will happen and then shoots a picture. Code 1 opens
 * SettingsActivity, and code 2 and any other code set mNewExposure to 1 or -1.
 */
package com.brilanex.app_sdk.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.brilanex.app_sdk.data.ScannerPreferences;

public final class ButtonClickListener implements View.OnClickListener {

    public final ScannerFragment owner;
    /**
     * Chosen at construction; any value other than 0, 1 or 2 acts as the -1 exposure button.
     */
    public final int action;

    public ButtonClickListener(ScannerFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                ScannerPreferences appSettings = this.owner.mSettingsHelper;

                boolean onlyFalse = appSettings.captureOnlyFalseDetection;
                // A threshold of zero or below counts as no threshold. Example: only-false on with
                // threshold 3 shows "Waiting for false detection OR at least 3 detections"; both
                // off shows no toast but still shoots.
                boolean hasThreshold = appSettings.captureDetectionThreshold > 0;

                if (onlyFalse && hasThreshold) {
                    StringBuilder append = new StringBuilder().append("Waiting for false detection OR at least ");
                    Toast.makeText(this.owner.getContext(), append.append(appSettings.captureDetectionThreshold).append(" detections").toString(), Toast.LENGTH_LONG).show();
                } else if (onlyFalse) {
                    Toast.makeText(this.owner.getContext(), "Waiting for false detection", Toast.LENGTH_LONG).show();
                } else if (hasThreshold) {
                    StringBuilder append2 = new StringBuilder().append("Waiting for at least ");
                    Toast.makeText(this.owner.getContext(), append2.append(appSettings.captureDetectionThreshold).append(" detections").toString(), Toast.LENGTH_LONG).show();
                }
                // This listener is passed as the callback target, so SavedImageShareRunnable can
                // cast it back to reach the fragment.
                this.owner.takePicture(new ResultCallback(this, 5));
                return;
            case 1:
                this.owner.startActivity(new Intent(this.owner.getActivity(), SettingsActivity.class));
                return;
            case 2:
                this.owner.mNewExposure = 1;
                return;
            default:
                this.owner.mNewExposure = -1;
                return;
        }
    }
}
