/*
 * Tests the web view activity, which gets its address from the "url" extra. Markers between
 * asterisks in that address are stripped before loading and change how the screen behaves. Links
 * to certain hosts return to the camera or close the page instead of loading. follow passes a GET
 * main-frame request to the web view's client and requires it to be handled there instead of
 * loaded.
 */
package com.brilanex.app_sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.brilanex.sdk.Brilanex;
import com.valvotro.brilanex.BrilanexScannerActivity;
import com.valvotro.brilanex.BrilanexScannerActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Before
    public void startSdk() throws Exception {
        BrilanexScannerActivityTest.resetSdk();
        Brilanex.init(RuntimeEnvironment.getApplication(), 0, null, null);
    }

    @Test
    public void thePageLoadsAndItsSpecialLinksDoWhatTheySay() {
        // The *hide-back* suffix is removed from the loaded address and hides the back button.
        WebViewActivity browser = open("https://example.org/schedule*hide-back*");
        assertEquals("https://example.org/schedule", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, browser.backButton.getVisibility());

        // a blank target goes to the device's browser
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/tickets"));
        // A resolve info for the matching VIEW intent gives the device an app that can open the
        // link.
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "Browser";
        shadowOf(browser.getPackageManager()).addResolveInfoForIntent(view, browserApp);
        // A *_blank* marker makes the activity start a VIEW intent for the address without the
        // marker.
        follow(browser, "https://example.org/tickets*_blank*");
        assertEquals(view.getData(), shadowOf(browser).getNextStartedActivity().getData());

        // This link starts the scanner activity but leaves the page open.
        follow(browser, "http://back-to-camera.com/");
        assertEquals(BrilanexScannerActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertFalse(browser.isFinishing());

        // an action link carries its action as Base64 JSON: back to the camera closes the page
        String action = Base64.encodeToString("{\"actionType\":2}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        follow(browser, "http://action.vendor.example/" + action);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void backTheAdsLinkAndNoUrlCloseIt() {
        WebViewActivity browser = open("https://example.org/schedule");
        assertEquals(View.VISIBLE, browser.backButton.getVisibility());
        browser.backButton.performClick();
        assertTrue(browser.isFinishing());

        browser = open("https://example.org/schedule");
        follow(browser, "https://back-to-iad.com/");
        assertTrue(browser.isFinishing());

        // An address the activity can't use makes it finish during setup.
        assertTrue(open("x").isFinishing());
    }

    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** A link the page follows, as the web view hands it to its client. */
    private static void follow(WebViewActivity browser, String url) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // A true return means the activity consumed the link itself and the web view loads
        // nothing.
        assertTrue(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, request));
    }
}
