/*
 * A short-lived activity that runs one PermissionsRequest taken from its intent, then finishes
 * through PermissionResultCallback with the result. Both launchers are registered as field
 * initializers, before the activity is created, which registerForActivityResult requires. Type 13
 * shows the system permission dialog. Any other type opens this app's details page in settings.
 */
package me.vallator.permissions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class PermissionsActivity extends ComponentActivity {

    public final ActivityResultLauncher permissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultCallback(this, 0));
    public final ActivityResultLauncher settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionResultCallback(this, 1));
    public PermissionsRequest permissionsRequest;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // With this flag the window receives no touch events.
        super.onCreate(savedInstanceState);

        // FLAG_NOT_TOUCHABLE
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Precondition: the intent must carry this extra. Without it the value is null and the
        // type check below throws.
        permissionsRequest = (PermissionsRequest) getIntent().getParcelableExtra("example.extra.PERMISSIONS_REQUEST");

        if (permissionsRequest.type == 13) {
            permissionsLauncher.launch(permissionsRequest.permissions);
        } else {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            // Keeps the settings screen opened from here out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            settingsLauncher.launch(intent);
        }
    }
}
