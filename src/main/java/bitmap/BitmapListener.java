/*
 * A single-method callback that receives a bitmap, which may be null.
 */
package bitmap;

import android.graphics.Bitmap;

/**
 * Receives a bitmap when it is ready, or null.
 */
public interface BitmapListener {
    void onBitmap(Bitmap bitmap);
}
