/*
 * A host listener for load success and for a denied permission.
 */
package com.brilanex.sdk;

/**
 * Told when the SDK's application data has loaded and when a permission an action needs was
 * denied.
 */
public interface BrilanexInitCallback {
    void onBrilanexAppLoadSuccess();

    void permissionError(String permission, String markerValue);
}
