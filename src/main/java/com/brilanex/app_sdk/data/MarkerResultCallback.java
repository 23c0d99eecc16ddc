/*
 * Routes a result to one of three follow-ups chosen by mode, with value and owner meaning
 * different things in each mode. Mode 0 finds, ignoring case, the AppPlugMarker in the delivered
 * set whose id equals value, and hands it (or null) to the owner callback. Mode 1 reloads the
 * ScannerPreferences color matrices and settings once a file name arrives, then forwards that
 * name. Any other mode adds a list of preloaded buttons to an ArrayAdapter and hides the owning
 * activity's progress dialog.
 */
package com.brilanex.app_sdk.data;

import android.widget.ArrayAdapter;

import com.brilanex.app_sdk.activities.AppActivity;
import com.brilanex.app_sdk.data.cms_objects.AppPlugMarker;
import com.brilanex.app_sdk.data.cms_objects.MarkerSet;
import com.brilanex.app_sdk.loggers.Log;

import java.util.ArrayList;

public final class MarkerResultCallback implements ResultCallback {
    public final int mode;
    public final Object value;
    public final Object owner;

    public MarkerResultCallback(int mode, Object value, Object owner) {
        this.mode = mode;
        this.value = value;
        this.owner = owner;
    }

    @Override
    public final void onResult(Object result, Throwable error) {
        switch (mode) {
            case 0:
                MarkerSet markerSet = (MarkerSet) result;
                AppPlugMarker appPlugMarker = null;

                if (markerSet.AppPlugMarkers != null) {
                    for (int i = 0; i < markerSet.AppPlugMarkers.length; i++) {
                        String appPlugMarkerId = markerSet.AppPlugMarkers[i].AppPlugMarkerID;
                        // The first case-insensitive match wins; later markers with the same id
                        // are not considered.
                        if (appPlugMarkerId != null && appPlugMarkerId.equalsIgnoreCase((String) this.value)) {
                            appPlugMarker = markerSet.AppPlugMarkers[i];
                            break;
                        }
                    }
                }

                if (appPlugMarker == null) {
                    Log.e("DataManager", "getAppPlugMarker error: appPlugMarker == null");
                }

                ((ResultCallback) this.owner).onResult(appPlugMarker, null);
                break;

            case 1:
                String appliedFileName = (String) result;
                // Reloading happens only when a file name came back, so a null result leaves the
                // settings as they were, though the owner callback is still told.
                if (appliedFileName != null) {
                    final ScannerPreferences appSettings = (ScannerPreferences) this.value;
                    appSettings.colorMatrixContainer.load();
                    appSettings.loadSettings();
                }

                ResultCallback resultCallback = (ResultCallback) this.owner;
                // In this mode the owner may be null, and the reload still happens without anyone
                // being notified.
                if (resultCallback != null) {
                    resultCallback.onResult(appliedFileName, error);
                }
                break;

            default:
                ArrayList preloadedButtons = (ArrayList) result;
                // A null list leaves the adapter unchanged, but the progress dialog is still
                // hidden.
                if (preloadedButtons != null) {
                    ((ArrayAdapter) this.value).addAll(preloadedButtons);
                }

                ((AppActivity) this.owner).getProgressDialog().hide();
                break;
        }
    }
}
