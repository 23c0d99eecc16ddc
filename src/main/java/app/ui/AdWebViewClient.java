/*
 * Routes the ad web view's traffic. Requests for the content marker endpoint are answered from the
 * JSON already held in the view's contentData. Link clicks are split three ways: track links go to
 * an app intent, web links go to the view's own openUrl, and any other scheme goes to a system
 * VIEW intent. Pages with certificate errors are refused, and page start and finish need no work.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.views.ViewWebviewIad;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.entity.ContentType;

/**
 * WebViewClient of the ad web view: serves the cached marker content and routes URL loads.
 */
public final class AdWebViewClient extends WebViewClient {
    public final ViewWebviewIad adWebView;

    public AdWebViewClient(ViewWebviewIad adWebView) {
        super();
        this.adWebView = adWebView;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse interceptedPage;
        // Both conditions must hold to serve the page locally: the URL contains the marker path
        // and pageJson is present. Otherwise the default handling applies and the request goes to
        // the network.
        if (!url.contains("rest/api/v1/content/marker") || adWebView.contentData.pageJson == null) {
            interceptedPage = super.shouldInterceptRequest(view, url);
        } else {
            InputStream stream = new ByteArrayInputStream(adWebView.contentData.pageJson.getBytes(StandardCharsets.UTF_8));
            // The charset named here matches the UTF-8 bytes the stream was built from.
            interceptedPage = new WebResourceResponse(ContentType.APPLICATION_JSON.getMimeType(), "UTF-8", stream);
        }
        return interceptedPage;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Do not load pages with SSL certificate errors
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.toLowerCase().startsWith("intent://tracks:")) {
            int end = url.indexOf("#");
            if (end < 0) {
                end = url.length();
            }
            String newUrl = "soundcloud://tracks:" + url.substring(16, end);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                adWebView.openUrl("https://play.google.com/store/apps/details?id=com.soundcloud.android&hl=en&gl=US");
            }
            return true;
        }
        if (url.toLowerCase().startsWith("http")) {
            adWebView.openUrl(url);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                Log.e(adWebView.logTag,"Failed loading url");
            }
            return true;
        }
        // Of web links, only Brilanex action URLs are kept from loading in the web view
        return url.toLowerCase().startsWith("http://action.brilanex/");
    }
}
