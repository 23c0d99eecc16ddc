/*
 * A serializable holder; AppPlugMarkers stays null until set.
 */
package com.brilanex.app_sdk.data.cms_objects;

import java.io.Serializable;

/**
 * The CMS entries of one marker number.
 */
public class MarkerSet implements Serializable {
    private static final long serialVersionUID = 1L;

    public AppPlugMarker[] AppPlugMarkers;
}
