/*
 * Tests the scanner activity and holds shared helpers that the other test classes use.
 * startSdkServer resets the SDK singletons and points the SDK at a content server on a free port.
 * stopSdkServer waits for background updates, the main looper and any events upload to finish
 * before stopping the server. openScanner sets up a fake back camera and GLES 2 support and then
 * opens the scanner, awaitTrue polls with the looper idled, and resetSdk clears static state.
 * Callers must reset before init and start the server before opening the scanner.
 */
package com.valvotro.brilanex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import app.camera.Camera1Container;
import app.camera.CameraContainer;
import app.events.EventsClient;

import com.brilanex.app_sdk.activities.BrilanexSession;
import com.brilanex.sdk.BrilanexScannerFragment;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrilanexScannerActivityTest {
    private ContentServer server;

    /** The SDK's own app, where the scanner checks its version against the config server. */
    public static class ScannerMainApp extends Application {
        @Override
        public String getPackageName() {
            // Reporting this package name makes the scanner run its version check against the
            // config server.
            return "com.brilanex.app";
        }
    }

    @Before
    public void startServer() throws Exception {
        server = startSdkServer();
    }

    @After
    public void stopServer() {
        stopSdkServer(server);
    }

    /** Resets the SDK and starts a content server over stubs/data that the SDK's hosts point at. */
    public static ContentServer startSdkServer() throws Exception {
        resetSdk();
        // Port 0 lets the system pick a free port; the system property then points the SDK's hosts
        // at that server.
        ContentServer server = ContentServer.start(0, new File("stubs/data"));
        System.setProperty(ContentServer.SETTING, server.url());
        // the events client is made once, with the first test's server
        EventsClient.eventsClient.endpointUrl = server.url() + "/events";
        return server;
    }

    public static void stopSdkServer(ContentServer server) {
        // a settings update that a scanner started delivers its result, and an events upload ends,
        // within its own test and against its own server
        ThreadPoolExecutor updates = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Each pass idles the main looper, because finished background tasks post their results
        // there; the wait ends only when the pool, the queue, the looper and the upload are all
        // idle at once.
        awaitTrue(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return updates.getActiveCount() == 0 && updates.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()
                    && !EventsClient.eventsClient.uploadInProgress.get();
        });
        System.clearProperty(ContentServer.SETTING);
        server.stop();
    }

    @Test
    public void scannerOpensWithTheCameraAndTheSettingsOfTheConfigServer() {
        BrilanexScannerActivity activity = openScanner();
        Context app = RuntimeEnvironment.getApplication();
        // the packaged defaults first, then the server's default file over them
        awaitTrue(() -> "default$1001$Brilanex_preferences.xml".equals(
                app.getSharedPreferences("SavedPrefsInfo", 0).getString("FILE_NAME", null)));
        assertTrue(app.getSharedPreferences("Brilanex_preferences", 0).getBoolean("Show_shoot_button", false));
        // The ignored markers come from the server's settings.
        assertTrue(app.getSharedPreferences("Persistent_preferences", 0).getStringSet("ignore_markers", null).contains("331000000000"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(BrilanexScannerFragment.class.getName()));
        // the settings chose Camera1, which holds the opened camera's parameters
        assertTrue(CameraContainer.getInstance() instanceof Camera1Container);
        assertTrue(CameraContainer.getInstance().isReady());
        // a version the server still accepts shows no update dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(application = ScannerMainApp.class)
    public void aServerVersionAboveTheAppsShowsTheMandatoryUpdate() throws Exception {
        // A private data folder copies the config and default settings and adds a version config
        // requiring 9.0.0, which this app is expected to be below.
        File data = Files.createTempDirectory("config").toFile();
        copy("rest/api/v2/ConfigData.json", data);
        copy("settings/default$1001$Brilanex_preferences.xml", data);
        new File(data, "ApplicationConfig").mkdirs();
        Files.write(new File(data, "ApplicationConfig/ConfigApplicationData.json").toPath(),
                "{\"versionConfig\":{\"MinAndroidValidVersion\":\"9.0.0\",\"CurrentAndroidVersion\":\"9.0.0\"}}".getBytes(StandardCharsets.UTF_8));
        // The restarted server gets a new port, so the system property is set again before the
        // scanner opens.
        server.stop();
        server = ContentServer.start(0, data);
        System.setProperty(ContentServer.SETTING, server.url());

        BrilanexScannerActivity activity = openScanner();
        awaitTrue(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = (TextView) shadowOf(dialog).getView();
        assertTrue(message.getText().toString().startsWith(activity.getString(com.brilanex.app_sdk.R.string.update_mandatory)));
        // its only way out closes the scanner
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    public static BrilanexScannerActivity openScanner() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // a device camera reports its white balance; the shadow's parameters start without one
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        camera.setParameters(parameters);
        camera.release();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 reads as OpenGL
        // ES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        ActivityController<BrilanexScannerActivity> controller = Robolectric.buildActivity(BrilanexScannerActivity.class);
        // under another package name the manifest's theme isn't found for the activity
        controller.get().setTheme(com.valvotro.ncaa.R.style.AppTheme);
        return controller.setup().get();
    }

    public static void awaitTrue(BooleanSupplier condition) {
        // The 20-second deadline is checked on each pass; each pass idles the main looper and
        // sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }

    private static void copy(String path, File root) throws Exception {
        File target = new File(root, path);
        target.getParentFile().mkdirs();
        // Files.copy refuses an existing target, so the root must be a fresh folder.
        Files.copy(new File("stubs/data", path).toPath(), target.toPath());
    }

    /** The SDK keeps its state in singletons, which outlive one test's application. */
    public static void resetSdk() throws Exception {
        // Each pair names a class and its static field; setting the field to null makes the next
        // access build a new instance for this test's application.
        for (String[] field : new String[][]{{"com.brilanex.app_sdk.data.GlobalData", "mInstance"},
                {"com.brilanex.app_sdk.data.ScannerPreferences", "instance"}, {"com.brilanex.app_sdk.data.DataManager", "mInstance"},
                {"com.brilanex.sdk.Brilanex", "instance"}, {"app.camera.CameraContainer", "instance"},
                {"app.events.EventsCollector", "instance"}, {"app.camera.Camera1Container", "cachedInstance"},
                {"app.camera.Camera2Container", "cachedInstance"},
                {"com.brilanex.app_sdk.activities.ActivityLifecycleTracker", "sInstance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            // setAccessible opens private fields, and the null target in set addresses the static
            // field.
            f.setAccessible(true);
            f.set(null, null);
        }
        // The session flag is cleared too, so init runs again in full.
        BrilanexSession.BrilanexInitialized = false;
        // the file provider keeps the roots of the first application it served
        Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }
}
