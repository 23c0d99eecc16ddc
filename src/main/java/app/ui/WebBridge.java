/*
 * Receives JSON messages from page JavaScript, turns each into a WebAdAction and passes it to the
 * ad view's action handler with its scan host and content data. CONTENT_LOAD actions are dropped,
 * and the page always gets false back.
 */
package app.ui;

import android.webkit.JavascriptInterface;

import com.brilanex.app_sdk.data.cms_objects.Enums;
import com.brilanex.app_sdk.data.cms_objects.WebAdAction;
import com.brilanex.app_sdk.views.ViewWebviewIad;

import network.NetworkClient;

/**
 * Provides JavaScript bridge (e.g. `postMessage(...)`) for JS active content in iAd to access and
 * modify / interact with the app.
 */
public final class WebBridge {
    public final ViewWebviewIad webView;
    public WebBridge(ViewWebviewIad adWebView) {
        this.webView = adWebView;
    }

    /**
     * Methods marked JavascriptInterface are called on a WebView background thread, not the UI
     * thread.
     */
    @JavascriptInterface
    public boolean postMessage(String message) {
        // Parse the JSON and create new Object Action from it
        WebAdAction newAction = NetworkClient.getGson().fromJson(message, WebAdAction.class);
        // Handle the actions by the type
        Enums.ActionID actionType = Enums.ActionID.get(newAction.actionType);
        if (actionType == Enums.ActionID.CONTENT_LOAD)
            return false;
        webView.actionHandler.handleAction(webView.scanHost, newAction, webView.contentData);
        return false;
    }
}
