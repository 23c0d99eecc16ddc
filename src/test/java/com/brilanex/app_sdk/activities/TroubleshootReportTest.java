/*
 * Follows a troubleshoot report from end to end against the local content server. The test opens
 * the scanner, switches it to Troubleshoot mode, shoots and feeds one frame, then moves through
 * the screenshot and info screens and fills in the form. It checks that the scanner falls back to
 * Normal mode and that the REPORT_A_PROBLEM event posted to the server carries the answers plus
 * Base64 copies of the image, the engine log and the settings. Setup and teardown share the server
 * helpers, so the events upload finishes inside this test.
 */
package com.brilanex.app_sdk.activities;

import static com.valvotro.brilanex.BrilanexScannerActivityTest.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.brilanex.app_sdk.data.SettingsHelper$ScannerViewMode;
import com.brilanex.sdk.BrilanexScannerFragment;
import com.valvotro.brilanex.BrilanexScannerActivity;
import com.valvotro.brilanex.BrilanexScannerActivityTest;

import contentserver.ContentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class TroubleshootReportTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = BrilanexScannerActivityTest.startSdkServer();
    }

    @After
    public void stopServer() {
        BrilanexScannerActivityTest.stopSdkServer(server);
    }

    @Test
    public void aFrameShotInTroubleshootModeIsReportedWithTheFormsAnswers() throws Exception {
        BrilanexScannerActivity host = BrilanexScannerActivityTest.openScanner();
        // The fragment is stored under the public fragment class's name and cast to
        // ScannerFragment to reach its fields.
        ScannerFragment scanner = (ScannerFragment) host.getSupportFragmentManager()
                .findFragmentByTag(BrilanexScannerFragment.class.getName());
        scanner.mSettingsHelper.setViewMode(SettingsHelper$ScannerViewMode.Troubleshoot);
        // the settings kept on entering the mode are on disk, as they are long before a shot
        QueuedWork.waitToFinish();
        scanner.mShootBtn.performClick();
        // The buffer has 4 bytes per pixel: a 1280x720 request gives 3,686,400 bytes.
        ScannerCameraFragment.processFrame((ScannerCameraFragment) scanner,
                ByteBuffer.allocateDirect(scanner.mReqWidth * scanner.mReqHeight * 4));
        // Processing the shot starts the screenshot screen for a result, which happens
        // asynchronously.
        awaitTrue(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent screenshotIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(TroubleshootScreenshotActivity.class.getName(), screenshotIntent.getComponent().getClassName());

        TroubleshootScreenshotActivity screenshot = Robolectric.buildActivity(TroubleshootScreenshotActivity.class, screenshotIntent)
                .setup().get();
        assertNotNull(((ImageView) screenshot.findViewById(2131362292)).getDrawable());
        // onNext gets a null view and opens the info screen for a result.
        screenshot.onNext(null);
        Intent infoIntent = shadowOf(screenshot).getNextStartedActivityForResult().intent;
        TroubleshootInfoActivity info = Robolectric.buildActivity(TroubleshootInfoActivity.class, infoIntent).setup().get();

        // the hint is no answer
        info.onSave(null);
        assertFalse(info.isFinishing());
        ((EditText) info.findViewById(2131362070)).setText("Ann Lee");
        ((EditText) info.findViewById(2131362033)).setText("ann@example.org");
        ((Spinner) info.findViewById(2131362264)).setSelection(1);
        ((EditText) info.findViewById(2131362000)).setText("It beeps and then nothing");
        info.onSave(null);
        assertTrue(info.isFinishing());
        // Request code 0xBF (191) hands the info screen's result back, after which the screenshot
        // screen finishes as well.
        screenshot.onActivityResult(0xBF, Activity.RESULT_OK, null);
        assertTrue(screenshot.isFinishing());
        // the scanner leaves Troubleshoot mode once the report is made
        assertEquals(SettingsHelper$ScannerViewMode.Normal, scanner.mSettingsHelper.getViewMode());

        awaitTrue(() -> server.received().stream().anyMatch(body -> body.contains("REPORT_A_PROBLEM")));
        String posted = server.received().stream().filter(body -> body.contains("REPORT_A_PROBLEM")).findFirst().get();
        // The posted body has text before its JSON array, so parsing starts at the first '['; the
        // loop keeps the Parameters of the last REPORT_A_PROBLEM event in the batch.
        JSONArray batch = new JSONArray(posted.substring(posted.indexOf('[')));
        JSONObject report = null;
        for (int i = 0; i < batch.length(); i++) {
            if ("REPORT_A_PROBLEM".equals(batch.getJSONObject(i).getString("event_type"))) {
                report = batch.getJSONObject(i).getJSONObject("event_properties").getJSONObject("Parameters");
            }
        }
        assertEquals("Ann Lee", report.getString("fullName"));
        assertEquals("ann@example.org", report.getString("email"));
        assertEquals("SCAN_NOTHING_HAPPENS", report.getString("problemType"));
        assertEquals("It beeps and then nothing", report.getString("description"));
        // the photo, the engine's log and the settings the mode started from
        assertTrue(decoded(report, "image").length() > 0);
        assertTrue(decoded(report, "engineLog").contains("no marker"));
        assertTrue(decoded(report, "settings").contains("Show_shoot_button"));
    }

    private static String decoded(JSONObject files, String key) throws Exception {
        // The Base64 text is decoded and the bytes read with the platform default charset.
        return new String(Base64.getDecoder().decode(files.getString(key)));
    }
}
