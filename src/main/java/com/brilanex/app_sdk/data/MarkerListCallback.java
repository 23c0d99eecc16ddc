/*
 * Turns loaded application data into marker lists for a wrapped callback. Mode 0 gathers the
 * marker object of every AppPlugMarker in every set into one sorted list. Any other mode selects
 * the sets whose first marker is a demo marker with an interactive-ad action set that has an
 * image. Mode 0 passes a null list through when data is missing and forwards the incoming error.
 * The other mode answers missing data with an empty list and a new error, and otherwise returns
 * its filtered list with no error.
 */
package com.brilanex.app_sdk.data;

import com.brilanex.app_sdk.data.cms_objects.ActionSet;
import com.brilanex.app_sdk.data.cms_objects.AppPlugMarker;
import com.brilanex.app_sdk.data.cms_objects.ApplicationData;
import com.brilanex.app_sdk.data.cms_objects.Enums;
import com.brilanex.app_sdk.data.cms_objects.MarkerSet;
import com.brilanex.app_sdk.loggers.Log;

import java.util.ArrayList;
import java.util.Collections;

public final class MarkerListCallback implements ResultCallback {
    public final int mode;
    public final ResultCallback callback;

    public MarkerListCallback(ResultCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result, Throwable error) {
        switch (mode) {
            case 0:
                ApplicationData applicationData = (ApplicationData) result;
                ArrayList appMarkersList = null;

                if (applicationData != null) {
                    // The capacity is the number of sets, which undercounts when a set holds
                    // several markers; the list simply grows.
                    appMarkersList = new ArrayList<>(applicationData.AppMarkersSet.size());
                    for (MarkerSet markerSet : applicationData.AppMarkersSet.values()) {
                        // a set without its marker array adds nothing, as in the default mode
                        if (markerSet.AppPlugMarkers == null) continue;
                        for (AppPlugMarker appPlugMarker : markerSet.AppPlugMarkers) {
                            appMarkersList.add(appPlugMarker.marker);
                        }
                    }
                }

                if (appMarkersList != null) {
                    // Sorting is skipped only when the data was null, so in that case the callback
                    // receives a null list.
                    Collections.sort(appMarkersList, new com.brilanex.app_sdk.utils.OrderComparator(3));
                }

                // The incoming error is forwarded even when a list was built.
                callback.onResult(appMarkersList, error);
                break;

            default:
                ApplicationData applicationData2 = (ApplicationData) result;
                ArrayList appMarkersList2 = new ArrayList();

                if (applicationData2 == null) {
                    callback.onResult(appMarkersList2, new Throwable("applicationData == null"));
                } else {
                    // Collect demo markers whose first action set is an interactive ad with an image
                    for (MarkerSet markerSet2 : applicationData2.AppMarkersSet.values()) {
                        if (markerSet2.AppPlugMarkers != null && markerSet2.AppPlugMarkers.length > 0 && "4323".equals(markerSet2.AppPlugMarkers[0].AppPlugMarkerID)) {
                            Log.d("DataManager", "");
                        }

                        // Only the first marker of each set is examined, so a set whose first
                        // marker is not a demo marker is left out even if a later marker is one.
                        if (markerSet2.AppPlugMarkers != null && markerSet2.AppPlugMarkers.length > 0
                                && "1".equals(markerSet2.AppPlugMarkers[0].IsDemoMarker)) {
                            // Only the first action set by order decides whether the set
                            // qualifies.
                            ActionSet actionSet = markerSet2.AppPlugMarkers[0].getActionSetByOrder(0);

                            // The stored type is an int compared with the enum ordinal, so
                            // reordering Enums.ActionSetType changes which sets match.
                            if ((actionSet != null) && (actionSet.ActionSetType == Enums.ActionSetType.InteractiveAd.ordinal())) {
                                String ActionSetImage = actionSet.ActionSetImage;

                                // An image string of five characters or fewer counts as no image:
                                // "a.png" (5) is rejected, while "ab.png" (6) passes.
                                if (ActionSetImage != null && ActionSetImage.length() > 5) {
                                    appMarkersList2.add(markerSet2);
                                }
                            }
                        }
                    }

                    // The list follows the iteration order of the map's values and is not sorted.
                    callback.onResult(appMarkersList2, null);
                }
                break;
        }
    }
}
