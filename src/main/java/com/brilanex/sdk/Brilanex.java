/*
 * A lazily created process-wide singleton. init creates GlobalData, sets up the image loader once,
 * and registers a lifecycle tracker once. It then stores the init callback and marks the session
 * as initialized. The scanner, mode and marker-content callbacks are plain fields behind getters
 * and setters, and the scanner getter falls back to the SDK's own handler. Methods that touch
 * GlobalData's context need init to have run first.
 */
package com.brilanex.sdk;

import android.app.Application;
import android.view.View;
import android.widget.Toast;

import com.brilanex.app_sdk.activities.ActivityHelperHolder;
import com.brilanex.app_sdk.activities.ActivityLifecycleTracker;
import com.brilanex.app_sdk.activities.BrilanexSession;
import com.brilanex.app_sdk.activities.DialogFactory;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.loggers.Log;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

/**
 * The SDK's entry point: init sets up its global data and keeps the host's callbacks, which the
 * scanner, the content viewer and the event collector read from here.
 */
public final class Brilanex {
    private static Brilanex instance;

    /** Comma-separated labels sent with each content request and event; none by default. */
    public String customAdLabel = "";
    /** The host user's details (email, firstName, lastName), sent with problem reports. */
    public Map<String, String> userInfo;
    /** A view the host lays over the scanner. */
    public View overlayView;
    /** True while the scanner callback is the SDK's own, which opens URLs and shows other codes. */
    public boolean isDefaultScannerCallback = true;
    public BrilanexInitCallback mBrilanexInitCallback;
    /** Runs the data-update check when the app comes to the foreground; the tracker holds it weakly. */
    private final ActivityHelperHolder foregroundListener = new ActivityHelperHolder();

    private BrilanexScannerCallback scannerCallback;
    private BrilanexModeCallback modeCallback;
    private BrilanexMarkerContentCallback markerContentCallback;

    /**
     * Synchronized so that two threads calling together still get a single instance.
     */
    public static synchronized Brilanex getInstance() {
        if (instance == null) {
            instance = new Brilanex();
        }
        return instance;
    }

    /**
     * Starts the SDK for the application; appID and appToken identify the host app. The scanner's
     * application key is the one entered in its settings.
     */
    public static Brilanex init(Application application, int appID, String appToken, BrilanexInitCallback callback) {
        // Runs first, because later calls read the context through GlobalData.
        GlobalData.create(application);
        // The loader is process-wide, so it is set up only if no earlier caller has done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(application));
        }
        Brilanex brilanex = getInstance();
        // whenever the app comes to the foreground the SDK checks for a data update
        if (ActivityLifecycleTracker.sInstance == null) {
            ActivityLifecycleTracker.sInstance = new ActivityLifecycleTracker();
            application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.sInstance);
            ActivityLifecycleTracker.sInstance.mListener.addListener(brilanex.foregroundListener);
        }
        // Each init replaces the previous callback; a null one leaves none.
        brilanex.mBrilanexInitCallback = callback;
        // BrilanexScannerActivity reads this flag to decide whether it must call init itself.
        BrilanexSession.BrilanexInitialized = true;
        return brilanex;
    }

    public BrilanexInitCallback getBrilanexInitCallback() {
        return mBrilanexInitCallback;
    }

    /** The host's scanner callback, or the SDK's own when none is set. */
    public BrilanexScannerCallback getBrilanexScannerCallback() {
        // A null host callback falls back to DialogFactory's instance rather than returning null.
        return scannerCallback != null ? scannerCallback : DialogFactory.getInstance();
    }

    public void setBrilanexScannerCallback(BrilanexScannerCallback callback) {
        scannerCallback = callback;
        // Passing null restores the SDK's own handler and sets the flag back to true.
        isDefaultScannerCallback = callback == null;
    }

    public BrilanexModeCallback getBrilanexModeCallback() {
        return modeCallback;
    }

    public void setBrilanexModeCallback(BrilanexModeCallback callback) {
        modeCallback = callback;
    }

    public BrilanexMarkerContentCallback getBrilanexMarkerContentCallback() {
        return markerContentCallback;
    }

    public void setBrilanexMarkerContentCallback(BrilanexMarkerContentCallback callback) {
        markerContentCallback = callback;
    }

    /** The app user id entered in the scanner's settings, or null. */
    public String getAppUserId() {
        // Reads Persistent_preferences through GlobalData's context, so init must have run.
        return GlobalData.getInstance().getContext().getSharedPreferences("Persistent_preferences", 0)
                .getString("AppUserID", null);
    }

    public boolean isScannerEnabled() {
        // True only once GlobalData holds a context.
        return GlobalData.getInstance().getContext() != null;
    }

    public int getBeepResId() {
        return R.raw.brilanex_beep;
    }

    /** Shows the error text to the user; a fatal one is also logged as an error. */
    public void raiseError(int resId, boolean fatal) {
        GlobalData data = GlobalData.getInstance();
        // The text is resolved on the caller's thread.
        String message = data.getContext().getString(resId);
        if (fatal) {
            Log.e("Brilanex", message);
        } else {
            Log.w("Brilanex", message);
        }
        // The toast is posted to GlobalData's handler rather than shown directly, so it is built
        // on that handler's thread.
        data.getHandler().post(() -> Toast.makeText(data.getContext(), message, Toast.LENGTH_LONG).show());
    }
}
