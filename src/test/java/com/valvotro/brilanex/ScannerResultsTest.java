/*
 * Drives the scanner fragment under Robolectric through each kind of result and checks where each
 * one ends: a started activity, a toast, the on-screen engine log, files on disk, or an event
 * batch received by the local content server. Every scanner test starts from scannerReady, which
 * opens the scanner and pushes one blank frame so that later frames get processed. Frames come
 * from frame, which paints a ZXing QR code into an RGBA buffer, and native marker results come
 * from markerResult. The waits in scanUntil, awaitStarted and awaitPosted advance the main
 * looper's clock and also let real time pass, looping until the expected result appears.
 */
package com.valvotro.brilanex;

import static com.valvotro.brilanex.BrilanexScannerActivityTest.awaitTrue;
import static com.valvotro.brilanex.BrilanexScannerActivityTest.openScanner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import app.ui.WebBridge;

import com.brilanex.app_sdk.activities.BrilanexAdActivity;
import com.brilanex.app_sdk.activities.ScannerFragment;
import com.brilanex.app_sdk.activities.ScannerCameraFragment;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.views.ViewWebviewIad;
import com.brilanex.sdk.Brilanex;
import com.brilanex.sdk.BrilanexScannerFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import contentserver.ContentServer;

import marker.MarkerData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

/** What a scanned frame, marker, app-launch link or shot ends in. */
@RunWith(RobolectricTestRunner.class)
public class ScannerResultsTest {
    /**
     * Started fresh before each test and stopped after it; awaitPosted reads the requests this
     * server received.
     */
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Started first so that the scanner's event posts and content requests have a server to
        // reach.
        server = BrilanexScannerActivityTest.startSdkServer();
        // the beep plays as a device plays it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopServer() {
        BrilanexScannerActivityTest.stopSdkServer(server);
    }

    @Test
    public void aQrCodeInAFrameOpensItsUrlAndPostsItsEvent() {
        ScannerFragment scanner = scannerReady();
        // a code that is no link shows in a toast, and scanning resumes
        String toast = scanUntil(scanner, frame("Go team"), ShadowToast::getTextOfLatestToast);
        assertEquals("Barcode: Go team", toast);
        // The scanner pauses after a result, and two seconds of looper time are enough for that
        // pause to end, which the next assertion checks before the URL frame is scanned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(scanner.shouldProcessFrame());

        // Unlike the plain-text code, a URL code ends in an ACTION_VIEW intent with the URL as its
        // data; scanUntil keeps feeding the same frame until the application shadow records a
        // started activity.
        Intent view = scanUntil(scanner, frame("https://example.com/team"),
                () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/team", view.getDataString());
        // The detection is also posted to the server as a DetectedCodeMarker event whose
        // properties mention the link's host.
        awaitPosted("DetectedCodeMarker", "example.com");
    }

    @Test
    public void aMarkerOpensItsContentFromTheServerAndRunsItsActions() {
        ScannerFragment scanner = scannerReady();
        Application app = RuntimeEnvironment.getApplication();
        // the key and user id as the scanner's settings keep them
        app.getSharedPreferences("Persistent_preferences", 0).edit().putString("Application_Key", "demo-key")
                .putString("AppUserID", "fan-7").commit();
        // a device with a browser
        installHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/tickets")));

        // The expected id is 33 followed by the nine cell digits, so cells 1,2,3,4,5,6,0,1,2 give
        // 33123456012.
        scanner.onFrameProcessComplete(markerResult(1, 2, 3, 4, 5, 6, 0, 1, 2), null);
        // awaitStarted polls until a start is recorded, so the test does not depend on when the
        // server's reply comes back.
        Intent content = awaitStarted();
        assertEquals(BrilanexAdActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("33123456012", content.getStringExtra("markerId"));
        // The default of true makes this assertion fail if the extra is missing, so it proves a
        // scan opens content as a new view and not as a replay.
        assertFalse(content.getBooleanExtra("isReplay", true));
        // The server's content for this marker is handed over as JSON in webAdPage, and its
        // contentName must be Home opener.
        assertTrue(content.getStringExtra("webAdPage").contains("\"contentName\":\"Home opener\""));
        awaitPosted("DetectedMarker", "33123456012");

        // the viewer shows the marker's content; the page's link action opens in the browser
        BrilanexAdActivity viewer = Robolectric.buildActivity(BrilanexAdActivity.class, content).setup().get();
        ViewWebviewIad page = viewer.findViewById(com.brilanex.app_sdk.R.id.ad_webview);
        // The marker id becomes the fragment route, and appKey and appUserId come from the
        // preferences written above; customLabel is empty here.
        assertEquals("https://consume.example/viewer/index.html#/33123456012?appKey=demo-key&sdk-viewer=true"
                + "&customLabel=&appUserId=fan-7&viewerVersion=2", shadowOf(page).getLastLoadedUrl());
        // The page's script reaches the app through the interface registered under the name
        // Android, and the test calls postMessage on it just as that script would.
        WebBridge bridge = (WebBridge) shadowOf(page).getJavascriptInterface("Android");
        // actionType 1 with a url param opens that url, which matches the intent that
        // installHandler registered a handler for above.
        bridge.postMessage("{\"actionType\":1,\"params\":{\"url\":\"https://example.com/tickets\"}}");
        assertEquals("https://example.com/tickets", awaitStarted().getDataString());
        // The action is posted as a BrilanexAdAction event whose properties include the link.
        awaitPosted("BrilanexAdAction", "tickets");
        // an action of a type the scanner doesn't know does nothing
        bridge.postMessage("{\"actionType\":12}");
        assertNull(shadowOf(app).getNextStartedActivity());

        // content the server names an error opens nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time first let the pause after the previous marker end, so this
        // result is taken; nine fives give the id 33555555555.
        scanner.onFrameProcessComplete(markerResult(5, 5, 5, 5, 5, 5, 5, 5, 5), null);
        awaitPosted("ErrorMarkerContent", "33555555555");
        // Idling after the event lets any start queued on the main thread run before the check
        // that none happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // content that is an immediate action runs it at once: a game day into the calendar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Cells 6,5,4,3,2,1,0,0,0 give the id 33654321000, and the first start here is the
        // calendar insert itself, not the viewer.
        scanner.onFrameProcessComplete(markerResult(6, 5, 4, 3, 2, 1, 0, 0, 0), null);
        Intent calendar = awaitStarted();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Game day", calendar.getStringExtra("title"));
        // beginTime is read as epoch milliseconds from the server's content for this marker.
        assertEquals(1767268800000L, calendar.getLongExtra("beginTime", 0));
    }

    @Test
    public void theContentViewerHandsOnOtherAppsLinksAndPicksTheMediaThePageAccepts() {
        // The SDK is initialised on its own, with no scanner opened, and the viewer is built from
        // an intent carrying only markerId.
        Brilanex.init(RuntimeEnvironment.getApplication(), 0, null, null);
        Intent content = new Intent(RuntimeEnvironment.getApplication(), BrilanexAdActivity.class)
                .putExtra("markerId", "33123456012");
        BrilanexAdActivity viewer = Robolectric.buildActivity(BrilanexAdActivity.class, content).setup().get();
        ViewWebviewIad page = viewer.findViewById(com.brilanex.app_sdk.R.id.ad_webview);
        // a link for another app goes to that app, and the page doesn't load it as well
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:5550100"));
        // The tel: link reaches the application as a started activity whose data is the same URI.
        assertEquals("tel:5550100", awaitStarted().getDataString());

        // a page asking for images is offered the gallery's images
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> { }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        // The chooser is started for a result, so it is read from the viewer's shadow and not from
        // the application's, and its EXTRA_INTENT keeps the page's image type.
        Intent chooser = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // a result under another request code leaves the viewer open
        viewer.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertFalse(viewer.isFinishing());
        // a chooser's answer reaching a viewer rebuilt meanwhile, with no page waiting for it, leaves it open
        BrilanexAdActivity rebuilt = Robolectric.buildActivity(BrilanexAdActivity.class, content).setup().get();
        rebuilt.onActivityResult(1, Activity.RESULT_OK, null);
        assertFalse(rebuilt.isFinishing());
    }

    @Test
    public void theEngineLogShowsWithAnEmptyGreenMarker() {
        ScannerFragment scanner = scannerReady();
        // With the log on and green_log_marker set to the empty string, a blank frame must still
        // write its no-marker line.
        RuntimeEnvironment.getApplication().getSharedPreferences("Brilanex_preferences", 0).edit()
                .putBoolean("Display_EngineLog", true).putString("green_log_marker", "").commit();
        // The log text is checked only after the main looper idles, once the frame's result has
        // been shown.
        ScannerCameraFragment.processFrame((ScannerCameraFragment) scanner, frame(null));
        shadowOf(Looper.getMainLooper()).idle();
        TextView log = scanner.getView().findViewById(com.brilanex.app_sdk.R.id.engine_log);
        assertTrue(log.getText().toString().contains("no marker"));
    }

    @Test
    public void anAppLaunchLinkActsOnlyAboveTheStoredSplashNumber() {
        ScannerFragment scanner = scannerReady();
        RuntimeEnvironment.getApplication().getSharedPreferences("Persistent_preferences", 0).edit()
                .putString("Application_Key", "demo-key").commit();
        // Registers the scanner as the SDK's scanner callback before the launch links arrive.
        Brilanex.getInstance().setBrilanexScannerCallback(scanner);
        // No splash number has been stored in this test yet, so 3 counts as higher and its url
        // opens.
        scanner.onMarkerDetect("Brilanex", launch(3, "url", "https://example.com/welcome", ""), null);
        assertEquals("https://example.com/welcome", awaitStarted().getDataString());
        // the scanner took the link once: it is no longer the callback
        assertTrue(Brilanex.getInstance().isDefaultScannerCallback);

        // the same number again does nothing
        scanner.onMarkerDetect("Brilanex", launch(3, "url", "https://example.com/again", ""), null);
        // Idling first means a start, if this link were acted on, would already be recorded before
        // the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a higher one for a marker runs its detection
        scanner.onMarkerDetect("Brilanex", launch(4, "marker", "", "33123456012"), null);
        assertEquals("33123456012", awaitStarted().getStringExtra("markerId"));
    }

    @Test
    public void aShotFrameLeavesItsFilesAndSharesThem() {
        // public folders under the external storage, as on a device
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
        // Points the shadow's external storage at the folder holding the public Pictures
        // directory, so both resolve under the same root.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ScannerFragment scanner = scannerReady();
        // With save_processed_frame on, the shot is expected to leave three files, the processed
        // image among them.
        RuntimeEnvironment.getApplication().getSharedPreferences("Brilanex_preferences", 0).edit()
                .putBoolean("save_processed_frame", true).commit();
        // capture comes before the frame: the frame processed after it is the one that is saved
        // and shared.
        scanner.capture();
        ScannerCameraFragment.processFrame((ScannerCameraFragment) scanner, frame(null));
        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One stream for each saved file: the frame, its log and its processed image.
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        String[] saved = GlobalData.getInstance().getImagesOutputDir().list();
        // Sorting fixes the order, because for a shared prefix '.' sorts before '_' and 'l' before
        // 'p', so the order is _CPU.png, then _CPU_log.txt, then _CPU_processed.png.
        Arrays.sort(saved);
        assertEquals(3, saved.length);
        assertTrue(saved[0].endsWith("_CPU.png") && saved[1].endsWith("_CPU_log.txt")
                && saved[2].endsWith("_CPU_processed.png"));

        // without access to the pictures folder, the shot fails with its message
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // With READ_MEDIA_IMAGES denied, capture fails without any frame, and the toast is read
        // after idling the main looper.
        scanner.capture();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error: SDCard is not accessible", ShadowToast.getTextOfLatestToast());
    }

    /** The scanner open with its settings loaded, past the first frame that reloads them. */
    private static ScannerFragment scannerReady() {
        // openScanner starts the activity; the wait on settingsLoaded has to come before any
        // frame, because frame reads the requested size from ScannerPreferences.
        BrilanexScannerActivity activity = openScanner();
        awaitTrue(() -> ScannerPreferences.getInstance().settingsLoaded);
        ScannerFragment scanner = (ScannerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BrilanexScannerFragment.class.getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The blank frame's reload is over once the looper idles, and shouldProcessFrame then
        // confirms that the test's own frames will be taken.
        ScannerCameraFragment.processFrame((ScannerCameraFragment) scanner, frame(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.shouldProcessFrame());
        return scanner;
    }

    /** Gives the frame to the scanner, as the renderer does, until the result shows. */
    private static <T> T scanUntil(ScannerFragment scanner, ByteBuffer frame, Supplier<T> result) {
        T found = null;
        // Feeds the frame for up to 20 seconds of real time and stops at the first non-null
        // result, so the supplier must return null until the result shows.
        for (long end = System.currentTimeMillis() + 20000; found == null && System.currentTimeMillis() < end; ) {
            ScannerCameraFragment.processFrame((ScannerCameraFragment) scanner, frame);
            // the scanner's own clock runs on, so a pause it takes after a result ends
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            found = result.get();
            try {
                // The short sleep lets real time pass between frames as well as looper time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On timeout the test fails here instead of returning null to the caller.
        if (found == null) throw new AssertionError("no result");
        return found;
    }

    /** An RGBA frame of the scanner's size, white, with the QR code of text in it when given. */
    private static ByteBuffer frame(String text) {
        // The size comes from ScannerPreferences, so settings must already be loaded, as
        // scannerReady makes sure.
        int width = ScannerPreferences.getInstance().getRequestWidth();
        int height = ScannerPreferences.getInstance().getRequestHeight();
        // Four bytes per pixel in R, G, B, A order, so a 640 by 480 frame takes 1,228,800 bytes.
        ByteBuffer frame = ByteBuffer.allocateDirect(width * height * 4);
        try {
            BitMatrix code = text == null ? null
                    : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(width, height), Math.min(width, height));
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Dark modules become 0 in R, G and B and every other pixel 255, and alpha is
                    // always 255.
                    byte v = code != null && x < code.getWidth() && y < code.getHeight() && code.get(x, y) ? 0 : (byte) 255;
                    frame.put(v).put(v).put(v).put((byte) 255);
                }
            }
        } catch (Exception e) {
            // A QR encoding failure turns into an assertion error, so the test fails at once.
            throw new AssertionError(e);
        }
        // The writes moved the position to the end; rewind sets it back to zero so the reader
        // starts at the first pixel.
        frame.rewind();
        return frame;
    }

    /** What the native analyzer gives for a frame holding the marker of these nine cells. */
    private static MarkerData markerResult(int... cells) {
        MarkerData result = new MarkerData();
        // All 33 slots stay zero except the nine cell slots and the last one.
        result.samples = new int[33];
        // the challenge-point values that MarkerGrid reads each cell from, in cell order
        int[] sample = {16, 18, 26, 0, 2, 10, 1, 3, 11};
        for (int i = 0; i < 9; i++) {
            // Each cell is multiplied by 32 into its slot: the third cell, 3 in markerResult(1, 2,
            // 3, ...), becomes 96 in samples[26].
            result.samples[sample[i]] = cells[i] * 32;
        }
        result.samples[32] = 4;
        return result;
    }

    /**
     * Builds the app-launch JSON by concatenation with no escaping, so the arguments must hold no
     * quotes or backslashes; launch(3, "url", u, "") gives a splashNumber of 3, a type of url, a
     * url of u and an empty marker.
     */
    private static String launch(int splashNumber, String type, String url, String marker) {
        return "{\"brilanexAppLaunch\":{\"splashNumber\":" + splashNumber + ",\"type\":\"" + type
                + "\",\"url\":\"" + url + "\",\"marker\":\"" + marker + "\"}}";
    }

    private static void installHandler(Intent intent) {
        // Registers a resolve entry for exactly this intent with the package manager's shadow, so
        // that intent resolves to an activity while others stay unresolved.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "org.example.handler";
        handler.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    private static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // Takes and consumes the next recorded start; the one-element array carries the value out
        // of the lambda, because captured locals must be effectively final.
        awaitTrue(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the server to get the event with the value among its properties. */
    private void awaitPosted(String event, String value) {
        // Each received entry is read as a path, a space, then the body; the match is a substring
        // of the properties' JSON, so tickets matches any property containing it.
        awaitTrue(() -> server.received().stream().anyMatch(posted -> {
            try {
                JSONArray batch = new JSONArray(posted.substring(posted.indexOf(' ') + 1));
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject sent = batch.getJSONObject(i);
                    // Only batches posted to /events count, and an event matches when both its
                    // type and its properties fit.
                    if (posted.startsWith("/events ") && sent.getString("event_type").equals(event)
                            && sent.getJSONObject("event_properties").toString().contains(value)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                // not a batch of events
            }
            return false;
        }));
    }
}
