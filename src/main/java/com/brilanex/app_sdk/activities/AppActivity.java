/*
 * A base activity that supplies the ScanHost services: itself as activity and context, the content
 * view as root, a lazily built non-cancelable progress dialog, keyboard hiding, and a recursive
 * clickable and focusable toggle. requestPermission answers through its callback at once when the
 * permission is already held. Otherwise it stores the callback and asks the system, and
 * onRequestPermissionsResult later hands that callback the grant as a boolean. requestPermissions
 * chains several permissions through PermissionResultHandler. Only one callback is stored at a
 * time, so requests must not overlap.
 */
package com.brilanex.app_sdk.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilanex.app_sdk.data.ResultCallback;

/**
 * Base of the SDK's screens: holds the progress dialog and asks for permissions one at a time,
 * handing each answer to the callback given with the request.
 */
public class AppActivity extends AppCompatActivity implements ScanHost {
    public final String TAG = getClass().getSimpleName();
    /**
     * The request code that onRequestPermissionsResult matches to recognise this class's own
     * requests.
     */
    private static final int PERMISSION_REQUEST = 0xB0;

    private ProgressDialog progressDialog;
    /**
     * The callback waiting for the system's answer, null when none is pending; a second request
     * before the answer replaces it, and the first callback is then never called.
     */
    private ResultCallback permissionCallback;

    @Override
    public AppActivity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    @Override
    public Dialog getProgressDialog() {
        // Built on first use and reused after that; setCancelable(false) stops back presses from
        // dismissing it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    /** Answers at once when the permission is held, otherwise asks the user. */
    @Override
    public void requestPermission(String permission, ResultCallback callback) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            // Answered synchronously, before requestPermission returns, and no system request is
            // made.
            callback.onResult(true, null);
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
    }

    /** Asks for permissions[index], then for each next one while they are granted. */
    public static void requestPermissions(AppActivity activity, String[] permissions, int index, ResultCallback callback) {
        // index must be a valid position in permissions; PermissionResultHandler receives the
        // array and index so the chain can go on from there.
        activity.requestPermission(permissions[index], new PermissionResultHandler(activity, permissions, index, callback));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST && permissionCallback != null) {
            // The field is cleared before the callback runs, so the callback can start a new
            // request without that request being wiped out.
            ResultCallback callback = permissionCallback;
            permissionCallback = null;
            // An empty grantResults, which Android delivers when the request is interrupted,
            // counts as denied.
            callback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED, null);
        }
    }

    public void hideKeyboard() {
        // Without a focused view there is no window token, so nothing is hidden.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Sets the view and all its descendants clickable and focusable, or neither. */
    public void setClickableAndFocusable(View view, boolean enabled) {
        view.setClickable(enabled);
        view.setFocusable(enabled);
        // Recurses through every descendant; for example, a frame holding a button sets both views
        // the same way.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickableAndFocusable(group.getChildAt(i), enabled);
            }
        }
    }
}
