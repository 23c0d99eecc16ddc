/*
 * Shows a web page in a WebView and intercepts special URLs. onCreate rejects a missing or too
 * short "url" extra, configures the WebView with JavaScript and DOM storage on, then passes the
 * URL to handleUrl. handleUrl checks markers in a fixed order. A URL may close the screen, open
 * the scanner, open externally, or run an encoded action. Otherwise it loads in place, optionally
 * hiding the back button.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brilanex.app_sdk.data.cms_objects.WebAdAction;
import com.brilanex.app_sdk.data.plugins.ActionSetActionHandler;
import com.brilanex.app_sdk.loggers.Log;
import com.valvotro.brilanex.BrilanexScannerActivity;

import network.NetworkClient;
import web.AppWebViewClient;

/**
 * Shows the web page given by the "url" intent extra.
 */
public class WebViewActivity extends AppActivity
{
    /**
     * Runs the actions decoded from action links in handleUrl.
     */
    public final ActionSetActionHandler actionHandler = new ActionSetActionHandler();
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final String url = getIntent().getStringExtra("url");
        // Anything under five characters counts as no URL and closes the screen before a layout is
        // set.
        if (url == null || url.length() < 5)
        {
            finish();
            return;
        }

        setContentView(R.layout.activity_web_view);

        backButton = findViewById(R.id.web_back_button);
        backButton.setOnClickListener(new ToolbarClickListener(this, 0));
        WebView webView = findViewById(R.id.web_view);
        this.webView = webView;

        if (webView != null)
        {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new AppWebViewClient(this, 1));
            webView.setWebChromeClient(new EmptyWebChromeClient());

            WebSettings settings = webView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);

            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccess(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
        }

        handleUrl(url);
    }

    @Override
    public final void onBackPressed()
    {
        try
        {
            finish();
        }
        catch (Exception e)
        {
            Log.e(TAG, "onBackPressed() error", e);
        }
    }

    /**
     * Base64 flag value 0, the default decoding.
     */
    public static final int NO_FLAGS = 0;

    public View backButton;

    public final void handleUrl(String url)
    {
        // The first two markers and the action prefix are matched case-insensitively; "*_blank*"
        // and "*hide-back*" are matched as written.
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.contains("back-to-iad.com"))
        {
            finish();
            return;
        }

        if (lowerUrl.contains("back-to-camera.com"))
        {
            // The scanner is started on top; this activity is not finished.
            final Intent camIntent = new Intent(getActivity(), BrilanexScannerActivity.class);
            getActivity().startActivity(camIntent);
            return;
        }

        // Checked before the action and hide-back branches, so a URL containing "*_blank*" opens
        // externally with any later markers still in it.
        if (url.contains("*_blank*"))
        {
            url = url.replace("*_blank*", "");
            DialogFactory.getInstance().openExternalLink(url, getActivity());
            return;
        }

        // Action links carry a Base64-encoded JSON action
        if (lowerUrl.startsWith("http://action.vendor.example/"))
        {
            try
            {
                url = url.replace("http://action.vendor.example/", "");
                // The text after the prefix is Base64; decoding it gives UTF-8 JSON parsed into a
                // WebAdAction. Bad Base64 or JSON is only logged, and the URL is never loaded.
                final String jsonStr = new String(Base64.decode(url, NO_FLAGS), "UTF-8");
                Log.d(TAG, "jsonStr: " + jsonStr);

                try
                {
                    WebAdAction action = NetworkClient.getGson().fromJson(jsonStr, WebAdAction.class);
                    actionHandler.handleAction(getActivity(), action, null);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "", e);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "", e);
            }
            return;
        }

        if (url.contains("*hide-back*"))
        {
            // The marker is removed before loading, so the page never receives it.
            backButton.setVisibility(View.INVISIBLE);
            url = url.replace("*hide-back*", "");
        }

        webView.loadUrl(url);
    }
}
