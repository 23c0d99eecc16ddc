// Stand-in for Google Play services Vision (not served by the registry): barcode detection handed on to ZXing.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services Vision's Frame: the image handed to a Detector, built from a
 * Bitmap.
 */
public class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        /**
         * With no bitmap set this gives a frame whose bitmap is null; Play services throws.
         */
        public Frame build() {
            return frame;
        }
    }
}
