/*
 * Shows the live accelerometer reading on the scanner screen when movement display is on. The
 * constructor fixes the on/off flag once: it reads "c2_show_movement_state" if "c2_api_enabled" is
 * true, else "show_movement_state", both defaulting to false. onMotionDetected then writes the
 * event's three axis values and the given acceleration to the fragment's text view, red while
 * accelerating and white otherwise.
 */
package com.brilanex.app_sdk.activities;

import android.graphics.Color;
import android.hardware.SensorEvent;

import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.utils.MotionDetector;

public final class AccelerationListener extends MotionDetector.Listener {
    public final boolean mShowMovement;
    public final ScannerFragment mActivity;

    public AccelerationListener(ScannerFragment activity) {
        super();
        mActivity = activity;
        final ScannerPreferences settings = activity.mSettingsHelper;
        mShowMovement = settings.getBooleanSetting(
                settings.getBooleanSetting("c2_api_enabled", false) ?
                        "c2_show_movement_state" : "show_movement_state", false);
    }

    @Override
    public final void onMotionDetected(SensorEvent event, float acceleration, boolean isAccelerating) {

        if (!mShowMovement)
            return;
        ScannerFragment activity = mActivity;
        activity.mMotionDetectionTextView.setText("Acceleration: [" + String.format("%.3f", event.values[0])
                        + "," + String.format("%.3f", event.values[1]) + "," + String.format("%.3f", event.values[2])
                        + "] " + String.format("%.3f", acceleration));
        activity.mMotionDetectionTextView.setTextColor(isAccelerating ? Color.RED : Color.WHITE);
    }
}
