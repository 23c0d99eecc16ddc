/*
 * Receives the start, completion and failure events for the background image loads that
 * InteractiveAdPlugin starts.
 */
package com.brilanex.app_sdk.data.plugins;

import android.graphics.Bitmap;


public final class ImageLoadCallback implements imageload.ImageLoadCallback {
	@Override
	public final void onLoadStarted() {
		throw null;
	}

	@Override
	public final void onLoadComplete(Bitmap paramBitmap) {
		throw null;
	}

	@Override
	public final void onLoadFailed() {
		throw null;
	}
}
