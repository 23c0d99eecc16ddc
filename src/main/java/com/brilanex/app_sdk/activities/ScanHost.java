package com.brilanex.app_sdk.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.brilanex.app_sdk.data.ResultCallback;

/**
 * What a scan screen needs from its host: activity, root view, permission requests and a progress
 * dialog.
 */
public interface ScanHost {


    /***
     * @return  Activity object
     */
    Activity getActivity();


    ViewGroup getRootView();

    /**
     * Requests system permission.
     *
     * @param permission required permission
     * @param callback   result callback
     */
    void requestPermission(String permission, ResultCallback callback);

    Dialog getProgressDialog();
}
