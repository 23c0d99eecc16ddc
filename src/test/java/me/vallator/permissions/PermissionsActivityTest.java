/*
 * Checks PermissionsActivity, the screen that asks Android for permissions on another screen's
 * behalf and returns the answer as its result. The first test feeds it a PermissionsRequest
 * through its intent. The second starts from BrilanexScannerActivity, whose PermissionRequest
 * opens the screen for a result. That result is then handed back so the scanner's callback fires.
 */
package me.vallator.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valvotro.brilanex.BrilanexScannerActivity;
import com.valvotro.brilanex.BrilanexScannerActivityTest;

import contentserver.ContentServer;

import java.util.ArrayList;
import java.util.List;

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
        // The request carries code 7, which must come back unchanged in the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class)
                .putExtra("example.extra.PERMISSIONS_REQUEST",
                        new PermissionsRequest(7, (byte) 13, Manifest.permission.CAMERA));
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The denial is delivered by calling the result callback as Android would after its dialog
        // closes.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
        // A denial still ends with RESULT_OK. The outcome is carried in the PermissionsResult's
        // map of permission to Boolean.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PermissionsResult result = shadowOf(activity).getResultIntent().getParcelableExtra("example.extra.PERMISSIONS_RESULT");
        assertEquals(7, result.requestCode);
        assertEquals(Boolean.FALSE, result.results.get(Manifest.permission.CAMERA));
    }

    @Test
    public void theScannersRequestGoesThroughTheRoundTripScreenBackToItsCallback() throws Exception {
        // The scanner needs the SDK content server running. The finally block stops the server
        // even when an assertion fails.
        ContentServer server = BrilanexScannerActivityTest.startSdkServer();
        try {
            BrilanexScannerActivity scanner = BrilanexScannerActivityTest.openScanner();
            List<PermissionsResult> answers = new ArrayList<>();
            // The request is built over the scanner's permissionHelper, and its callback collects
            // every PermissionsResult it is given.
            PermissionRequest request = new PermissionRequest(scanner.permissionHelper,
                    new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
            // An empty Rationale subclass is enough here, since none of its methods is overridden.
            request.rationale = new rationale.Rationale() { };
            request.approvedCallback = answers::add;
            // submit starts PermissionsActivity on the scanner for a result.
            request.submit();

            // only the permission not held yet is asked for
            Intent roundTrip = shadowOf(scanner).getNextStartedActivityForResult().intent;
            PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, roundTrip).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(1, asked.requestedPermissions.length);
            assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
            // The grant is also recorded in the application, so the permission reads as held after
            // the round trip and not only in the result array.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});

            // Handing the screen's result code and intent back to the scanner completes the round
            // trip and triggers the callback exactly once.
            shadowOf(scanner).receiveResult(roundTrip, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            assertEquals(1, answers.size());
            assertEquals(Boolean.TRUE, answers.get(0).results.get(Manifest.permission.RECORD_AUDIO));
            // After the answer, the helper no longer holds any pending permissions.
            assertEquals(null, scanner.permissionHelper.permissions);
        } finally {
            BrilanexScannerActivityTest.stopSdkServer(server);
        }
    }
}
