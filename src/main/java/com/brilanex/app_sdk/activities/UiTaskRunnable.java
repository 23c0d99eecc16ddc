package com.brilanex.app_sdk.activities;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.sdk.Brilanex;

/**
 * UI task whose payload type depends on mode: 0 expects the Brilanex facade, 1 a String message,
 * any other mode a TextView. A payload of another type throws ClassCastException.
 */
public final class UiTaskRunnable implements Runnable
{
    public final Object payload;

    public final int mode;

    public UiTaskRunnable( Object payload , int mode )
    {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public void run()
    {
        switch ( mode )
        {
            case 0:
                ( ( Brilanex )payload ).mBrilanexInitCallback.onBrilanexAppLoadSuccess();
                break;
            case 1:
                Toast.makeText( GlobalData.getInstance().getContext() , (String)payload , Toast.LENGTH_SHORT ).show();
                break;
            default:
                ((TextView)payload).setVisibility( View.VISIBLE );
                break;
        }
    }
}
