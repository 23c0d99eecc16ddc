/*
 * Hosts SettingsFragment in a bare RelativeLayout and pauses or resumes the sensor orientation
 * checker along with the activity's own lifecycle.
 */
package com.brilanex.app_sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilanex.app_sdk.utils.SensorOrientationChecker;

public class SettingsActivity extends AppActivity {

    public static final int NO_RESULT = 0;

    public int viewId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final RelativeLayout relativeLayout = new RelativeLayout(this);

        setContentView(relativeLayout);

        // A fixed id, so that a fragment restored after rotation finds its container again
        viewId = com.brilanex.app_sdk.R.id.container;

        relativeLayout.setId(viewId);

        // Set up front, so the caller sees RESULT_OK however the screen is left.
        setResult(Activity.RESULT_OK);

        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(viewId, new SettingsFragment(), SettingsFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public final void onPause() {
        SensorOrientationChecker.getInstance().onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        SensorOrientationChecker.getInstance().onResume();
        // Dismisses the shared progress dialog each time settings come back into view.
        getProgressDialog().dismiss();
        super.onResume();
    }
}
