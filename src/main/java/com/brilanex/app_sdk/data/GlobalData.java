/*
 * Holds one process-wide instance that create builds from a Context, keeping the application
 * context and a Handler; getInstance throws until create has run. Other classes call it for
 * permission checks, storage directories (only when the camera and storage permissions are
 * granted), reflective resource-id lookup, package and SDK versions, the app label, the screen
 * size (cached) and the device ANDROID_ID.
 */
package com.brilanex.app_sdk.data;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Keep;

import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.loggers.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import androidx.core.content.ContextCompat;

/**
 * <h1>Global component for handling non-location-Specific global data and global brilanex-related actions</h1>
 */
@Keep
public class GlobalData {

    protected final String TAG = this.getClass().getSimpleName();

    private static GlobalData mInstance = null;

    // Creates the instance on the first call and returns it
    public static GlobalData create(Context contextTemp) {
        if (null == mInstance) {
            mInstance = new GlobalData();

            mInstance.mContext = contextTemp.getApplicationContext();
            mInstance.mHandler = new Handler();
        }

        return mInstance;
    }

    /**
     * Returns the instance built by create and never creates one itself.
     */
    public static GlobalData getInstance() {
        if (null != mInstance)
            return mInstance;
        else
            throw new RuntimeException("Brilanex is not initialized.\nPlease run Brilanex.init(Application application,int appID,String appToken,BrilanexInitCallback callback) first");
    }

    private Context mContext;

    private Handler mHandler;

    // Activity result codes
    public static final int NotificationCode = 10;
    public static final int SETTINGS_ACTIVITY = 20;
    public static final int COLOR_MATRIX_SETTINGS_ACTIVITY = 40;

    // Request codes
    public static final int SHARE_SETTINGS_INTENT = 50;
    public static final int IMPORT_SETTINGS_INTENT = 51;

    // other
    public static final int FILE_SCANNER_ACTIVITY = 80;
    public static final int TROUBLESHOOT_SCREENSHOT_ACTIVITY = 190;
    public static final int TROUBLESHOOT_USERINFO_ACTIVITY = 191;


    public enum FramesProcessType {
        Single,
        ContinuesOnClick,
        Continues
    }

    public static final SimpleDateFormat DateFormatForFiles = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    public static final SimpleDateFormat DateFormatForViews = new SimpleDateFormat("dd-MM-yyyy,HH:mm");


    private static final String VERSION_EXPIRE_DATE = "05-05-2025,10:00";

    public GlobalData() {
    }

    /**
     * -1 means not yet measured; the getters below fill them in on first use.
     */
    private int mScreenWidth = -1, mScreenHeight = -1;

    public Context getContext() {
        return mContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * True only when every listed permission is granted; an empty array gives true.
     */
    public boolean checkPermissions(String[] permissions)
    {
        for( String perm : permissions)
        {
            if(ContextCompat.checkSelfPermission(getContext(),perm) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }



    /**
     * From API 33 the list is CAMERA and READ_MEDIA_IMAGES; earlier releases need CAMERA plus both
     * external-storage permissions. The directory getters below require all of them.
     */
    public String[] cameraRequiredPermissions()
    {
        String[] ret = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
            ret = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES
            };
        } else {
            ret = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        return ret;
    }

    public void deleteTempFiles()
    {
        // Starts a DataTask with this object and the value 0 on a new thread.
        Thread relevant = new Thread(new DataTask(this,0));
        relevant.start();
    }

    /**
     * Scans the file's parent directory through MediaScannerConnection and also broadcasts a scan
     * request for the file itself.
     */
    public void galleryAddPic(File file) {
        // Add the image to the system gallery
        String[] path = {file.getParent()};
        MediaScannerConnection.scanFile(this.getInstance().getContext(), path, null, null);

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        mContext.sendBroadcast(mediaScanIntent);
    }


    public String getAppExternalStorageDir() {
        if(this.checkPermissions(this.getInstance().cameraRequiredPermissions())) {
            // Get the directory for the documents directory.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS), this.getInstance().getApplicationName());
            // mkdirs returns false when the directory already exists, so existence is checked as
            // well; null means it could not be created.
            if (!file.mkdirs() && !file.exists()) {
                return null;
            }


            return file.toString();
        }
        return null;

    }

    public File getImagesOutputDir() {
        // Returns null when a permission is missing or the Pictures subfolder named after the app
        // cannot be created.
        if(this.checkPermissions(cameraRequiredPermissions())) {
            File mediaStorageDir = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + File.separator + this.getInstance().getApplicationName());

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.mkdirs() && !mediaStorageDir.exists()) {
                Log.e("CameraSample", "failed to create directory");
                return null;
            }
            return mediaStorageDir;
        }
        return null;
    }

    /**
     * Reads a static int field with the given name from class c by reflection; any failure, such
     * as a missing field, is logged and gives ifNotFound.
     */
    public int getResId(String variable, Class<?> c, int ifNotFound) {
        int ret = ifNotFound;
        try {
            Field field = c.getDeclaredField(variable);
            ret = field.getInt(field);
        } catch (Exception e) {
            Log.e(TAG, "Error getting resource ID", e);
            e.printStackTrace();
        }
        return ret;
    }

    public String getHostingAppVersionName() {
        String ret = "Unknown";
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            ret = pinfo.versionName;
        } catch (Exception e) {
            Log.w(TAG, "Failed to get application version number", e);
        }
        return ret;
    }

    public String getHostingAppVersionCode() {
        String ret = "Unknown";
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // The integer version code is returned as a string, with "Unknown" if the package
            // lookup fails.
            ret = "" + pinfo.versionCode;
        } catch (Exception e) {
            Log.w(TAG, "Failed to get application version code", e);
        }
        return ret;
    }

    public int getBrilanexSDKVersionCode() {
        int ret = 0;
        try {
            String version = getString(R.string.brilanex_sdk_version);
            // Dots are removed before parsing, so "1.2.3" becomes 123; text that still fails to
            // parse gives 0.
            ret = Integer.parseInt(version.replace(".", ""));
        } catch (Exception e) {
            Log.e(TAG, "GlobalData.getBrilanexSDKVersionCode() - Error parsing versionName");
        }
        return ret;
    }

    public String getBrilanexSDKVersionName() {
        // Every "v" character is removed from the version string.
        return getString(R.string.brilanex_sdk_version).replace("v", "");
    }

    public String getString(int resID) {
        return mContext.getString(resID);
    }

    /**
     * True only when the package name is one of these two.
     */
    public boolean isBrilanexMainApp() {
        return mContext.getPackageName().equals("com.brilanex.app") || mContext.getPackageName().equals("com.brilanex.sodyont");
    }


    public boolean isBrilanexApp() {
        return isBrilanexMainApp();
    }

    public String getApplicationName() {

        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // Falls back from the label resource to the non-localized label, and then to "Brilanex".
        return stringId == 0 ? applicationInfo.nonLocalizedLabel != null ? applicationInfo.nonLocalizedLabel.toString() : "Brilanex" : mContext.getString(stringId);
    }

    /**
     * Measured once and then cached, so later rotations or resizes do not change the value; the
     * cache is written through mInstance.
     */
    public int getScreenWidth() {
        if (mScreenWidth > 0)
            return mScreenWidth; // return cached value if already fetched

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mInstance.mScreenWidth = size.x;

        return mScreenWidth;
    }

    /**
     * Cached the same way as the width, from the y size of the same display.
     */
    public int getScreenHeight() {
        if (mScreenHeight > 0)
            return mScreenHeight; // return cached value if already fetched

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mInstance.mScreenHeight = size.y;

        return mScreenHeight;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID for this device.
     */
    public String getDeviceID() {
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
