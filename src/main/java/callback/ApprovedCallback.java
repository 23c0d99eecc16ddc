/*
 * A single-method callback that receives a PermissionsResult once a permission request completes.
 */
package callback;

import me.vallator.permissions.PermissionsResult;

/**
 * Receives the outcome of a permission request: each permission with whether it was granted.
 */
public interface ApprovedCallback {
    void onResult(PermissionsResult result);
}
