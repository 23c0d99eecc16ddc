/*
 * One-shot lifecycle observer. When its owner reaches the created state, it detaches itself and
 * submits request through notificationBuilder, whose permissions field it reads and replaces. It
 * reconciles the new request with the active one and narrows the permissions to those still
 * denied. It then stops, replays a deferred rationale, launches firstPermission, or shows a
 * rationale. Permission checks use the activity of the LifecycleOwnerWrapper held in
 * notificationBuilder.context.
 */
package me.vallator.permissions;

import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.camera.NotificationBuilder;

import com.valvotro.brilanex.BrilanexScannerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import ui.SnackbarHolder;

/**
 * Runs a submitted PermissionRequest on the host's lifecycle. The host's permissions field holds
 * the one active request, together with its snackbar and any deferred rationale.
 */
class PermissionRequestObserver implements DefaultLifecycleObserver {
    public final NotificationBuilder notificationBuilder;
    public final PermissionRequest request;

    public PermissionRequestObserver(NotificationBuilder notificationBuilder, PermissionRequest request) {
        this.notificationBuilder = notificationBuilder;
        this.request = request;
    }

    @Override
    public final void onCreate(LifecycleOwner v) {
        // Removal comes first, so even the early returns leave the observer detached and it runs
        // at most once. An owner already past creation still calls onCreate as soon as the
        // observer is added.
        v.getLifecycle().removeObserver(this);
        Log.d("PermissionsHelper", "submitRequest");

        NotificationBuilder helper = this.notificationBuilder;
        // helper.permissions holds a PermissionRequest or null, and every cast below assumes that.
        PermissionRequest prevRequest = (PermissionRequest) helper.permissions;
        PermissionRequest newRequest = request;

        // Arrays.deepEquals is order-sensitive, so {"a","b"} and {"b","a"} count as different
        // sets. With the same set, the existing request is kept and only its rationale and
        // callback are swapped; otherwise its snackbar is dismissed and it is dropped.
        if (prevRequest != null) {
            if (Arrays.deepEquals(prevRequest.permissions, newRequest.permissions)) {
                PermissionRequest current = (PermissionRequest) helper.permissions;
                // The kept request keeps its own snackbarHolder and pendingRequest; newRequest's
                // are dropped.
                current.rationale = newRequest.rationale;
                current.approvedCallback = newRequest.approvedCallback;
            } else {
                SnackbarHolder holder = ((PermissionRequest) helper.permissions).snackbarHolder;
                if (holder != null) {
                    holder.snackbar.dismiss();
                    ((PermissionRequest) helper.permissions).snackbarHolder = null;
                }

                // With no active request left, the code below takes the launch or rationale path
                // unless nothing is denied.
                helper.permissions = null;
            }
        }

        ArrayList<String> needsRequest = new ArrayList<>();
        String[] permissions = newRequest.permissions;
        int length = permissions.length;

        // Only permissions that are still denied get requested. Granted ones are left out of both
        // the dialog and the rationale.
        for (int i = 0; i < length; i++) {
            String s = permissions[i];
            // For a request of camera and location with camera already granted, needsRequest holds
            // only location.
            if (ContextCompat.checkSelfPermission(((LifecycleOwnerWrapper) helper.context).activity, s) == PackageManager.PERMISSION_DENIED) {
                needsRequest.add(s);
            }
        }

        // With nothing left to request, the active request and its snackbar are cleared.
        // approvedCallback is not called on this path.
        if (needsRequest.isEmpty()) {
            PermissionRequest current = (PermissionRequest) helper.permissions;
            if (current != null) {
                SnackbarHolder holder = current.snackbarHolder;
                if (holder != null) {
                    holder.snackbar.dismiss();
                    ((PermissionRequest) helper.permissions).snackbarHolder = null;
                }

                helper.permissions = null;
            }

            // all permissions are already granted
            int state = BrilanexScannerActivity.state;
            return;
        }

        // When an equal request is already active, nothing is launched again. A deferred rationale
        // is shown once and then cleared.
        PermissionRequest current = (PermissionRequest) helper.permissions;
        // current is non-null here only when the same permission set was already active, since any
        // other active request was cleared above.
        if (current != null) {
            PermissionsRequest pendingRequest = current.pendingRequest;
            if (pendingRequest != null) {
                // The deferred rationale uses its stored PermissionsRequest, keeping the request
                // code it was first given rather than a new one.
                helper.showRationale(pendingRequest);
                ((PermissionRequest) helper.permissions).pendingRequest = null;
            }
            return;
        }

        // Each launch gets a fresh request code from View.generateViewId(), and type 13 so that
        // PermissionsActivity shows the system dialog for only the denied permissions.
        PermissionsRequest request = new PermissionsRequest(
                ViewCompat.generateViewId(),
                (byte) 13, needsRequest.toArray(new String[0]));

        // The first denied permission that needs no rationale triggers an immediate launch for all
        // of them. The active request is set before launching so the result can find it.
        for (String s : needsRequest) {
            // This returns false both on a first request and after the user chose not to be asked
            // again, so either case launches the dialog at once.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(((LifecycleOwnerWrapper) helper.context).activity, s)) {
                Log.d("PermissionsHelper", "Requesting permissions...");
                helper.permissions = newRequest;
                ((ActivityResultLauncher) helper.firstPermission).launch(request);
                return;
            }
        }

        // Reached only when every denied permission needs a rationale; the rationale is shown
        // instead of the dialog.
        helper.permissions = newRequest;
        // The rationale gets the same PermissionsRequest, with its code and denied set, that a
        // direct launch would have used.
        helper.showRationale(request);
    }
}
