/*
 * A Runnable that, when run, turns frame processing back on for its ScannerFragment by setting
 * mShouldProcessFrame.
 */
package com.brilanex.app_sdk.activities;

public final class FrameProcessEnabler implements Runnable {

    public final ScannerFragment fragment;

    public FrameProcessEnabler(ScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public synchronized void run() {
        fragment.mShouldProcessFrame = true;
    }
}
