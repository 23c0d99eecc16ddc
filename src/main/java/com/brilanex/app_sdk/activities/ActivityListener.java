package com.brilanex.app_sdk.activities;

import app.gpu.ActivityCallback;

/**
 * Holds the scanner camera fragment for the ActivityCallback it implements.
 */
public final class ActivityListener implements ActivityCallback {

    public final ScannerCameraFragment activity;

    public ActivityListener( ScannerCameraFragment activity )
    {
        this.activity = activity;
    }
}
