/*
 * A serializable holder whose AppMarkersSet starts as an empty map keyed by marker number as text,
 * so it is not null unless reassigned.
 */
package com.brilanex.app_sdk.data.cms_objects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An application's CMS data: its marker sets by marker number, and the JSON they came from.
 */
public class ApplicationData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String RawData;
    public HashMap<String, MarkerSet> AppMarkersSet = new HashMap<>();
}
