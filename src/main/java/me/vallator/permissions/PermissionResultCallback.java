/*
 * Turns the outcome of one of PermissionsActivity's two launchers into a PermissionsResult. It
 * returns that result in an Intent extra with RESULT_OK and finishes the activity. Mode 0 handles
 * the permission dialog's grant map. Any other mode handles the return from the settings screen,
 * where the grant state is checked again per permission. Both paths echo the request's
 * requestCode, so the caller can match the result.
 */
package me.vallator.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.util.Map;

public final class PermissionResultCallback implements ActivityResultCallback {

    public final int mode;
    public final PermissionsActivity activity;

    public PermissionResultCallback(PermissionsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object o) {
        // Mode 0 receives the RequestMultiplePermissions output, a map from permission name to
        // granted flag, and passes it on unchanged.
        switch (mode) {
            case 0: {
                Map<String, Boolean> map = (Map) o;
                PermissionsActivity permissionsActivity = activity;
                PermissionsResult permissionsResult = new PermissionsResult(permissionsActivity.permissionsRequest.requestCode, map);
                Intent result = new Intent().putExtra("example.extra.PERMISSIONS_RESULT", permissionsResult);
                permissionsActivity.setResult(Activity.RESULT_OK, result);
                permissionsActivity.finish();
                return;
            }
            default: {
                // The settings screen reports nothing about permissions, so the ActivityResult
                // contents go unused and the current grants are queried instead.
                ActivityResult activityResult = (ActivityResult) o;
                PermissionsActivity permissionsActivity = activity;
                String[] permissions = permissionsActivity.permissionsRequest.permissions;
                ArrayMap results = new ArrayMap(permissions.length);
                for (String permission : permissions) {
                    // For example, with [CAMERA] requested and the user enabling it in settings,
                    // results becomes {CAMERA=true}.
                    results.put(permission, ContextCompat.checkSelfPermission(permissionsActivity, permission) == PackageManager.PERMISSION_GRANTED);
                }
                PermissionsResult permissionsResult = new PermissionsResult(permissionsActivity.permissionsRequest.requestCode, results);
                Intent result = new Intent().putExtra("example.extra.PERMISSIONS_RESULT", permissionsResult);
                // RESULT_OK is set even when permissions stay denied. The denial shows up only as
                // false values in the map.
                permissionsActivity.setResult(Activity.RESULT_OK, result);
                permissionsActivity.finish();
                return;
            }
        }
    }
}
