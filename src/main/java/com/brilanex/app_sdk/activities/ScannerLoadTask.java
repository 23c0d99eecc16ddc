/*
 * Prepares ScannerFragment for scanning when run: reloads its settings, refreshes camera settings,
 * runs the focus updater's hide-marker and center-crop tasks inline on the current thread, then
 * calls enableFrameProcess(0). When built with logEvents true it also sends a "loadScanner" event
 * with an empty map.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.loggers.Log;

import app.events.EventsCollector;

import java.util.HashMap;

public final class ScannerLoadTask implements Runnable {
    public final boolean mLogEvents;
    public final ScannerFragment mActivity;

    public ScannerLoadTask(ScannerFragment activity, boolean logEvents) {
        mActivity = activity;
        mLogEvents = logEvents;
    }

    @Override
    public final void run() {
        final ScannerFragment activity = mActivity;
        // load parameters
        activity.loadSettings();
        activity.refreshCameraSettings();

        activity.mFocusUpdater.hideMarkerTask.run();
        activity.mFocusUpdater.centerCropTask.run();
        activity.enableFrameProcess(0);
        if (mLogEvents) {
            EventsCollector collector = EventsCollector.getInstance();
            // A failure here is only logged; the setup above has already finished.
            try {
                collector.sendEvent("loadScanner", new HashMap<>());
            } catch (Exception e) {
                Log.e("LogEventsCollector", "Error in LogEventsCollector.loadScanner", e);
            }
        }
    }

}
