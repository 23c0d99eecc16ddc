/*
 * A serializable holder with lookups over its action sets by order or by id, and a copy that takes
 * another entry's fields.
 */
package com.brilanex.app_sdk.data.cms_objects;

import java.io.Serializable;

/**
 * A marker's CMS entry: its ids and name, whether it is a demo marker ("1"), its action sets and
 * the raw JSON it was read from.
 */
public class AppPlugMarker implements Serializable {
    private static final long serialVersionUID = 1L;

    public String RawData;
    public String MarkerID;
    public String AppPlugMarkerID;
    public String MarkerName;
    public String IsDemoMarker;
    public Marker marker;
    public ActionSet[] ActionSets;

    public AppPlugMarker() {
    }

    public boolean isBrilanexMeMarker() {
        // A null or any other value counts as not a demo marker.
        return "1".equals(IsDemoMarker);
    }

    /** The action set with the given order, or null. */
    public ActionSet getActionSetByOrder(int order) {
        if (ActionSets != null) {
            for (ActionSet set : ActionSets) {
                // Returns the first match, so when two sets share an order the later one is never
                // found; a null array gives null.
                if (set.ActionSetOrder == order) return set;
            }
        }
        return null;
    }

    public ActionSet getActionSetByID(String id) {
        // A null id or a null array gives null rather than throwing.
        if (ActionSets != null && id != null) {
            for (ActionSet set : ActionSets) {
                if (id.equals(set.ActionSetID)) return set;
            }
        }
        return null;
    }

    /**
     * A shallow copy: marker and the ActionSets array are shared with other, and a null other
     * throws.
     */
    public void copy(AppPlugMarker other) {
        RawData = other.RawData;
        MarkerID = other.MarkerID;
        AppPlugMarkerID = other.AppPlugMarkerID;
        MarkerName = other.MarkerName;
        IsDemoMarker = other.IsDemoMarker;
        marker = other.marker;
        ActionSets = other.ActionSets;
    }
}
