/*
 * A host listener with one method for each detection.
 */
package com.brilanex.sdk;

/**
 * Receives what the scanner detects: the code type or source, its data, and an error text when
 * the detection failed.
 */
public interface BrilanexScannerCallback {
    void onMarkerDetect(String type, String data, String error);
}
