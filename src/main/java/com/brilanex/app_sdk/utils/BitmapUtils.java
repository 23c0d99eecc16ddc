/*
 * A static helper that cannot be instantiated; saveBitmap reports success as a boolean instead of
 * throwing.
 */
package com.brilanex.app_sdk.utils;

import android.graphics.Bitmap;

import com.brilanex.app_sdk.loggers.Log;

import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Saves the bitmap as PNG; false when it is null or the file can't be written. */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; the result is whatever
            // compress reports. The stream is closed even on failure, and a failing close also
            // ends in false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("BitmapUtils", "Can't save " + file, e);
            return false;
        }
    }
}
