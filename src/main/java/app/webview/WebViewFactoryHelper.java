/*
 * Reaches into WebView internals. One method calls the hidden static
 * WebViewFactory.getLoadedPackageInfo through reflection to get the loaded WebView package. The
 * other wraps a WebView's provider from the support-library glue factory in a
 * WebViewProviderAdapter.
 */
package app.webview;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import androidx.webkit.internal.WebViewGlueCommunicator;
import androidx.webkit.internal.WebViewProviderAdapter;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public abstract class WebViewFactoryHelper {

  public static PackageInfo loadWebViewPackageInfo()
      throws ClassNotFoundException, IllegalAccessException, InvocationTargetException,
          NoSuchMethodException {
    Class<?> webViewFactory = Class.forName("android.webkit.WebViewFactory");
    Method getLoadedPackageInfo = webViewFactory.getMethod("getLoadedPackageInfo");
    // invoke gets a null receiver because the method is static. Reflection failures reach the
    // caller as the declared checked exceptions.
    return (PackageInfo) getLoadedPackageInfo.invoke(null);
  }

  public static WebViewProviderAdapter createProvider(WebView webview) {
    // Each call asks the factory for a new provider and wraps it in a new adapter.
    WebViewProviderBoundaryInterface webViewProvider = WebViewGlueCommunicator.getFactory().createWebView(webview);
    return new WebViewProviderAdapter(webViewProvider);
  }

  public static final int defaultFlags;

  static {
    defaultFlags = 0;
    Uri.parse("*");
    Uri.parse("");
  }
}
