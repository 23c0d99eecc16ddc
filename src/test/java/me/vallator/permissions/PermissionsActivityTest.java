package me.vallator.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    @Test
    public void deniedPermissionComesBackAsDenied() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class)
                .putExtra("example.extra.PERMISSIONS_REQUEST",
                        new PermissionsRequest(7, (byte) 13, Manifest.permission.CAMERA));
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PermissionsResult result = shadowOf(activity).getResultIntent().getParcelableExtra("example.extra.PERMISSIONS_RESULT");
        assertEquals(7, result.requestCode);
        assertEquals(Boolean.FALSE, result.results.get(Manifest.permission.CAMERA));
    }
}
