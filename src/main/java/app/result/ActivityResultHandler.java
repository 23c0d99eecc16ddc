/*
 * Takes a PermissionsResult and passes it to the approvedCallback of the PermissionRequest stored
 * in the owner's permissions field; owner must be a NotificationBuilder. The field is cleared
 * before the callback runs, so a new request can be stored from inside it. A null request or null
 * result only clears the field.
 */
package app.result;

import androidx.activity.result.ActivityResultCallback;

import app.camera.NotificationBuilder;

import me.vallator.permissions.PermissionRequest;
import me.vallator.permissions.PermissionsResult;

/**
 * Kind 17 takes the result of a permission round trip: the active request of the
 * NotificationBuilder ends, and its approvedCallback gets the result.
 */
public final class ActivityResultHandler implements ActivityResultCallback<PermissionsResult> {
    public final Object owner;
    public final int kind;

    public ActivityResultHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(PermissionsResult result) {
        NotificationBuilder helper = (NotificationBuilder) owner;
        PermissionRequest request = (PermissionRequest) helper.permissions;
        helper.permissions = null;
        if (request != null && result != null) {
            request.approvedCallback.onResult(result);
        }
    }
}
