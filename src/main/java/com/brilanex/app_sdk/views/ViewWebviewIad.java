/*
 * A WebView that, when given a viewer URL, enables scripts and storage, installs AdWebViewClient
 * and a WebBridge named Android, and then loads the page. The page's requests and actions go
 * through those two objects, which reach back to this view for contentData, the action handler and
 * the ScanHost. Links open in the SDK's browser activity.
 */
package com.brilanex.app_sdk.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.brilanex.app_sdk.activities.ScanHost;
import com.brilanex.app_sdk.activities.WebViewActivity;
import com.brilanex.app_sdk.data.WebAdRequest;
import com.brilanex.app_sdk.data.plugins.ActionSetActionHandler;

import app.ui.AdWebViewClient;
import app.ui.WebBridge;

/**
 * Shows a marker's content in the content viewer: the viewer page asks for the content, which is
 * answered from the request already fetched, and its actions come back through the JS bridge.
 */
public class ViewWebviewIad extends WebView {
    public final String logTag = ViewWebviewIad.class.getSimpleName();
    public final ActionSetActionHandler actionHandler = new ActionSetActionHandler();
    public WebAdRequest contentData;
    public ScanHost scanHost;

    public ViewWebviewIad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivityInterface(ScanHost host) {
        scanHost = host;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void loadViewerUrl(String url) {
        // Scripts, the client and the bridge are all set before loadUrl, because a JavaScript
        // interface is only seen by pages loaded after it is added.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new AdWebViewClient(this));
        // Page scripts reach the bridge through the global name Android.
        addJavascriptInterface(new WebBridge(this), "Android");
        loadUrl(url);
    }

    /** Opens a link of the content in the SDK's browser screen. */
    public void openUrl(String url) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }
}
