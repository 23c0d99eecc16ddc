// Stand-in for Google Play services Vision (not served by the registry): barcode detection handed on to ZXing.
package com.google.android.gms.vision.barcode;

/**
 * Stand-in for Google Play services Vision's Barcode: one decoded code. The format constants are
 * bit flags that can be combined for BarcodeDetector.Builder.setBarcodeFormats; valueFormat holds
 * the flag of the decoded code's format and displayValue its text.
 */
public class Barcode {
    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 8;
    public static final int DATA_MATRIX = 16;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_A = 512;
    public static final int UPC_E = 1024;
    public static final int PDF417 = 2048;
    public static final int AZTEC = 4096;

    public String displayValue;
    /**
     * Holds the format flag here; in Play services valueFormat is the content type, and format
     * holds the format.
     */
    public int valueFormat;

    public Barcode(String displayValue, int valueFormat) {
        this.displayValue = displayValue;
        this.valueFormat = valueFormat;
    }
}
