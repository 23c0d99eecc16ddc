/*
 * Intercepts every navigation in the WebView and forwards the URL string to the owning
 * WebViewActivity.
 */
package web;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilanex.app_sdk.activities.WebViewActivity;

/**
 * Hands each page the browser screen would open to that screen, which decides what the link does
 * (mode 1, the only one used).
 */
public final class AppWebViewClient extends WebViewClient {
    public final Activity activity;
    public final int mode;

    public AppWebViewClient(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * activity must be a WebViewActivity, or the cast fails on the first link.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        ((WebViewActivity) activity).handleUrl(request.getUrl().toString());
        // Returning true tells the WebView not to load the URL itself, so pages open only through
        // handleUrl.
        return true;
    }
}
