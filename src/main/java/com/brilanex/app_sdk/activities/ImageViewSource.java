/*
 * Adds to ScanHost a getter for the ImageView its implementer owns.
 */
package com.brilanex.app_sdk.activities;

import android.widget.ImageView;

public interface ImageViewSource extends ScanHost {

  ImageView getImageView();
}
