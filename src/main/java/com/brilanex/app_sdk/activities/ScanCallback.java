/*
 * Scans an image file picked by the user and paints the marker result. onFileSelected records the
 * file and whether it is processed, then starts an uncached image load whose pre-processor crops
 * the image to the preview size. onLoadComplete copies the pixels into direct buffers kept on the
 * activity, runs native analysis, and applies the marker grid colors to the activity's container.
 * The processed flag decides which native analysis runs.
 */
package com.brilanex.app_sdk.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.brilanex.analyzer.JniConnector;
import com.brilanex.analyzer.MarkerInfo$InputArrayType;
import com.brilanex.app_sdk.data.ScannerPreferences;

import app.ui.FileSelectionListener;
import imageload.ImageLoadCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import marker.MarkerGrid;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ScanCallback implements FileSelectionListener, ImageLoadCallback {
    public final boolean processed;
    public final FileScanActivity activity;

    public ScanCallback(FileScanActivity activity, boolean processed) {
        this.activity = activity;
        this.processed = processed;
    }

    @Override
    public void onLoadFailed() {
        this.activity.mFileNameTextView.setText("Error: failed read image");
    }

    @Override
    public void onDirectoryDenied(File file) {
        this.activity.mFileNameTextView.setText("Error: failed to read file");
    }

    @Override
    public void onFileSelected(File file) {
        FileScanActivity activity = this.activity;
        ScannerPreferences preferences = activity.mSettingsHelper;
        String absolutePath = file.getAbsolutePath();
        // Stores the path and the flag under fixed keys in the Persistent_preferences file; mode 0
        // is MODE_PRIVATE.
        SharedPreferences.Editor edit = preferences.context.getSharedPreferences("Persistent_preferences", 0).edit();
        edit.putString("last_scanned_image", absolutePath);
        boolean processed = this.processed;
        edit.putBoolean("last_scanned_image_processed", processed);
        edit.apply();
        activity.mFileNameTextView.setText(file.getName());
        ScanHelper helper = new ScanHelper(activity);
        // Both caches are off so each scan decodes the file again, and ScanHelper crops the
        // decoded bitmap before it reaches onLoadComplete.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .cacheOnDisk(false).cacheInMemory(false).resetViewBeforeLoading(false).preProcessor(helper);
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        if (bitmapConfig == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }
        optionsBuilder.bitmapConfig(bitmapConfig).considerExifParams(true);
        DisplayImageOptions options = optionsBuilder.build();
        ImageLoader loader = ImageLoader.getInstance();
        String uri = Uri.fromFile(file).toString();
        ScanCallback callback = new ScanCallback(activity, processed);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The loader decodes toward the screen size with CROP scaling; the exact crop to the
        // preview size happens later in ScanHelper.
        loader.displayImage(uri, new NonViewAware(uri, new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels), ViewScaleType.CROP), options, callback);
    }

    @Override
    public void onLoadComplete(Bitmap bitmap) {
        FileScanActivity activity = this.activity;
        if (bitmap == null) {
            activity.mFileNameTextView.setText("Error: wrong image size or orientation.\nPlease make sure that Width>=" + activity.mPreviewWidth + " and Height>=" + activity.mPreviewHeight);
            return;
        }
        activity.mImageView.setImageBitmap(bitmap);
        int width = activity.mPreviewWidth;
        int height = activity.mPreviewHeight;
        // ARGB_8888 uses 4 bytes per pixel, so a 640x480 preview needs 1,228,800 bytes. Existing
        // buffers are reused when large enough and are otherwise replaced by direct buffers. clear
        // resets the position to 0 so each copy writes from the start.
        int i = width * height * 4;
        Buffer buffer = activity.mFrameBuffer;
        if (buffer == null || buffer.capacity() < i) {
            activity.mFrameBuffer = ByteBuffer.allocateDirect(i);
        }
        ((Buffer) activity.mFrameBuffer).clear();
        bitmap.copyPixelsToBuffer(activity.mFrameBuffer);
        Buffer buffer2 = activity.mResultBuffer;
        if (buffer2 == null || buffer2.capacity() < i) {
            activity.mResultBuffer = ByteBuffer.allocateDirect(i);
        }
        ((Buffer) activity.mResultBuffer).clear();
        // The result buffer starts with the same pixels as the frame buffer before both go to
        // native analysis.
        bitmap.copyPixelsToBuffer(activity.mResultBuffer);
        // This array has 33 slots; it is passed to native analysis and then read by MarkerGrid in
        // the Full4CVPs32bytes layout.
        int[] results = new int[32 + 1];
        if (this.processed) {
            JniConnector.getInstance().analyzeProcessedImage(activity.mFrameBuffer, activity.mResultBuffer, results, activity.mPreviewWidth, activity.mPreviewHeight);
        } else {
            JniConnector.getInstance().analyzeImage(activity.mFrameBuffer, activity.mResultBuffer, results, activity.mPreviewWidth, activity.mPreviewHeight);
        }
        new MarkerGrid(results, MarkerInfo$InputArrayType.Full4CVPs32bytes).applyColors(activity.mContainer);
    }

    @Override
    public void onLoadCancelled() {
    }
}
