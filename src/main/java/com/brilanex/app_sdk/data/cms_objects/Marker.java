/*
 * A serializable pair whose text joins the id and the name with a comma; a null field prints as
 * null, as in null,Poster.
 */
package com.brilanex.app_sdk.data.cms_objects;

import java.io.Serializable;

/**
 * A marker as the CMS lists it; its text, "id,name", is what the test-mode picker stores.
 */
public class Marker implements Serializable {
    private static final long serialVersionUID = 1L;

    public String MarkerID;
    public String MarkerName;

    @Override
    public String toString() {
        return MarkerID + "," + MarkerName;
    }
}
