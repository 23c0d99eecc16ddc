/*
 * A mode-switched comparator that always sorts ascending; the caller must pass elements of the
 * type its mode expects.
 */
package com.brilanex.app_sdk.utils;

import com.brilanex.app_sdk.data.cms_objects.ActionSetAction;

import app.settings.SettingsFile;

import java.util.Comparator;

/**
 * The orders the SDK sorts by: 2 = actions by their order in the set, 3 = CMS markers by their
 * text, 5 = settings files by their score against the device.
 */
public final class OrderComparator implements Comparator<Object> {
    private final int mode;

    public OrderComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (mode) {
            case 2:
                // Integer.compare avoids the overflow a subtraction could give for far-apart
                // orders.
                return Integer.compare(((ActionSetAction) a).ActionOrder, ((ActionSetAction) b).ActionOrder);
            case 3:
                // String.valueOf turns null into the text null, so a null entry sorts as that
                // word.
                return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
            default:
                // Every mode other than 2 and 3, not only 5, lands here, and elements that are not
                // SettingsFile throw ClassCastException.
                return Integer.compare(((SettingsFile) a).score, ((SettingsFile) b).score);
        }
    }
}
