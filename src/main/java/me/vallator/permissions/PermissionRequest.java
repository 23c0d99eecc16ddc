package me.vallator.permissions;

import callback.ApprovedCallback;

import app.camera.NotificationBuilder;

import rationale.Rationale;

import ui.SnackbarHolder;

/**
 * One caller's permission request. The fields other than host and permissions are mutable state
 * that PermissionRequestObserver updates while the request is active.
 */
public final class PermissionRequest {
    public final NotificationBuilder host;
    public final String[] permissions;
    public PermissionsRequest pendingRequest;
    public Rationale rationale;
    public ApprovedCallback approvedCallback;
    public SnackbarHolder snackbarHolder;

    public PermissionRequest(NotificationBuilder host, String[] permissions) {
        this.host = host;
        this.permissions = permissions;
    }

    /**
     * Both rationale and approvedCallback are required; submitting without either throws
     * IllegalStateException before anything is registered.
     */
    public final void submit() {
        if (rationale == null || approvedCallback == null) {
            throw new IllegalStateException("rationale and approvedCallback must be set");
        }

        NotificationBuilder host = this.host;
        ((LifecycleOwnerWrapper) host.context).activity.getLifecycle().addObserver(new PermissionRequestObserver(host, this));
    }
}
