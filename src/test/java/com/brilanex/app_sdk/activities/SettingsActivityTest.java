/*
 * Drives the settings screen through the preferences of its SettingsFragment under Robolectric,
 * against a local content server. Setup grants camera and image permissions, registers one back
 * Camera2 camera at full hardware level with a single 1280x720 output, then inits the SDK and
 * builds the activity. Teardown waits for pending work before it stops the server. click performs
 * a preference click and idles the main looper so the dialog or started activity it causes can be
 * read back through assertStarted and message. The fragment is looked up by tag on every use
 * because several actions replace it.
 */
package com.brilanex.app_sdk.activities;

import static com.valvotro.brilanex.BrilanexScannerActivityTest.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;

import app.camera.CameraContainer;
import com.brilanex.analyzer.camera.CameraContainer$ApiType;
import com.brilanex.app_sdk.data.RecentScansContainer;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.sdk.Brilanex;
import com.valvotro.brilanex.BrilanexScannerActivityTest;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private ContentServer server;
    private SettingsActivity activity;

    @Before
    public void openSettings() throws Exception {
        server = BrilanexScannerActivityTest.startSdkServer();
        // Permissions are granted before the activity exists, so nothing on the screen has to ask
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // a back camera with one preview size, for the Camera2 entries
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", characteristics);
        Brilanex.init(RuntimeEnvironment.getApplication(), 0, null, null);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        BrilanexScannerActivityTest.stopSdkServer(server);
    }

    @Test
    public void theApplicationKeyEnteredIsTheScannersKey() {
        EditTextPreference key = (EditTextPreference) fragment().findPreference("Application_Key");
        // setText stores the value through the preference; the scanner preferences and the summary
        // must both show it at once, with no looper idle.
        key.setText("demo-key-17");
        assertEquals("demo-key-17", ScannerPreferences.getInstance().getApplicationKey());
        assertEquals("demo-key-17", key.getSummary());
    }

    @Test
    public void theScreenComesBackWithItsSettingsAfterARotation() {
        // recreate destroys and rebuilds the activity as a configuration change does; the new
        // instance must lay out its list again.
        SettingsActivity rotated = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        // the settings list shows in the new screen
        assertNotNull(rotated.findViewById(android.R.id.list));
    }

    @Test
    public void toolEntriesOpenTheirScreensAndTheSharedExport() throws Exception {
        click("load_file_to_scan");
        // assertStarted pops the oldest intent started for a result, so the checks follow the
        // click order: request code 80 for the file scan, 40 for the colour matrix.
        assertStarted(FileScanActivity.class.getName(), 80);
        click("ColorMatrix");
        assertStarted(ColorMatrixSettingsActivity.class.getName(), 40);

        // as on a device, the documents folder lies in the external storage that the provider shares
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        // Export starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND carrying the file as
        // EXTRA_STREAM.
        click("export_settings");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        File copy = fragment().mExportFile;
        // Matching the URI's last segment to the file name ties the shared stream to the
        // fragment's mExportFile.
        assertEquals(copy.getName(), stream.getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("Show_shoot_button"));
        // the shared copy goes once the share sheet returns
        assertTrue(copy.exists());
        // Result code 50 is the export returning; the copy must exist before it and be gone after
        // it.
        fragment().onActivityResult(50, Activity.RESULT_OK, null);
        assertFalse(copy.exists());

        // a settings file picked as a document replaces the values it holds
        click("import_settings");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // The picked file uses the shared-preferences XML layout with one boolean, delivered as a
        // file URI under request code 51.
        File picked = File.createTempFile("picked", ".xml");
        Files.write(picked.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<boolean name=\"Display_FPS\" value=\"true\" />\n</map>\n").getBytes(StandardCharsets.UTF_8));
        fragment().onActivityResult(51, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(ScannerPreferences.getInstance().getBooleanSetting("Display_FPS", false));
    }

    @Test
    public void infoEntriesShowTheirDialogs() {
        click("device_info");
        // The message reports the FULL hardware level registered in setup.
        assertTrue(message().contains("Camera2 API:\nINFO_SUPPORTED_HARDWARE_LEVEL_FULL"));

        // One recent scan is added first, so forgetting must take the count from 1 to 0.
        RecentScansContainer.getInstance().add(new RecentScansContainer.RecentScansAppPlugMarker(new com.brilanex.app_sdk.data.cms_objects.AppPlugMarker()));
        click("forget_recent_scans");
        assertEquals("Recent Scans forgotten.", message());
        assertEquals(0, RecentScansContainer.getInstance().size());

        click("settings_diagnostics");
        assertTrue(message(), message().startsWith("Application name:\n"));

        click("show_constants");
        assertTrue(message(), message().contains("#define"));
    }

    @Test
    public void camera2SwitchRebuildsTheScreenForThatApi() {
        SettingsFragment before = fragment();
        click("c2_api_enabled");
        // The switch rebuilds the screen in posted work, so the looper is idled before the API
        // type and the new fragment are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraContainer$ApiType.Camera2, CameraContainer.apiType);
        assertNotSame(before, fragment());
    }

    @Test
    public void testModeMarkerIsPickedFromTheServersListAndSettingsReloadFromTheServer() {
        click("test_mode_marker");
        // the list under the progress shown while the server's markers load
        AlertDialog picker = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        ListView list = picker.getListView();
        // The list fills only once the server's markers arrive, so the test waits for at least one
        // row.
        awaitTrue(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        // The first row's text is stored under test_mode_marker and becomes the preference
        // summary.
        String marker = activity.getSharedPreferences("Brilanex_preferences", 0).getString("test_mode_marker", null);
        assertEquals(list.getAdapter().getItem(0).toString(), marker);
        assertEquals(marker, fragment().findPreference("test_mode_marker").getSummary());

        click("reload_settings");
        // The positive button confirms the reload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SettingsFragment before = fragment();
        // the reload starts 50 ms after the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitTrue(() -> fragment() != before);
        // After the reload, the saved-preferences info names the server's default settings file.
        assertEquals("default$1001$Brilanex_preferences.xml",
                activity.getSharedPreferences("SavedPrefsInfo", 0).getString("FILE_NAME", null));
    }

    private SettingsFragment fragment() {
        // A rebuild puts a new fragment under the same tag, so callers never keep an old
        // reference.
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag(SettingsFragment.class.getName());
    }

    private void click(String key) {
        Preference preference = fragment().findPreference(key);
        // The click runs against the current preference screen; idling afterwards lets posted
        // dialogs and activity starts appear.
        preference.performClick(fragment().getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStarted(String screen, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen, started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    private static String message() {
        // Only the newest alert dialog is read, so each call must follow the click that opened it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
