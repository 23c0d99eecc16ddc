/*
 * Carries a single web ad page request: the marker and its code, load timing and a replay flag as
 * input, and the parsed page with its raw JSON once the fetch is done.
 */
package com.brilanex.app_sdk.data;

import com.brilanex.app_sdk.data.cms_objects.WebAdPage;

import marker.MarkerData;
import marker.MarkerGrid;

/**
 * Container for data related to a web ad page fetching operation.
 */
public final class WebAdRequest {

    public boolean isReplay = false;
    public MarkerGrid marker;
    public MarkerData loadTiming;

    public String markerValue;

    /**
     * The code is computed from the marker once and then cached, so a marker set later does not
     * change the value. The value stays null while there is no marker.
     */
    public String getMarkerValue() {
        if (markerValue == null && marker != null)
            markerValue = marker.toCode();
        return markerValue;
    }

    public WebAdPage page;
    public String pageJson;

}
