package com.brilanex.app_sdk.activities;

public final class FrameProcessEnabler implements Runnable {

    public final ScannerActivity fragment;

    public FrameProcessEnabler(ScannerActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public synchronized void run() {
        fragment.mShouldProcessFrame = true;
    }
}
