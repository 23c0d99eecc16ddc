package com.brilanex.app_sdk.data;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.brilanex.app_sdk.activities.ScanHost;

import androidx.core.content.ContextCompat;

public final class ActivityHostWrapper implements ScanHost
{
    public final Activity activity;

    public ActivityHostWrapper(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public final Activity getActivity()
    {
        return activity;
    }

    @Override
    public final ViewGroup getRootView()
    {
        // No root view is provided, so callers get null.
        return null;
    }

    @Override
    public final void requestPermission(final String requestedPermission, final ResultCallback serviceCallback)
    {
        // Checks the requested grant without prompting, where 0 means granted. The answer reaches
        // the callback synchronously.
        boolean granted = ContextCompat.checkSelfPermission(activity, requestedPermission) == PackageManager.PERMISSION_GRANTED;
        serviceCallback.onResult(granted, null);
    }

    /** The wrapped screen's progress dialog when it has one, otherwise a new one for it. */
    @Override
    public final Dialog getProgressDialog()
    {
        return activity instanceof ScanHost ? ((ScanHost) activity).getProgressDialog() : new ProgressDialog(activity);
    }

}
