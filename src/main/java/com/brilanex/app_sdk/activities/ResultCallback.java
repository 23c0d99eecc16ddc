/*
 * Routes one asynchronous result to a UI reaction chosen by the mode fixed at construction. Two
 * modes close a screen. One writes a returned string into preferences, one hands a list and an
 * error to a share runnable, and two handle a settings reload: mode 4 starts it behind a progress
 * dialog, and mode 2 ends it by rebuilding the settings fragment.
 */
package com.brilanex.app_sdk.activities;

import android.widget.Toast;

import app.dispatch.TaskDispatcher;

import com.brilanex.app_sdk.data.GlobalData;

import prefs.PrefsWriter;

import java.util.ArrayList;

/**
 * The target type depends on mode: 0 is ScannerCameraFragment, 1 and 4 are SettingsClickListener,
 * 2 is TaskDispatcher, 3 is ResultCallbackHandler, any other mode is ButtonClickListener. A
 * mismatch throws ClassCastException.
 */
public final class ResultCallback implements com.brilanex.app_sdk.data.ResultCallback
{
    public final int mode;

    public final Object target;

    public ResultCallback(Object target , int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onResult( Object result , Throwable throwable )
    {
        switch ( mode )
        {
            case 0:
                ( ( ScannerCameraFragment )target ).finish();
                break;
            case 1:
                // Stores the result under test_mode_marker in the Brilanex_preferences file, then
                // refreshes the preference tree so the screen shows the new value.
                PrefsWriter.putString(((SettingsClickListener)target).mFragment.mSettingsHelper.context , "Brilanex_preferences" , "test_mode_marker" , (String)result );
                ((SettingsClickListener)target).mFragment.mSettingsHelper.refreshPreferenceTree(((SettingsClickListener)target).mFragment.getPreferenceScreen());
                break;
            case 2:
                String markerSource = (String)result;
                TaskDispatcher taskDispatcher = (TaskDispatcher)target;
                // Nothing is touched once the activity is finishing or destroyed, because
                // dismissing its dialog or committing a fragment transaction on it can throw.
                if ( !( ( AppActivity )taskDispatcher.payload ).isFinishing() && !( ( AppActivity )taskDispatcher.payload ).isDestroyed() )
                {
                    ( ( AppActivity )taskDispatcher.payload ).getProgressDialog().dismiss();

                    // A null result counts as a failed load; the toast is shown, but the fragment
                    // is still rebuilt below.
                    if ( markerSource == null ) {
                        Toast.makeText( ( AppActivity )taskDispatcher.payload , "Failed to load settings from server, using default local values" , Toast.LENGTH_LONG ).show();
                    }

                    // Checked again after the dialog is dismissed, before the fragment
                    // transaction.
                    if ( !( ( AppActivity )taskDispatcher.payload ).isFinishing() )
                    {
                        // Replace the settings fragment with a fresh one
                        SettingsActivity settingsActivity = (SettingsActivity)( (SettingsClickListener)( (ResultCallback)taskDispatcher.target ).target ).mFragment.getActivity();

                        SettingsFragment settingsfragment = (SettingsFragment)settingsActivity.getFragmentManager().findFragmentByTag( SettingsFragment.class.getName() );

                        // The old fragment is found by its class-name tag, and the new one is
                        // added under the same tag into the activity's viewId container, so the
                        // next lookup by tag finds the fresh instance.
                        settingsActivity.getFragmentManager().beginTransaction().remove( settingsfragment )
                                .add( settingsActivity.viewId , new SettingsFragment() , SettingsFragment.class.getName() ).commit();
                    }
                }

                break;
            case 3:
                ((ResultCallbackHandler)target).fragment.finish();
                break;
            case 4:
                // Only a true result starts the reload; false does nothing.
                if ( ( Boolean )result )
                {
                    AppActivity appActivity = (AppActivity)( (SettingsClickListener)target ).mFragment.getActivity();
                    appActivity.getProgressDialog().show();
                    // The dialog is shown first, and the TaskDispatcher is posted 50 ms later on
                    // the shared handler, receiving this callback and the activity.
                    GlobalData.getInstance().getHandler().postDelayed(new TaskDispatcher( 12 , this , appActivity) , 50L );
                }
                break;
            default:
                ((ButtonClickListener)target).owner.runOnUiThread(new SavedImageShareRunnable(this , throwable , (ArrayList)result));
                break;
        }
    }
}
