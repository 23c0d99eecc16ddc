/*
 * Reacts to the first touch of a gesture on the scanner preview. Depending on stored preferences,
 * it moves the crop center to the touch point and focuses the camera there, then places a marker
 * view at the point. Follow-up work is posted on the fragment's handler as ViewTaskRunnable steps:
 * the marker dims after one second and hides after six, and a moved crop area returns to the
 * center after six. updateCropMarker redraws or hides the crop outline and is shared with the
 * recentering step.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.camera.CameraContainer;

import com.brilanex.app_sdk.data.ScannerPreferences;

import java.util.Calendar;

/**
* This class holds state and helper methods for cropping a section of the image from a video preview image.
* This includes dealing with touch input, drawing the crop area, and placing the touch marker.
*/
public final class CropTouchListener implements View.OnTouchListener
{
    public final ScannerFragment activity;

    /**
     * Mode 2 task that recenters the crop area, kept as a field so a later tap can cancel and
     * repost it.
     */
    public final ViewTaskRunnable centerCropTask;

    /**
     * Mode 0 task that hides the marker and clears the touch focus.
     */
    public final ViewTaskRunnable hideMarkerTask;

    public CropTouchListener( ScannerFragment activity )
    {
        this.activity = activity;
        centerCropTask = new ViewTaskRunnable( this , 2 );
        hideMarkerTask = new ViewTaskRunnable( this , 0 );
    }

    /**
     * On a touch, moves the crop area and the touch marker to the touched point
     * and focuses the camera there, depending on the settings.
     */
    @Override
    public boolean onTouch( View view , MotionEvent e )
    {

        if ( ( view != null ) && ( e != null ) )
        {
            // Get action from motion event
            switch ( e.getAction() )
            {
                case MotionEvent.ACTION_DOWN:
                    String cropAreaPreferenceName = "touch_marker_to_change_crop_area";
                    ScannerPreferences preferences = activity.mSettingsHelper;

                    // With c2_api_enabled on, the key becomes c2_touch_marker_to_change_crop_area,
                    // so each camera API keeps its own switch; the flag is read straight from the
                    // Brilanex_preferences file and defaults to off.
                    if ( preferences.getBooleanSetting( "c2_api_enabled" , false ) )
                        cropAreaPreferenceName = "c2_" + cropAreaPreferenceName;

                    if ( preferences.context.getSharedPreferences( "Brilanex_preferences" , Context.MODE_PRIVATE ).getBoolean( cropAreaPreferenceName , false ) )
                    {
                        activity.setCropCenter( (int)e.getX() , (int)e.getY() );

                        updateCropMarker();

                        activity.mHandler.removeCallbacks( centerCropTask );
                        // Removing before posting restarts the six-second timer: taps at 0 s and 4
                        // s recenter the crop at 10 s, not 6 s.
                        activity.mHandler.postDelayed( centerCropTask , 6000L );
                    }

                    if ( CameraContainer.getInstance().isAutoFocusSupported() )
                    {
                        String cameraFocusPreferenceName = "touch_marker_to_focus";
                        ScannerPreferences scannerPreferences = activity.mSettingsHelper;

                        if ( scannerPreferences.getBooleanSetting( "c2_api_enabled" , false ) )
                            cameraFocusPreferenceName = "c2_" + cameraFocusPreferenceName;

                        // Touch focus defaults to on, unlike crop moving.
                        if ( scannerPreferences.context.getSharedPreferences( "Brilanex_preferences" , Context.MODE_PRIVATE ).getBoolean( cameraFocusPreferenceName , true ) )
                        {
                            // A hide left over from an earlier tap is cancelled here, before a new
                            // one is posted below.
                            activity.mHandler.removeCallbacks( hideMarkerTask );

                            CameraContainer.getInstance().focusOnTouch( view , e );
                        }
                    }

                    double s = e.getX();
                    double v = e.getY();

                    int width = activity.mSurfaceView.getWidth();
                    int height = activity.mSurfaceView.getHeight();

                    FrameLayout touchCircle = (FrameLayout)activity.mRootView.findViewById( R.id.marker_view );

                    ViewGroup.LayoutParams l = touchCircle.getLayoutParams();

                    int circleWidth = l.width;
                    int circleHeight = l.height;

                    // The marker is centered on the touch and clamped inside the surface: with a
                    // 1080-wide surface and a 100-wide marker, x = 1060 gives 1010, which is
                    // pushed back to 980, and x = 20 gives -30, which is raised to 0.
                    int cX = (int)( s - circleWidth / 2 );
                    int cY = (int)( v - circleHeight / 2 );

                    if ( cX < 0 )
                        cX = 0;
                    else if ( cX + circleWidth > width )
                        cX = width - circleWidth;

                    if ( cY < 0 )
                        cY = 0;
                    if ( cY + circleHeight > height )
                        cY = height - circleHeight;

                    touchCircle.setTranslationX( cX );
                    touchCircle.setTranslationY( cY );
                    touchCircle.setAlpha( 1.0F );

                    touchCircle.setVisibility( View.VISIBLE );

                    activity.mHandler.postDelayed( new ViewTaskRunnable( this , 1 ) , 1000L );

                    activity.mHandler.postDelayed( hideMarkerTask , 6000L );

                    // Records the tap time in epoch milliseconds.
                    activity.mLastExposureSmartHold = Calendar.getInstance().getTimeInMillis();

                    // Any exposure offset is reset to 0 on each tap.
                    if ( CameraContainer.getInstance().getExposureCompensation() != 0 ) CameraContainer.getInstance().setExposureCompensation( 0 );

                    // Consuming ACTION_DOWN keeps the rest of the gesture coming to this listener.
                    return true;

                case MotionEvent.ACTION_MOVE:
                    break;
            }
        }

        // Null inputs and every action other than ACTION_DOWN are left unconsumed.
        return false;
    }

    /**
     * Draws the crop outline at the fragment's requested size when Display_CropArea is on, with
     * displayCropArea as its default; when it is off, the marker is made invisible, and nothing
     * happens before mCropMarkerView exists.
     */
    public void updateCropMarker()
    {
        if ( activity.mCropMarkerView != null )
        {
            ScannerPreferences brilanexSettings = activity.mSettingsHelper;
            if ( brilanexSettings.getBooleanSetting( "Display_CropArea" , brilanexSettings.displayCropArea) )
            {
                activity.mSurfaceView.getWidth();
                activity.mSurfaceView.getHeight();
                activity.mCropMarkerView.setCropArea( activity.mReqWidth , activity.mReqHeight );
            }
            else
            {
                activity.mCropMarkerView.setVisibility( View.INVISIBLE );
            }
        }
    }
}
