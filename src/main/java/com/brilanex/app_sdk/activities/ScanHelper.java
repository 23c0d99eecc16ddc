package com.brilanex.app_sdk.activities;

import android.graphics.Bitmap;

import com.brilanex.app_sdk.loggers.Log;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ScanHelper implements BitmapProcessor {
	/**
	 * Holds a FileScanActivity or a listener list, depending on the constructor; calling the other
	 * type's method throws ClassCastException.
	 */
	public final Object target ;

	public ScanHelper(FileScanActivity imageLoad) {
		this.target = imageLoad;
	}


	public void notifyListeners(DialogFactory listener) {
		CopyOnWriteArrayList<WeakReference<ActivityHelperHolder>> zombieListeners = new CopyOnWriteArrayList<>();

		CopyOnWriteArrayList<WeakReference<ActivityHelperHolder>> listeners = (CopyOnWriteArrayList<WeakReference<ActivityHelperHolder>>) target;

		// Cleared references are removed after the loop, and one listener's exception does not
		// stop the rest.
		for (WeakReference<ActivityHelperHolder> listenerRef : listeners) {
			try {
				ActivityHelperHolder l = listenerRef.get();
				if (l != null ) {
					listener.onForegroundChange(l);
				} else {
					zombieListeners.add(listenerRef);
				}
			} catch (Exception e) {
				Log.e("com.brilanex.app_sdk.activities.J", "Listener threw exception!", e);
			}
		}

		listeners.removeAll(zombieListeners);
	}


	public ScanHelper() {
		this.target = new CopyOnWriteArrayList<WeakReference<ActivityHelperHolder>>();
	}

	/** As the image loader's pre-processor: the decoded image cropped to the preview size. */
	@Override
	public Bitmap process(Bitmap bitmap) {
		return cropToFit(bitmap);
	}

	public Bitmap cropToFit(Bitmap bitmap) {

		FileScanActivity imageLoad = (FileScanActivity) this.target;

		int mWidth = imageLoad.mPreviewWidth;
		int mHeight = imageLoad.mPreviewHeight;

		// Smaller bitmaps give null; larger ones are center-cropped, e.g. 1000x800 to 640x480
		// starts at 180,160.
		if (bitmap.getWidth() < mWidth || bitmap.getHeight() < mHeight) {
			return null;
		}

		if (bitmap.getWidth() > mWidth || bitmap.getHeight() > mHeight) {

			int x = (bitmap.getWidth() - mWidth) / 2;
			int y = (bitmap.getHeight() - mHeight) / 2;

			Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, x, y, mWidth, mHeight);
			// The input is recycled, so callers may use only the returned bitmap.
			bitmap.recycle();
			bitmap = tmpBitmap;
		}

		return bitmap;
	}
}
