/*
 * Deferred UI step for CropTouchListener, posted on the fragment's handler and chosen by mode.
 * Mode 0 hides the touch marker and calls focusOnTouch with nulls. Mode 1 dims the marker to half
 * opacity. Any other mode moves the crop center back to the middle of the surface and redraws the
 * crop outline. Every mode does nothing once the fragment is finishing, since these steps run up
 * to six seconds after the tap.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.view.View;

import app.camera.CameraContainer;

public final class ViewTaskRunnable implements Runnable
{
    public final CropTouchListener target;

    public final int mode;

    public ViewTaskRunnable( CropTouchListener target , int mode )
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run()
    {
        switch ( mode )
        {
            case 0:
                // Hide the touch marker
                if ( !target.activity.isFinishing() )
                {
                    target.activity.mRootView.findViewById( R.id.marker_view ).setVisibility( View.GONE );
                    CameraContainer.getInstance().focusOnTouch( null , null );
                }
                break;
            case 1:
                // Fade the touch marker
                if ( !target.activity.isFinishing() )
                {
                    target.activity.mRootView.findViewById( R.id.marker_view ).setAlpha( 0.5F );
                }
                break;
            default:
                // Move the crop area back to the center of the preview
                if ( !target.activity.isFinishing() )
                {
                    ScannerFragment activity = target.activity;
                    View surfaceView = activity.mSurfaceView;
                    if ( surfaceView != null )
                    {
                        int width = surfaceView.getWidth();
                        int height = activity.mSurfaceView.getHeight();
                        // Integer halves: a 1080 by 1920 surface gives a crop center of (540,
                        // 960), and an odd width of 1081 also gives 540.
                        activity.setCropCenter( width / 2 , height / 2 );
                        target.updateCropMarker();
                    }
                }
                break;
        }
    }
}
