package com.valvotro.brilanex;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.brilanex.app_sdk.activities.AppActivity;
import com.brilanex.app_sdk.activities.BrilanexSession;
import com.brilanex.sdk.Brilanex;
import com.brilanex.sdk.BrilanexScannerFragment;

/**
 * The app's scan screen: starts the scanner SDK if the app has not, and shows its scanner.
 */
public class BrilanexScannerActivity extends AppActivity {
    /** The permission helper's view of this screen's state; nothing in the app sets it. */
    public static int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!BrilanexSession.BrilanexInitialized) {
            Brilanex.init(getApplication(), 0, null, null);
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.primary);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.primary, new BrilanexScannerFragment(), BrilanexScannerFragment.class.getName())
                    .commit();
        }
    }
}
