/*
 * A host listener given the marker value with its content as JSON.
 */
package com.brilanex.sdk;

import org.json.JSONObject;

/**
 * Receives the content fetched for a detected marker.
 */
public interface BrilanexMarkerContentCallback {
    void onMarkerContent(String markerValue, JSONObject content);
}
