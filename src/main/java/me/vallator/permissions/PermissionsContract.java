/*
 * Bridges ActivityResultLauncher and PermissionsActivity. The request travels as a parcelable
 * extra on an explicit intent, and the result is read only from a RESULT_OK reply with data. The
 * two extra keys are the whole hand-off, so both sides must use the same strings.
 */
package me.vallator.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Starts PermissionsActivity for a PermissionsRequest and reads back its PermissionsResult (null
 * when the activity ended without one).
 */
public final class PermissionsContract extends ActivityResultContract<PermissionsRequest, PermissionsResult> {
    @Override
    public Intent createIntent(Context context, PermissionsRequest input) {
        return new Intent(context, PermissionsActivity.class).putExtra("example.extra.PERMISSIONS_REQUEST", input);
    }

    @Override
    public PermissionsResult parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getParcelableExtra("example.extra.PERMISSIONS_RESULT");
    }
}
