/*
 * Narrows ImageLoadingListener. Its four methods are defaulted to forward to shorter callbacks
 * without the URI, view or failure reason. That leaves onLoadComplete as the only abstract method,
 * so an implementation can be a lambda. The start, failure and cancel callbacks do nothing unless
 * overridden.
 */
package imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The image loader's listener with only what the SDK's callers handle: start, the decoded bitmap,
 * failure and cancelling.
 */
public interface ImageLoadCallback extends ImageLoadingListener {
    default void onLoadStarted() {
    }

    void onLoadComplete(Bitmap bitmap);

    default void onLoadFailed() {
    }

    default void onLoadCancelled() {
    }

    @Override
    default void onLoadingStarted(String imageUri, View view) {
        onLoadStarted();
    }

    @Override
    default void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onLoadFailed();
    }

    @Override
    default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onLoadComplete(loadedImage);
    }

    @Override
    default void onLoadingCancelled(String imageUri, View view) {
        onLoadCancelled();
    }
}
