/*
 * Adapts a result callback to three marker jobs. The constructor that ran fixes the mode, and the
 * untyped payload, key and callback fields mean different things in each mode. Mode 0 looks up a
 * marker id in application data; when the id is absent, it hands itself to a DataTask on a new
 * thread, which fetches the marker through the DataManager payload. Mode 1 ignores the result and
 * passes the action's parameter values to the handler's Phone method. Mode 2 swaps the stored
 * AppPlugMarker into the delivered set at the matching id.
 */
package com.brilanex.app_sdk.data;

import com.brilanex.app_sdk.activities.ScanHost;
import com.brilanex.app_sdk.data.cms_objects.ActionSetAction;
import com.brilanex.app_sdk.data.cms_objects.AppPlugMarker;
import com.brilanex.app_sdk.data.cms_objects.ApplicationData;
import com.brilanex.app_sdk.data.cms_objects.MarkerSet;
import com.brilanex.app_sdk.data.plugins.ActionSetActionHandler;
import com.brilanex.app_sdk.loggers.Log;

import java.io.Serializable;
import java.util.Map;

public final class MarkerCallback implements ResultCallback {
    public final int mode;
    public final Serializable payload;
    public final Object key;
    public final Object callback;

    /**
     * The payload must stay the DataManager because DataTask's default branch casts it back to
     * one.
     */
    public MarkerCallback(ResultCallback callback, DataManager dataManager, String markerId) {
        mode = 0;
        this.payload = dataManager;
        this.key = markerId;
        this.callback = callback;
    }

    public MarkerCallback(String appPlugId, AppPlugMarker value, ResultCallback callback) {
        mode = 2;
        this.key = appPlugId;
        this.payload = value;
        this.callback = callback;
    }

    public MarkerCallback(ActionSetActionHandler actionSetActionHandler, ScanHost scanHost, ActionSetAction action) {
        mode = 1;
        this.payload = actionSetActionHandler;
        this.key = scanHost;
        this.callback = action;
    }

    @Override
    public final void onResult(Object result, Throwable error) {
        switch (mode) {
            case 0: {
                ApplicationData applicationData = (ApplicationData) result;
                // Null application data and an unknown id both end in the server fetch.
                MarkerSet markerSet = applicationData != null ? applicationData.AppMarkersSet.get((String) this.key) : null;
                if (markerSet == null) {
                    // Marker is not in the cached data; fetch it from the server
                    new Thread(new DataTask(this, 3)).start();
                } else {
                    ((ResultCallback) callback).onResult(markerSet, error);
                }
                return;
            }
            case 1: {
                final Map<String, Object> paramValues = ((ActionSetAction) callback).paramsValues;
                final ActionSetActionHandler actionSetActionHandler = (ActionSetActionHandler) payload;
                ScanHost scanHost = (ScanHost) this.key;
                actionSetActionHandler.Phone(scanHost, paramValues);
                return;
            }
            default: {
                // The result is assumed to be a non-null MarkerSet, and the incoming error is not
                // consulted.
                MarkerSet markerSet = (MarkerSet) result;
                AppPlugMarker appPlugMarker = null;
                if (markerSet.AppPlugMarkers != null) {
                    for (int i = 0; i < markerSet.AppPlugMarkers.length; i++) {
                        String appPlugMarkerId = markerSet.AppPlugMarkers[i].AppPlugMarkerID;
                        // Ids are compared without regard to case, and only the first match is
                        // replaced; if ids "A1" and "a1" both appear, key "a1" swaps only the
                        // earlier one.
                        if (appPlugMarkerId != null && appPlugMarkerId.equalsIgnoreCase((String) this.key)) {
                            appPlugMarker = (AppPlugMarker) this.payload;
                            // The replacement is made in place, so the caller's own set is
                            // modified.
                            markerSet.AppPlugMarkers[i] = appPlugMarker;
                            break;
                        }
                    }
                }
                if (appPlugMarker == null) {
                    Log.e("DataManager", "replaceAppPlugMarker error: appPlugMarker == null");
                }
                ((ResultCallback) callback).onResult(appPlugMarker, null);
                return;
            }
        }
    }
}
