/*
 * A frame whose size the caller sets to the analyzed area; the focus indicator views are held for
 * others to fill in.
 */
package com.brilanex.app_sdk.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Marks the part of the preview that the analyzer reads, with the views of a focus indicator while
 * one shows.
 */
public class CropMarkerView extends FrameLayout {
    public View focusIndicator;
    public View focusIndicatorFrame;

    public CropMarkerView(Context context) {
        super(context);
    }

    /** Sizes the marked area to the analyzed width and height. */
    public void setCropArea(int width, int height) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // Before the view has layout params, for example before it is added to a parent, the call
        // does nothing.
        if (params != null) {
            params.width = width;
            params.height = height;
            // Setting the params again is what makes the new size take effect in the next layout.
            setLayoutParams(params);
        }
    }
}
