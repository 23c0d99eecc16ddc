// Stand-in for Google Play services Vision (not served by the registry): barcode detection handed on to ZXing.
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Google Play services Vision's Detector (not served by the registries): a detector
 * finds items of type T in a Frame. BarcodeDetector is the one kind the app uses.
 */
public abstract class Detector<T> {
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        // Always true here; Play services may answer false.
        return true;
    }

    public void release() {
    }
}
