/*
 * Shows a web ad viewer for one marker. onCreate builds a WebAdRequest from the intent extras and
 * hands it to the ViewWebviewIad. It then picks a viewer URL template by the configured
 * environment, adds flags, and fills in the marker, app key, custom label and user id.
 * onActivityResult answers the web file chooser: request code 1 turns the picked item, or the
 * camera photo path in cameraImagePath, into a Uri array. That array is delivered once through
 * filePathCallback, which is then cleared. Back simply finishes the activity.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.WebAdRequest;
import com.brilanex.app_sdk.data.cms_objects.WebAdPage;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.views.ViewWebviewIad;
import com.brilanex.sdk.Brilanex;

import network.NetworkClient;

public class BrilanexAdActivity extends AppActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brilanex_ad);
        // pageJson keeps the raw "webAdPage" text, while page holds the same text parsed by Gson;
        // a missing extra leaves both null.
        WebAdRequest request = new WebAdRequest();
        request.pageJson = getIntent().getStringExtra("webAdPage");
        request.markerValue = getIntent().getStringExtra("markerId");
        request.isReplay = getIntent().getBooleanExtra("isReplay", false);

        request.page = NetworkClient.getGson().fromJson(getIntent().getStringExtra("webAdPage"), WebAdPage.class);


        ViewWebviewIad viewWebviewIad = findViewById(R.id.ad_webview);
        viewWebviewIad.setActivityInterface(this);
        // The view receives the request before the viewer URL is loaded at the end of onCreate.
        viewWebviewIad.contentData = request;
        viewWebviewIad.setWebChromeClient(new AdWebChromeClient(this));

        String urlFormatted;

        // Each template puts the marker after "#/", so appKey and every parameter appended below
        // belong to the part after the hash, not to a real query string.
        switch (ScannerPreferences.getInstance().getBrilanexAdEnv()) {
            case DEV:
                urlFormatted = "https://consume-dev.example/viewer/index.html#/%1$s?appKey=%2$s&sdk-viewer=true&customLabel=%3$s&appUserId=%4$s";
                break;
            case QA:
                urlFormatted = "https://consume-qa.example/viewer/index.html#/%1$s?appKey=%2$s&sdk-viewer=true&customLabel=%3$s&appUserId=%4$s";
                break;
            default:
                urlFormatted = "https://consume.example/viewer/index.html#/%1$s?appKey=%2$s&sdk-viewer=true&customLabel=%3$s&appUserId=%4$s";
                break;
        }

        SharedPreferences saved = ScannerPreferences.getInstance().context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE);

        // The debug flag is read from the "Persistent_preferences" store and defaults to off.
        if (saved.getBoolean("gray_iad_buttons_enabled", false)) {
            urlFormatted += "&debugMode=true";
        }

        urlFormatted = urlFormatted + "&viewerVersion=2";
        // Example: marker "M1", key "K", label "L" and user "U" with debug off end the URL in
        // "#/M1?appKey=K&sdk-viewer=true&customLabel=L&appUserId=U&viewerVersion=2"; String.format
        // writes a null argument as "null".
        viewWebviewIad.loadViewerUrl(String.format(urlFormatted, request.getMarkerValue(), ScannerPreferences.getInstance().getApplicationKey(), Brilanex.getInstance().customAdLabel, Brilanex.getInstance().getAppUserId()));
    }

    /**
     * Read by request code 1 as the photo location when the chooser returns no Intent.
     */
    public String cameraImagePath;
    /**
     * Pending web file chooser answer; it receives the chosen Uris, or null when the result was
     * cancelled or had nothing usable.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {
                // uris stays null unless the result is OK with usable data, so a cancel reports
                // null to the page.
                Uri[] uris = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        // If there is not data, then we may have taken a photo
                        if (cameraImagePath != null) {
                            Log.d("AppChooserFragment", cameraImagePath);
                            uris = new Uri[]{Uri.parse(cameraImagePath)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            uris = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                // A viewer rebuilt while the chooser was open has no page waiting for the answer.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(uris);
                }
                filePathCallback = null;
                break;
            }
            case 2: {
                if (data != null) {
                    data.getData();
                }
                break;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Finishes directly instead of stepping back through the web view's history.
        finish();
    }
}
