package com.brilanex.app_sdk.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.brilanex.analyzer.JniConnector;
import com.brilanex.analyzer.MarkerInfo$InputArrayType;
import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.data.ScannerPreferences;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import marker.MarkerGrid;
import prefs.PreferenceUtils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Screen that reopens the last scanned image file, decodes it at screen size and hands the bitmap
 * to ScanCallback for processing.
 */
public class FileScanActivity extends AppActivity {
    public final ScannerPreferences mSettingsHelper = ScannerPreferences.getInstance();

    public ByteBuffer mFrameBuffer = null;
    public ByteBuffer mResultBuffer = null;
    public int mPreviewWidth;
    public int mPreviewHeight;
    public ImageView mImageView;
    public TextView mFileNameTextView;
    public ViewGroup mContainer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        findViewById(R.id.testLayout_back).setOnClickListener(new FileScanClickListener(this, 0));
        findViewById(R.id.testLayout_load_file).setOnClickListener(new FileScanClickListener(this, 1));
        mFileNameTextView = findViewById(R.id.testLayout_imageFileName);
        mImageView = findViewById(R.id.testLayout_imageView);
        mContainer = findViewById(R.id.colorMatrixLayout_colorsContainer);
        {
            // Resets the file name, image and color swatches first, so the screen starts empty
            // when there is no last file or it no longer exists.
            mFileNameTextView.setText("");
            mImageView.setImageDrawable(null);

            // A zero-filled array of 33 values is applied to reset the swatch views before any
            // scan result exists.
            MarkerGrid mColorArray = new MarkerGrid(new int[33], MarkerInfo$InputArrayType.Full4CVPs32bytes);
            mColorArray.applyColors(mContainer);
        }

        String imageFileName = mSettingsHelper.context.getSharedPreferences("Persistent_preferences", 0)
                .getString("last_scanned_image", null);
        // Both a missing key (null) and an empty path skip the reload. A stored path to a deleted
        // file is skipped by the exists() check.
        if ((imageFileName != null) && (imageFileName.length() > 0)) {
            File imageFile = new File(imageFileName);
            if (imageFile.exists()) {
                // This flag is passed on to ScanCallback as its save-on-file setting. It defaults
                // to false when it was never written.
                boolean saveResultOnFile = mSettingsHelper.context.getSharedPreferences("Persistent_preferences", 0)
                        .getBoolean("last_scanned_image_processed", false);
                mFileNameTextView.setText(imageFile.getName());
                loadAndProcess(imageFile, saveResultOnFile);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Settings are re-read on every resume, so values edited in the settings screen apply on
        // return.
        loadSettings();
    }

    /**
     * Reads the preview size, marker size and per-channel color thresholds, and pushes them to the
     * native analyzer.
     */
    private void loadSettings() {
        mPreviewWidth = mSettingsHelper.getRequestWidth();
        mPreviewHeight = mSettingsHelper.getRequestHeight();

        // load basic settings
        final int markerSize = mSettingsHelper.getIntSetting(4, "Prob_Size");

        SharedPreferences darkPrefs = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0);
        // Thresholds are stored as strings. Float.valueOf throws NumberFormatException if a stored
        // value is not numeric.
        float darkRed = PreferenceUtils.readFloat(darkPrefs, "Dark_Thresholds_Red", "0.05");
        float darkGreen = Float.valueOf(darkPrefs.getString("Dark_Thresholds_Green", "0.05"));
        float darkBlue = Float.valueOf(darkPrefs.getString("Dark_Thresholds_Blue", "0.05"));

        SharedPreferences brightPrefs = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0);
        float brightRed = PreferenceUtils.readFloat(brightPrefs, "Bright_Thresholds_Red", "1.4");
        float brightGreen = Float.valueOf(brightPrefs.getString("Bright_Thresholds_Green", "1.4"));
        float brightBlue = Float.valueOf(brightPrefs.getString("Bright_Thresholds_Blue", "1.4"));

        SharedPreferences minRangePrefs = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0);
        float minRangeRed = PreferenceUtils.readFloat(minRangePrefs, "Color_Optimization_Min_Range_Red", "0.5");
        float minRangeGreen = Float.valueOf(minRangePrefs.getString("Color_Optimization_Min_Range_Green", "0.5"));
        float minRangeBlue = Float.valueOf(minRangePrefs.getString("Color_Optimization_Min_Range_Blue", "0.5"));

        SharedPreferences maxRangePrefs = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0);
        float maxRangeRed = PreferenceUtils.readFloat(maxRangePrefs, "Color_Optimization_Max_Range_Red", "0.5");
        float maxRangeGreen = Float.valueOf(maxRangePrefs.getString("Color_Optimization_Max_Range_Green", "0.5"));
        float maxRangeBlue = Float.valueOf(maxRangePrefs.getString("Color_Optimization_Max_Range_Blue", "0.5"));

        // grouped per channel: red, green, blue
        final float[] thresholds = {darkRed, brightRed, minRangeRed, maxRangeRed,
                darkGreen, brightGreen, minRangeGreen, maxRangeGreen,
                darkBlue, brightBlue, minRangeBlue, maxRangeBlue};

        // The native side gets one flat array of 12 floats: dark, bright, min range, max range for
        // red, then green, then blue. Keep this order.
        JniConnector.getInstance().configureDetect(thresholds, markerSize);
    }

    /**
     * Decodes the file through the image loader. ScanHelper becomes the options' listener, and
     * ScanCallback receives the result.
     */
    private void loadAndProcess(File imageFile, boolean saveOnFile) {
        final ScanHelper listener = new ScanHelper(this);

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder()
                .cacheOnDisk(false).cacheInMemory(false).resetViewBeforeLoading(false).preProcessor(listener);
        // ARGB_8888 gives 4 bytes per pixel in the decoded bitmap.
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (config == null) {
            throw new IllegalArgumentException("bitmapConfig can't be null");
        }
        optionsBuilder.bitmapConfig(config).considerExifParams(true);
        DisplayImageOptions displayImageOptions = optionsBuilder.build();

        ImageLoader imageLoader = ImageLoader.getInstance();

        // load file
        Uri uri = Uri.fromFile(imageFile);
        String uriString = uri.toString();

        ScanCallback callback = new ScanCallback(this, saveOnFile);
        // decode at screen size
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The target is the full display in pixels, e.g. 1080 x 2340, scaled with CROP.
        ImageSize targetSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        imageLoader.displayImage(uriString, new NonViewAware(uriString, targetSize, ViewScaleType.CROP),
                displayImageOptions, callback);
    }
}
