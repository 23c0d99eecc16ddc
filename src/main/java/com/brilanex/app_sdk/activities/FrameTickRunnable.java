/*
 * Two actions chosen by mode: 0 writes the renderer's fps value into the FPS label, so it must run
 * on the UI thread; any other mode clears the fragment's fixate-exposure flag.
 */
package com.brilanex.app_sdk.activities;

public final class FrameTickRunnable implements Runnable
{
    public final ScannerCameraFragment activity;
    public final int mode;


    public FrameTickRunnable( ScannerCameraFragment a , int mode )
    {
        this.mode = mode;
        activity = a;
    }

    @Override
    public void run()
    {
        switch ( mode )
        {
            case 0:
                activity.mFpsTextView.setText( "FPS: " + activity.mGPUImage.renderer.fps );
                break;
            default:
                activity.mShouldFixateExposure = false;
                break;
        }
    }
}
