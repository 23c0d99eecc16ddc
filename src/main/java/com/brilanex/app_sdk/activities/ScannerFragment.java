/*
 * Runs the camera scanner screen. It builds the view tree, starts a settings update, and on every
 * resume reloads settings and checks the native analyzer link before frame processing is allowed
 * again. Frame results reach onFrameProcessComplete, which acts only while mShouldProcessFrame is
 * open. On a detection it closes the gate, posts the result to the main handler, and queues at
 * most one statistics or exposure UI update. The gate is the shared state that ties everything
 * together: disableFrameProcess closes it at once, and enableFrameProcess posts the single
 * mProcessFrameEnabler to reopen it later. The detection paths either call enableFrameProcess with
 * a delay or hand onHandleMarkerComplete to the detection task.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.greenrobot.eventbus.EventBus;
import com.brilanex.analyzer.JniConnector;
import com.brilanex.analyzer.MarkerInfo$InputArrayType;
import com.brilanex.app_sdk.asyncTask.SettingsUpdaterAsyncTask$Mode;
import com.brilanex.app_sdk.data.DataManager;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.MarkerResultCallback;
import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.SettingsHelper$CacheType;
import com.brilanex.app_sdk.data.SettingsHelper$ScannerViewMode;
import com.brilanex.app_sdk.data.WebAdRequest;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.MiscFunc;
import com.brilanex.app_sdk.utils.MotionDetector;
import com.brilanex.app_sdk.utils.ObjectWrapperForBinder;
import com.brilanex.app_sdk.utils.SensorOrientationChecker;
import com.brilanex.app_sdk.views.CropMarkerView;
import com.brilanex.sdk.Brilanex;
import com.brilanex.sdk.BrilanexScannerCallback;

import app.camera.CameraContainer;
import app.dispatch.TaskDispatcher;
import app.events.EventsCollector;
import marker.MarkerGrid;
import marker.MarkerData;
import prefs.PrefsWriter;
import app.settings.SettingsUpdaterTask;
import app.ui.CallbackClickListener;
import app.ui.FadeAnimationListener;
import app.ui.MarkerHolder;
import app.ui.MarkerOverlay;
import app.ui.SettingsPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract scanner fragment. Subclasses supply cropping, camera settings and picture taking. Frame
 * processing is gated by mShouldProcessFrame.
 */
public abstract class ScannerFragment extends BaseFragment implements BrilanexScannerCallback {

    private static final long HIDE_MARKER_IMAGE_TIMEOUT = -1;
    /**
     * Static, so the permission list is read from GlobalData once, when the class is loaded, and
     * is shared by every scanner instance.
     */
    static final String[] mPermissions = GlobalData.getInstance().cameraRequiredPermissions();
    protected ScannerPreferences mSettingsHelper = ScannerPreferences.getInstance();
    GlobalData mGlobalData = GlobalData.getInstance();
    /**
     * All delayed gate changes and UI tasks go through this one handler. That is why
     * removeCallbacks in disableFrameProcess and onPause can cancel them.
     */
    Handler mHandler = mGlobalData.getHandler();
    /**
     * Applied in onCreateView, so each newly created view starts in Normal mode whatever mode was
     * set before.
     */
    private static final SettingsHelper$ScannerViewMode INITIAL_VIEW_MODE = SettingsHelper$ScannerViewMode.Normal;

    private static final String IMMEDIATE_ACTION = "IMMEDIATE_ACTION";

    /**
     * Set by loadSettings. It decides whether the motion detector is started and whether movement
     * holds back continuous exposure stepping.
     */
    private boolean isSmartMode;
    /**
     * Read from "skip_on_motion", default true. While it is set and the device moves,
     * shouldProcessFrame is false even with the gate open.
     */
    private boolean skipOnMotion;
    /**
     * Wall-clock time in ms of the last frame that saw movement in smart mode. Continuous stepping
     * waits mExposureSmartDelay ms past this time.
     */
    long mLastExposureSmartHold;

    ViewGroup mMarkerImage;
    View mShootBtn;
    CropMarkerView mCropMarkerView;
    TextView mFpsTextView;
    TextView mEngineLogTextView;
    SurfaceView mCroppedSurfaceView;
    GLSurfaceView mSurfaceView;
    /**
     * Requested frame size from settings, refreshed by loadSettings. updateCroppedSurface uses it
     * as the pixel size of the cropped preview.
     */
    int mReqWidth;
    int mReqHeight;
    /**
     * Parsed from "gpu_engine_view_mode". Only 1 and 2 make updateCroppedSurface show the cropped
     * preview.
     */
    int mGpuEngineViewMode;
    private View mCroppedSurfaceViewWrapper;
    private View mExposureCompensationWrapper;
    private View mFpsWrapper;
    TextView mCmsUpdaterLogTextView;
    TextView mMotionDetectionTextView;

    /**
     * A nonzero value is a pending manual exposure step. updateCameraManualExposure applies it and
     * resets it to 0, so a step is used once.
     */
    int mNewExposure = 0;
    private View mIncreaseExposureBtn;
    private View mDecreaseExposureBtn;
    private TextView mExposureTxt;

    /**
     * Bounds for continuous stepping, plus the step size, all set by loadSettings. When a step
     * passes mMaxExposure, the value wraps to mMinExposure.
     */
    private int mMaxExposure, mMinExposure, mExposureFactor;
    /**
     * Minimum ms between two continuous steps. The default is 500 when the stored value is missing
     * or not a number.
     */
    private long mExposureFactorDelay;
    /**
     * Wall-clock ms of the last continuous step, compared against mExposureFactorDelay.
     */
    private long mLastExposureChange;
    /**
     * Ms that must pass after the last movement before stepping resumes in smart mode. The default
     * is 1000.
     */
    private long mExposureSmartDelay;

    private Snackbar mMarkerNotFoundSnackbar;

    private MotionDetector.Listener mMotionDetectorListener;

    /**
     * Written by openTroubleshootScreen and read by processTroubleshootInfo. It stays null until
     * the first call.
     */
    public Map<String, Object> troubleshootInfo = null;

    private View mBottomBar;
    private View mPoweredByBrilanexImage;
    private TextView mBottomBarText;

    MarkerOverlay mViewMultipleMarkers;

    private MarkerHolder mViewBrilanexControls;
    private SettingsPanel mViewSettingsViewer;

    /**
     * The frame result passed to the UiUpdateTask posted from onFrameProcessComplete. It is
     * written under the fragment lock.
     */
    MarkerData mProcessResult;
    /**
     * Set only by mProcessFrameEnabler after enableFrameProcess, and cleared by
     * disableFrameProcess.
     */
    boolean mShouldProcessFrame = false;
    /**
     * Counts only frames with a nonzero process duration, and is the divisor for both averages.
     * onResume resets it to 0.
     */
    private int mProcessesFramesCounter;
    private TextView mCurrFrameAnalyzeDurationTextView;
    private TextView mAvgProcessTimeTextView;
    private TextView mAvgAnalyzeTimeTextView;
    /**
     * Running totals in ms behind the averages shown. Both are reset on resume together with the
     * counter.
     */
    private long mTotalProcessDuration;
    private long mTotalAnalyzeDuration;
    /**
     * True after each resume until the first frame passes the gate. That frame takes the load path
     * instead of detection.
     */
    private boolean mIsFirstFrame = true;
    /**
     * Installed in onCreateView as the touch listener of the GL surface.
     */
    CropTouchListener mFocusUpdater = new CropTouchListener(this);
    /**
     * Removed from the handler in onPause, so a queued hide does not run while paused.
     */
    private final Runnable mHideMarkerImage = new UiUpdateTask(this, 2);
    /**
     * One shared callback, passed to DialogFactory.runDetectionTask by both onMarkerFound and
     * onMarkerDetect.
     */
    private final ResultCallback onHandleMarkerComplete = new ResultCallbackHandler(this, 2);
    /**
     * A single instance, so removeCallbacks with this object cancels any pending reopen of the
     * gate, whoever posted it.
     */
    private Runnable mProcessFrameEnabler = new FrameProcessEnabler(this);
    /**
     * Run directly on resume and removed from the handler on pause.
     */
    private Runnable mCmsUpdaterLogCancelRunnable = new UiUpdateTask(this, 1);
    View mProgressBar;

    /**
     * Together with refreshCameraSettings and takePicture, supplied by each concrete scanner for
     * its camera.
     */
    public abstract void setCropCenter(int x, int y);

    public abstract void refreshCameraSettings();

    public abstract void takePicture(ResultCallback r);

    /**
     * Checks the permission list loaded with the class, through GlobalData.
     */
    public boolean permissionsGranted() {
        return mGlobalData.checkPermissions(mPermissions);
    }

    /**
     * Static handler for a detected marker, given the scanner to act on. It builds a grid from the
     * samples, drops ignored codes, signals the user, shows the marker as set by
     * markerImageViewMode, and then either starts a detection request or reopens scanning after 2
     * s.
     */
    public static void onMarkerFound(ScannerFragment scanner, MarkerData result) {
        // The grid's toCode() is the id checked against the ignore list, and the same grid is
        // later sent with the request.
        MarkerGrid marker = MarkerGrid.createOriented(result.samples, MarkerInfo$InputArrayType.Full4CVPs32bytes);
        // The set is null when it was never stored, which counts as an empty ignore list.
        Set<String> ignoredMarkers = scanner.mSettingsHelper.context.getSharedPreferences("Persistent_preferences", 0)
                .getStringSet("ignore_markers", null);
        // An ignored marker id is dropped before any beep, display or request.
        if (ignoredMarkers == null || !ignoredMarkers.contains(marker.toCode())) {
            scanner.beepAndVibrate();
            ScannerPreferences settings = scanner.mSettingsHelper;
            // Mode 1 paints the grid's colors into mMarkerImage. Mode 2 shows the multiple-marker
            // overlay, unless hideMultipleMarkers is set. Any other value shows neither.
            int displayMode = settings.markerImageViewMode;
            if (displayMode != 1) {
                if (displayMode == 2 && !settings.hideMultipleMarkers) {
                    String engineLog = result.label;
                    // A null or empty label leaves the overlay as it was, so no blank overlay is
                    // shown.
                    if (engineLog != null && engineLog.length() > 0) {
                        scanner.mViewMultipleMarkers.updateMarkers(result.label);
                        scanner.mViewMultipleMarkers.root.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                marker.applyColors(scanner.mMarkerImage);
                scanner.mMarkerImage.setVisibility(View.VISIBLE);
            }
            // Test mode only validates the stored test marker here, and switches test mode off
            // when the string has no comma. The detection flow below is the same either way.
            if (scanner.mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0)
                    .getBoolean("Test_Mode_On_Off", false)) {
                String testModeMarker = scanner.mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0)
                        .getString("test_mode_marker", "");
                int separatorIndex = testModeMarker.indexOf(",");
                // A test-mode marker string without a comma switches test mode off.
                if (separatorIndex < 0 || separatorIndex >= testModeMarker.length()) {
                    Log.w(scanner.TAG, "Illegal getTestModeMarker:" + testModeMarker + ", disabling test mode");
                    prefs.PrefsWriter.putBoolean(scanner.mSettingsHelper.context, "Brilanex_preferences",
                            "Test_Mode_On_Off", false);
                }
            }
            // Read again for every detection, so a key change in settings takes effect on the next
            // marker.
            String appKey = scanner.mSettingsHelper.getApplicationKey();
            // A null, empty or "0" app key counts as no key: no request is made, and scanning
            // resumes after 2 s.
            if (appKey != null && appKey.length() != 0 && !appKey.equals("0")) {
                if (ScannerPreferences.getInstance().isDataReady()) {
                    // The request carries the raw result as loadTiming and the oriented grid as
                    // marker.
                    WebAdRequest webAd = new WebAdRequest();
                    webAd.loadTiming = result;
                    webAd.marker = marker;
                    // The progress bar shows only when "LoadingIndicator" is on, which is the
                    // default.
                    if (scanner.mSettingsHelper.getBooleanSetting("LoadingIndicator", true)) {
                        scanner.mProgressBar.setVisibility(View.VISIBLE);
                    }
                    // DialogFactory.primary is created lazily, on the first detection request that
                    // needs it.
                    if (DialogFactory.primary == null) {
                        DialogFactory.primary = new DialogFactory(3);
                    }
                    // No enableFrameProcess call follows on this path. Reopening the gate is left
                    // to onHandleMarkerComplete.
                    DialogFactory.runDetectionTask(webAd, scanner.getActivity(), scanner.onHandleMarkerComplete);
                } else {
                    // Without the data no request is made either, so scanning resumes after 2 s.
                    scanner.enableFrameProcess(2000L);
                }
            } else {
                // Resumes scanning after 2 s, since no request will reopen the gate.
                scanner.enableFrameProcess(2000L);
            }
        }
    }

    /**
     * Static handler for a detected barcode. It reports the code and url to the registered scanner
     * callback and sends a "DetectedCodeMarker" event. Only when the default callback is in use
     * does it open the value as a link or show it, and reopen scanning.
     */
    public static void onBarcodeFound(ScannerFragment scanner, MarkerData result) {
        scanner.beepAndVibrate();
        Log.i(scanner.TAG, "onBarcodeScan");
        Brilanex.getInstance().getBrilanexScannerCallback().onMarkerDetect(result.code, result.url, null);
        HashMap<String, Object> eventData = new HashMap<>();
        // The event carries the fixed "MarkerValue" of "Code", plus the barcode value inside a
        // JSON "Parameters" object.
        eventData.put("MarkerValue", "Code");
        JSONObject parameters = new JSONObject();
        // A failed put is ignored, so the event still goes out, with empty parameters.
        try {
            parameters.put("CodeMarkerValue", result.url);
        } catch (JSONException e) {
        }
        eventData.put("Parameters", parameters);
        EventsCollector.getInstance().sendEvent("DetectedCodeMarker", eventData);
        // When isDefaultScannerCallback is false, this method makes no enableFrameProcess call.
        if (Brilanex.getInstance().isDefaultScannerCallback) {
            String code = result.url;
            // A null barcode value throws at trim() and ends up in the catch below, where it gets
            // the shorter 500 ms resume delay.
            try {
                String trimmed = code.trim();
                // Lowercased only for the WEB_URL match. The link keeps the trimmed value in its
                // original case.
                if (!Patterns.WEB_URL.matcher(trimmed.toLowerCase()).matches()) {
                    throw new Exception(trimmed.concat(" is not a valid url"));
                }
                String url = !trimmed.contains("://") ? "http://".concat(trimmed) : trimmed;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When the browser starts, this path makes no enableFrameProcess call. The catch
                // also receives a failure of startActivity, so a link no app can open is shown as
                // a toast instead.
                scanner.getActivity().startActivity(browserIntent);
            } catch (Exception e) {
                // not a url: show the raw code and resume scanning
                String value = result.url;
                long delay;
                if (value != null) {
                    Toast.makeText(scanner.getContext(), "Barcode: ".concat(value), Toast.LENGTH_SHORT).show();
                    delay = 2000L;
                } else {
                    delay = 500L;
                }
                // Non-URL codes are shown for 2 s before scanning resumes.
                scanner.enableFrameProcess(delay);
            }
        }
    }

    /**
     * Gathers the scanner, the given data and the user's email and name into a fresh map, and
     * passes it to TroubleshootScreenshotActivity inside a binder wrapper. The activity is started
     * for a result with request code 190.
     */
    public static void openTroubleshootScreen(ScannerFragment scanner, ArrayList data) {
        HashMap<String, Object> info = new HashMap<>();
        // A new map replaces any earlier one on each call. processTroubleshootInfo later reads
        // "data" from whichever map is current.
        scanner.troubleshootInfo = info;
        // The fragment itself is stored under "delegate", so the map holds a live reference to
        // this scanner.
        info.put("delegate", scanner);
        scanner.troubleshootInfo.put("data", data);
        // Without userInfo, the map has only "delegate" and "data", with no "email" or "fullName"
        // keys.
        if (Brilanex.getInstance().userInfo != null) {
            if (Brilanex.getInstance().userInfo.get("email") != null) {
                scanner.troubleshootInfo.put("email", Brilanex.getInstance().userInfo.get("email"));
            }
            scanner.troubleshootInfo.put("fullName", " ");
            if (Brilanex.getInstance().userInfo.get("firstName") != null) {
                // fullName starts as " ", and each present name is appended. For example,
                // firstName "Ann" and lastName "Lee" give "Ann  Lee", with two spaces.
                scanner.troubleshootInfo.put("fullName", Brilanex.getInstance().userInfo.get("firstName") + " ");
            }
            if (Brilanex.getInstance().userInfo.get("lastName") != null) {
                scanner.troubleshootInfo.put("fullName",
                        scanner.troubleshootInfo.get("fullName") + " " + Brilanex.getInstance().userInfo.get("lastName"));
            }
        }
        Bundle bundle = new Bundle();
        // The map goes through a binder wrapper rather than as serialized extras, so the scanner
        // itself can be carried under "delegate".
        bundle.putBinder("troubleshootInfo", new ObjectWrapperForBinder(scanner.troubleshootInfo));
        // The bundle holds the binder, and intent.putExtras copies it into the intent's extras.
        Intent intent = new Intent(scanner.getActivity(), TroubleshootScreenshotActivity.class);
        intent.putExtras(bundle);
        scanner.startActivityForResult(intent, 190);
    }

    /**
     * Builds the screen. First it starts the settings update. Then it inflates the root and the
     * controls, moves the shared overlay into place, and finds the views and wires their
     * listeners. The order matters, because the findViewById calls resolve against the newly
     * inflated root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Receives the result of the settings update through MarkerResultCallback. The mode is
        // Offline when updates are disabled, OfflineThenOnline when enabled and no
        // default-settings timestamp is saved, and Online otherwise.
        ResultCallbackHandler settingsLoadedHandler = new ResultCallbackHandler(this, 0);
        // without saved default settings, load the offline ones first and then update online
        SettingsUpdaterAsyncTask$Mode mode = !mSettingsHelper.isSettingsUpdateEnabled() ? SettingsUpdaterAsyncTask$Mode.Offline
                : mSettingsHelper.context.getSharedPreferences("SavedPrefsInfo", 0).getLong("TIMESTAMP_DEFAULT_SETTINGS", 0L)
                == 0L ? SettingsUpdaterAsyncTask$Mode.OfflineThenOnline : SettingsUpdaterAsyncTask$Mode.Online;
        // THREAD_POOL_EXECUTOR lets the update run in parallel, instead of queuing behind other
        // tasks on AsyncTask's default serial executor.
        new SettingsUpdaterTask(mode,
                new MarkerResultCallback(
                        1,
                        mSettingsHelper,
                        settingsLoadedHandler))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Keeps the screen from sleeping while the scanner is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With a null parent, the root element's layout_ attributes from the XML are not applied
        // to it.
        mRootView = (ViewGroup) inflater.inflate(R.layout.scanner_root, null);
        ViewGroup mainWrapper = findViewById(R.id.main_wrapper);
        ViewGroup brilanexControlsWrapper = (ViewGroup) inflater.inflate(R.layout.scanner_controls, null);
        // The controls are added before the overlay, so the overlay, added later, is drawn above
        // them.
        mainWrapper.addView(brilanexControlsWrapper);

        // The holder's view is shown or hidden, and brought to the front, by
        // updateScannerViewMode.
        mViewBrilanexControls = new MarkerHolder(mainWrapper);

        // A view that still has a parent, for example from an earlier scanner instance, cannot be
        // added again. addView would throw IllegalStateException.
        if (Brilanex.getInstance().overlayView != null) {
            ViewGroup vp = (ViewGroup) Brilanex.getInstance().overlayView.getParent();
            if (vp != null) {
                vp.removeView(Brilanex.getInstance().overlayView);
            }
        }
        if (Brilanex.getInstance().overlayView != null) {
            mainWrapper.addView(Brilanex.getInstance().overlayView);
        }

        mSettingsHelper.setViewMode(INITIAL_VIEW_MODE);

        // The panel is refreshed again in onPause and in loadSettings.
        mViewSettingsViewer = new SettingsPanel(getRootView());

        // The bottom bar starts hidden. updateScannerViewMode shows it only in DeviceTester mode.
        mBottomBar = findViewById(R.id.bottom_bar);
        mBottomBar.setVisibility(View.GONE);
        mProgressBar = findViewById(R.id.progress_bar);
        // The progress bar starts hidden. onMarkerFound shows it when a request starts and
        // "LoadingIndicator" is on.
        mProgressBar.setVisibility(View.GONE);
        mPoweredByBrilanexImage = findViewById(R.id.powered_by_image);
        boolean showPoweredBy = mSettingsHelper.getBooleanSetting("showPoweredByBrilanex", true);
        findViewById(R.id.powered_by_holder).setVisibility((mGlobalData.isBrilanexApp() || !showPoweredBy) ? View.GONE : View.VISIBLE);
        findViewById(R.id.powered_by_holder).setVisibility(View.INVISIBLE);
        // The ButtonClickListener variant picks the action: 0 for the shoot button, 1 for
        // settings, 2 and 3 for the exposure increase and decrease buttons.
        findViewById(R.id.settings_button).setOnClickListener(new ButtonClickListener(this, 1));
        mBottomBarText = findViewById(R.id.bottom_bar_text);
        mShootBtn = findViewById(R.id.shoot_button);
        mShootBtn.setOnClickListener(new ButtonClickListener(this, 0));

        mViewMultipleMarkers = new MarkerOverlay((ViewGroup) findViewById(R.id.multi_markers));
        mMarkerImage = findViewById(R.id.marker_image);

        mIncreaseExposureBtn = findViewById(R.id.exposure_increase);
        mIncreaseExposureBtn.setOnClickListener(new ButtonClickListener(this, 2));
        mDecreaseExposureBtn = findViewById(R.id.exposure_decrease);
        mDecreaseExposureBtn.setOnClickListener(new ButtonClickListener(this, 3));
        mExposureTxt = findViewById(R.id.exposure_value);
        mFpsTextView = findViewById(R.id.fps_text);
        mAvgProcessTimeTextView = findViewById(R.id.avg_process_time);
        mAvgAnalyzeTimeTextView = findViewById(R.id.avg_analyze_time);
        mCurrFrameAnalyzeDurationTextView = findViewById(R.id.frame_analyze_time);
        mExposureCompensationWrapper = findViewById(R.id.exposure_wrapper);
        mFpsWrapper = findViewById(R.id.fps_wrapper);
        mEngineLogTextView = findViewById(R.id.engine_log);

        mSurfaceView = findViewById(R.id.gl_surface);
        // Touches on the GL preview go to mFocusUpdater.
        mSurfaceView.setOnTouchListener(mFocusUpdater);
        mCroppedSurfaceViewWrapper = findViewById(R.id.cropped_surface_wrapper);
        mCroppedSurfaceView = findViewById(R.id.cropped_surface);
        // Places the cropped preview's surface above the window, so it is not hidden behind the GL
        // surface.
        mCroppedSurfaceView.setZOrderOnTop(true);

        // Created here but only registered with the motion detector in loadSettings, and it is
        // removed again in onPause.
        mMotionDetectorListener = new AccelerationListener(this);
        mMotionDetectionTextView = findViewById(R.id.motion_text);

        mCmsUpdaterLogTextView = findViewById(R.id.cms_log);
        // The log view starts invisible, and onResume resets it again by running
        // mCmsUpdaterLogCancelRunnable.
        mCmsUpdaterLogTextView.setVisibility(View.INVISIBLE);

        FrameLayout developerMode = mainWrapper.findViewById(R.id.developer_mode);
        // A square one fifth of the screen width, for example 216 px on a 1080 px wide screen.
        developerMode.getLayoutParams().width = GlobalData.getInstance().getScreenWidth() / 5;
        developerMode.getLayoutParams().height = GlobalData.getInstance().getScreenWidth() / 5;
        // Raised above its siblings so the square stays on top of the views added earlier.
        developerMode.bringToFront();

        if (mSettingsHelper.getBooleanSetting("Display_CropArea", mSettingsHelper.displayCropArea)) {
            TextView scannerTapToSnap = mRootView.findViewById(R.id.tap_to_snap);
            scannerTapToSnap.setText("Tap marker to snap");
            // The hint only appears when the crop area setting is on. The posted UiTaskRunnable
            // acts on it 3001 ms later.
            GlobalData.getInstance().getHandler().postDelayed(new UiTaskRunnable(scannerTapToSnap, 2), 3001);
        }

        return mRootView;
    }

    /**
     * True only while the gate is open and, when skipOnMotion is set, the motion detector does not
     * report movement.
     */
    public final synchronized boolean shouldProcessFrame() {
        return !(skipOnMotion && MotionDetector.getInstance().isMoving()) && mShouldProcessFrame;
    }

    /**
     * Synchronized with the enable and disable methods, so the gate check and the disable below
     * act as one step against other frame callbacks.
     */
    public synchronized void onFrameProcessComplete(MarkerData result, Throwable e) {
        // Frames that arrive while the gate is closed are dropped, with no statistics or UI update
        // at all.
        if (shouldProcessFrame()) {
            boolean isFirstFrame = mIsFirstFrame;
            // Until settings are loaded, every gated frame takes the load path. For example, the
            // first frame after resume posts ScannerLoadTask with true, and later frames, if
            // settings are still missing, post it with false, each time closing the gate.
            if (!isFirstFrame && mSettingsHelper.settingsLoaded) {
                // A result counts as a detection only when it is in full format or carries a url,
                // and only in Normal view mode. In Troubleshoot or DeviceTester mode, frames only
                // feed the statistics below.
                if (result != null && (result.isFullFormat() || result.url != null)
                        && mSettingsHelper.getViewMode() == SettingsHelper$ScannerViewMode.Normal) {
                    // The gate is closed before the result is dispatched, so a second detection
                    // cannot be handled while this one is still pending.
                    disableFrameProcess();
                    // Dispatched through the main handler, so the detection handling runs on the
                    // UI thread and outside this lock.
                    mHandler.post(new TaskDispatcher(10, this, result));
                }
                // Debug output is wanted when the engine log is shown or the marker view mode is
                // 2, and it then also needs a result with a label.
                boolean showDebugData =
                    mSettingsHelper.getBooleanSetting("Display_EngineLog", mSettingsHelper.displayEngineLog)
                        || mSettingsHelper.markerImageViewMode == 2;
                if (showDebugData && result != null && result.label != null) {
                    showDebugData = true;
                } else {
                    showDebugData = false;
                }
                // mProcessResult also acts as a flag. While it holds a result, later frames post
                // no further UI update, so at most one update is queued.
                if (mProcessResult == null && (mSettingsHelper.exposureCompensationType != R.string.exposure_type_off ||
                    mSettingsHelper.getBooleanSetting("Display_FPS", mSettingsHelper.displayFps) ||
                    showDebugData)) {
                    // An update is queued only when something on screen needs it: exposure
                    // compensation not off, FPS shown, or debug data.
                    mProcessResult = result;
                    mHandler.post(new UiUpdateTask(this, 0));
                }
            } else {
                mIsFirstFrame = false;
                disableFrameProcess();
                // The gate stays closed here. Reopening it is left to the posted ScannerLoadTask.
                mHandler.post(new ScannerLoadTask(this, isFirstFrame));
            }
        }
    }

    /**
     * Receives launch data as this fragment's own scanner callback. The JSON's "brilanexAppLaunch"
     * object chooses between opening a url and requesting a marker, and each splash number is
     * handled at most once.
     */
    @Override
    public void onMarkerDetect(String type, String data, String error) {
        // The registered scanner callback is cleared first, before any parsing.
        Brilanex.getInstance().setBrilanexScannerCallback(null);

        try {
            JSONObject json1 = new JSONObject(data);
            // A missing "brilanexAppLaunch" object or "splashNumber" throws before anything is
            // stored.
            int splashNumber = json1.getJSONObject("brilanexAppLaunch").getInt("splashNumber");

            SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.launch_prefs_name), 0);
            // A first run has nothing stored, so the stored number reads as 0 and any positive
            // splash number runs.
            int lastSplashNumber = prefs.getInt("lastSplashNumber", 0);

            // The launch JSON arrives in data. A splash number runs only when it is greater than
            // the stored one, and it is stored before acting. For example, with 3 stored, 3 is
            // ignored, while 4 runs and stores 4.
            if (splashNumber <= lastSplashNumber) return;
            else {
                prefs = getActivity().getSharedPreferences(getResources().getString(R.string.launch_prefs_name), 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("lastSplashNumber", splashNumber);
                // apply writes the number in the background, so the check above sees the new value
                // at once on the next call.
                editor.apply();
            }

            // type, url and marker must all be present. A missing one throws JSONException after
            // the new number has already been saved, and nothing is launched.
            String launchType = json1.getJSONObject("brilanexAppLaunch").getString("type");
            String launchUrl = json1.getJSONObject("brilanexAppLaunch").getString("url");
            String marker = json1.getJSONObject("brilanexAppLaunch").getString("marker");
            // A url launch needs a nonempty url. Any type other than "url" or "marker" only
            // updates the stored number.
            if (launchType.equals("url") && launchUrl.length() > 0) {
                String url1 = launchUrl;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                startActivity(browserIntent);
            } else if (launchType.equals("marker") && marker.length() > 0) {
                // Unlike onMarkerFound, this request has no loadTiming or grid. Only markerValue
                // carries the marker string.
                MiscFunc.isNextBeepOff = true;
                WebAdRequest webAd = new WebAdRequest();
                webAd.markerValue = marker;
                if (DialogFactory.primary == null) {
                    DialogFactory.primary = new DialogFactory(3);
                }
                DialogFactory.runDetectionTask(webAd, getActivity(), onHandleMarkerComplete);
            }
        } catch (JSONException e) {
            // JSON errors are only printed. The callback cleared above stays cleared.
            e.printStackTrace();
        }
    }

    /**
     * Tears down in the reverse of resume. Runnables are cancelled, the gate is closed, sensors
     * and the motion detector stop, and Troubleshoot mode drops back to Normal, all before
     * super.onPause.
     */
    @Override
    public void onPause() {
        // unregister this subscriber from the event bus
        EventBus.getDefault().unregister(this);
        // Pending runnables are removed so that none fire while paused. In particular, the frame
        // enabler must not reopen the gate.
        mCmsUpdaterLogTextView.setVisibility(View.INVISIBLE);
        mHandler.removeCallbacks(mCmsUpdaterLogCancelRunnable);
        mHandler.removeCallbacks(mProcessFrameEnabler);
        // Clears the flag itself, so frames that arrive during the pause are dropped by
        // shouldProcessFrame.
        disableFrameProcess();
        // Paired with SensorOrientationChecker.onResume, which loadSettings calls.
        SensorOrientationChecker.getInstance().onPause();
        mViewSettingsViewer.refresh();
        mHandler.removeCallbacks(mHideMarkerImage);
        if (mBottomBarText != null) {
            mBottomBarText.clearAnimation();
        }

        // Stopped even when it was never started, since smart mode may have changed while paused.
        // loadSettings starts it again when needed.
        MotionDetector.getInstance().stop();
        MotionDetector.getInstance().removeListener(mMotionDetectorListener);
        // Troubleshoot mode does not survive a pause.
        if (mSettingsHelper.getViewMode() == SettingsHelper$ScannerViewMode.Troubleshoot) {
            mSettingsHelper.setViewMode(SettingsHelper$ScannerViewMode.Normal);
        }

        super.onPause();
        // The shoot button is re-enabled here, after super.onPause.
        mShootBtn.setEnabled(true);
    }

    /**
     * Resets the screen state and reloads settings before the gate can reopen. The gate only opens
     * 1 s after a successful analyzer check, so no frame is analyzed with stale settings or
     * statistics.
     */
    @Override
    public void onResume() {
        hideKeyboard();
        // Run directly, not posted, to reset the log view immediately.
        mCmsUpdaterLogCancelRunnable.run();
        mBottomBarText.setText(R.string.bottom_bar_default);
        // The view mode is applied before loadSettings. loadSettings then sets the visibility of
        // the individual panels.
        updateScannerViewMode();

        // Asks for a data update check here. Server data updates are enabled again at the end of
        // resume.
        DataManager.getInstance().checkServerForDataUpdate(false);

        loadSettings();
        // Mode 0 hides the cropped preview first. loadSettings then shows it when the stored mode
        // is 1 or 2.
        updateCroppedSurface(0);
        // Closes the gate and drops any enabler still queued from before the pause.
        disableFrameProcess();
        // Resetting mIsFirstFrame makes the first frame after resume go through the load path in
        // onFrameProcessComplete.
        mIsFirstFrame = true;
        // All statistics are reset together, so averages after resume are not mixed with earlier
        // frames.
        mProcessesFramesCounter = 0;
        mTotalProcessDuration = 0;
        mTotalAnalyzeDuration = 0;
        mAvgProcessTimeTextView.setText("");
        mAvgAnalyzeTimeTextView.setText("");
        mCurrFrameAnalyzeDurationTextView.setText("");
        mFpsTextView.setText("");

        boolean jniLinked;
        // checkJniLink throws when the native analyzer is unavailable. In that case a dialog is
        // shown and frame processing stays disabled.
        try {
            JniConnector.getInstance().checkJniLink();
            jniLinked = true;
        } catch (Exception e) {
            DialogFactory.getInstance();
            Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            // The OK button is wired to ResultCallbackHandler variant 1 through
            // CallbackClickListener.
            builder.setPositiveButton(R.string.brilanex_ok, new CallbackClickListener(new ResultCallbackHandler(this, 1), 1));
            builder.setTitle(R.string.brilanex_dialog_title);
            builder.setMessage(R.string.error_analyzer_missing);
            builder.create().show();
            jniLinked = false;
        }
        if (jniLinked) {
            // Frame processing reopens 1 s after a successful link check.
            JniConnector.getInstance().release();
            enableFrameProcess(1000);
        }

        // The gate is already scheduled when super.onResume runs, and it opens no earlier than 1 s
        // from now.
        super.onResume();

        // clear the image loader caches when images are not cached
        if (!SettingsHelper$CacheType.AllMedia.cacheImages()) {
            ImageLoader.getInstance().getDiskCache().clear();
            ImageLoader.getInstance().getMemoryCache().clear();
        }
        // Paired with the checkServerForDataUpdate call at the start of resume.
        DataManager.getInstance().setServerDataUpdateEnabled(true);
    }

    /**
     * Reads every scanner setting into the fields used per frame: sizes, exposure limits, step and
     * delays, smart mode, skip_on_motion and GPU view mode. It then sets the visibility of the
     * shoot button, FPS, engine log and exposure controls. Values that cannot be parsed fall back
     * to defaults, and some of those defaults are written back.
     */
    public final void loadSettings() {
        mReqWidth = mSettingsHelper.getRequestWidth();
        mReqHeight = mSettingsHelper.getRequestHeight();
        // c2_api_enabled selects the c2_-prefixed key for every exposure setting read in this
        // method.
        String minCfgKey = mSettingsHelper.getBooleanSetting("c2_api_enabled", false)
            ? "c2_exposure_compensation_min_compensation"
            : "Exposure_Compensation_Min_Compensation";
        int minValue = mSettingsHelper.getIntSetting(Integer.MIN_VALUE, minCfgKey);
        // An unset minimum reads as Integer.MIN_VALUE, so it falls back to getMinExposureCompensation().
        // Any stored value below that is raised to it.
        mMinExposure = minValue < CameraContainer.getInstance().getMinExposureCompensation() ? CameraContainer.getInstance().getMinExposureCompensation() : minValue;
        String maxCfgKey = mSettingsHelper.getBooleanSetting("c2_api_enabled", false)
            ? "c2_exposure_compensation_max_compensation"
            : "Exposure_Compensation_Max_Compensation";
        int maxValue = mSettingsHelper.getIntSetting(Integer.MAX_VALUE, maxCfgKey);
        // The maximum is lowered to getMaxExposureCompensation() only when isReady() is true. An unset
        // maximum reads as Integer.MAX_VALUE.
        mMaxExposure = CameraContainer.getInstance().isReady() && maxValue > CameraContainer.getInstance().getMaxExposureCompensation()
            ? CameraContainer.getInstance().getMaxExposureCompensation()
            : maxValue;
        Application application = mSettingsHelper.context;
        int gpuEngineViewMode;
        try {
            // The value is stored as a string, so it is parsed here. A value that cannot be parsed
            // is replaced in the preferences by "0".
            gpuEngineViewMode = Integer.parseInt(application.getSharedPreferences("Brilanex_preferences", 0)
                    .getString("gpu_engine_view_mode", String.valueOf(0)));
        } catch (Exception e) {
            e.printStackTrace();
            PrefsWriter.putString(application, "Brilanex_preferences", "gpu_engine_view_mode", "0");
            gpuEngineViewMode = 0;
        }
        mGpuEngineViewMode = gpuEngineViewMode;
        int compensationType = mSettingsHelper.exposureCompensationType;
        // Smart mode requires both the continuous compensation type and its smart-mode flag.
        isSmartMode = (compensationType == R.string.exposure_type_continuous)
            && mSettingsHelper.getBooleanSetting(mSettingsHelper.getBooleanSetting("c2_api_enabled", false)
                ? "c2_continues_exposure_compensation_smart_mode"
                : "Continues_Exposure_Compensation_smart_mode", false);
        // Read on every load, so a change takes effect at the next resume.
        skipOnMotion = mSettingsHelper.getBooleanSetting("skip_on_motion", true);
        String cfgKey = mSettingsHelper.getBooleanSetting("c2_api_enabled", false)
            ? "c2_exposure_compensation_factor"
            : "Exposure_Compensation_Factor";
        // The default step is 1 when the key is missing.
        int expFactor = mSettingsHelper.getIntSetting(1, cfgKey);
        // The factor is capped at 1, and the cap is written back. For example, a stored 3 becomes
        // 1. Values of 1 or less, including 0 and negatives, are kept.
        if (expFactor > 1) {
            expFactor = 1;
            PrefsWriter.putString(mSettingsHelper.context, "Brilanex_preferences", cfgKey, "1");
        }
        mExposureFactor = expFactor;
        long factorDelay = 500L;
        try {
            String factorDelayKey = mSettingsHelper.getBooleanSetting("c2_api_enabled", false)
                ? "c2_delay_exposure_compensation_factor"
                : "Delay_Exposure_Compensation_Factor";
            // A value that cannot be parsed keeps 500 and, unlike the resume delay below, is not
            // written back.
            factorDelay = Long.parseLong(mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0)
                    .getString(factorDelayKey, "500"));
        } catch (Exception e) {
        }
        mExposureFactorDelay = factorDelay;
        Context context = mSettingsHelper.context;
        String resumeDelayKey = mSettingsHelper.getBooleanSetting("c2_api_enabled", false)
            ? "c2_delay_before_continues_mode_resumes"
            : "Delay_before_contunues_mode_resumes";
        long resumeDelay = 1000L;
        try {
            // A value that cannot be parsed is replaced in the preferences by "1000", and 1000 is
            // used.
            resumeDelay = Long.parseLong(context.getSharedPreferences("Brilanex_preferences", 0)
                    .getString(resumeDelayKey, String.valueOf(1000L)));
        } catch (Exception e) {
            context.getSharedPreferences("Brilanex_preferences", 0).edit()
                    .putString(resumeDelayKey, String.valueOf(1000L)).apply();
        }
        mExposureSmartDelay = resumeDelay;
        SensorOrientationChecker.getInstance().onResume();
        mViewSettingsViewer.refresh();

        // This flag is read straight from "Brilanex_preferences", not through getBooleanSetting,
        // and defaults to hidden.
        mShootBtn.setVisibility(mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0)
            .getBoolean("Show_shoot_button", false) ? View.VISIBLE : View.GONE);
        mFpsWrapper.setVisibility(mSettingsHelper.getBooleanSetting("Display_FPS", mSettingsHelper.displayFps) ?
            View.VISIBLE : View.INVISIBLE);
        mEngineLogTextView.setVisibility(mSettingsHelper.getBooleanSetting("Display_EngineLog", mSettingsHelper.displayEngineLog) ?
            View.VISIBLE : View.INVISIBLE);
        // The exposure buttons and value are shown only for the manual compensation type.
        mExposureCompensationWrapper.setVisibility(mSettingsHelper.exposureCompensationType == R.string.exposure_type_manual ? View.VISIBLE : View.INVISIBLE);
        mMotionDetectionTextView.setText("");
        // The motion detector runs only in smart mode. The listener is added only when the
        // movement state is shown or skip_on_motion is set.
        if (isSmartMode) {
            MotionDetector.getInstance().start();
            // The show-state flag itself depends on c2_api_enabled, which picks between the two
            // keys.
            if (mSettingsHelper.getBooleanSetting(mSettingsHelper.getBooleanSetting(
                "c2_api_enabled", false) ? "c2_show_movement_state" : "show_movement_state", false)
                || mSettingsHelper.getBooleanSetting("skip_on_motion", true)) {
                MotionDetector.getInstance().addListener(mMotionDetectorListener);
            }
        }
        // Called after mReqWidth and mReqHeight are set, so the cropped view takes the current
        // requested size.
        updateCroppedSurface(mGpuEngineViewMode);

        // mCropMarkerView is not assigned in this class and may be null.
        if (mCropMarkerView != null) {
            // The crop marker follows the same "Display_CropArea" setting as the tap hint in
            // onCreateView.
            mCropMarkerView.setVisibility(mSettingsHelper.getBooleanSetting("Display_CropArea", mSettingsHelper.displayCropArea) ?
                View.VISIBLE : View.INVISIBLE);
            // remove a pending focus indication
            View focusIndicator = mCropMarkerView.focusIndicator;
            if (focusIndicator != null) {
                focusIndicator.clearAnimation();
                // Both the indicator and its frame are removed and nulled, so a resume never shows
                // a leftover focus mark.
                mCropMarkerView.removeView(mCropMarkerView.focusIndicator);
                mCropMarkerView.focusIndicator = null;
                mCropMarkerView.removeView(mCropMarkerView.focusIndicatorFrame);
                mCropMarkerView.focusIndicatorFrame = null;
            }
        }
    }

    /**
     * Adds one frame's timings to the running totals and shows both averages together with the
     * current frame's analyze time. A null result or a zero process duration changes nothing.
     */
    public void updateAvgProcessTime(MarkerData result) {
        if (result != null) {
            // Process time runs from the frame's readback (lastSeen), analyze time from startTime,
            // taken once the frame is copied. Both end at endTime.
            long processDuration = result.endTime - result.lastSeen;
            // Frames with zero duration are skipped, so the counter is never zero when dividing.
            // Averages use integer division: 250 ms over 3 frames shows 83.
            if (processDuration != 0) {
                mProcessesFramesCounter++;
                long currProcessDuration = result.endTime - result.startTime;
                mTotalProcessDuration += processDuration;
                mTotalAnalyzeDuration += currProcessDuration;
                mAvgProcessTimeTextView.setText(String.valueOf(mTotalProcessDuration / mProcessesFramesCounter));
                mAvgAnalyzeTimeTextView.setText(String.valueOf(mTotalAnalyzeDuration / mProcessesFramesCounter));
                // This is the current frame's analyze time alone, not averaged.
                mCurrFrameAnalyzeDurationTextView.setText(String.valueOf(currProcessDuration));
            }
        }
    }

    /**
     * A pending manual step takes priority over continuous mode and is consumed here. The buttons
     * are enabled by the unclamped sum. For example, current 2, step +1 and getMaxExposureCompensation() 3 give 3,
     * and the increase button is disabled.
     */
    public void updateCameraManualExposure(MarkerData result) {
        // Read once at the start and used by both branches as the value before any change.
        int exposure = CameraContainer.getInstance().getExposureCompensation();
        if (mNewExposure != 0) {
            // A manual step also switches the compensation type to manual, so continuous stepping
            // stops from then on.
            mSettingsHelper.setExposureCompensationType(R.string.exposure_type_manual);
            int maxExposure = CameraContainer.getInstance().getMaxExposureCompensation();
            int minExposure = CameraContainer.getInstance().getMinExposureCompensation();
            int newExposure = exposure + mNewExposure;
            // For example, current 3, step +1 and camera maximum 3 give 4. The increase button is
            // disabled, and the value is clamped back to 3.
            mIncreaseExposureBtn.setEnabled(newExposure < maxExposure);
            mDecreaseExposureBtn.setEnabled(newExposure > minExposure);
            newExposure = (newExposure > maxExposure) ? maxExposure : ((newExposure < minExposure) ? minExposure
                    : newExposure);
            CameraContainer.getInstance().setExposureCompensation(newExposure);
            mNewExposure = 0;
        } else if (mSettingsHelper.exposureCompensationType == R.string.exposure_type_continuous) {
            // Wall-clock ms. Every exposure timing field is compared against this clock.
            long currTime = Calendar.getInstance().getTimeInMillis();
            // In continuous mode both manual buttons stay enabled.
            mIncreaseExposureBtn.setEnabled(true);
            mDecreaseExposureBtn.setEnabled(true);
            // While the device moves in smart mode, the hold time is refreshed and the value is
            // reset to 0. Stepping resumes only mExposureSmartDelay ms after the last movement.
            if (isSmartMode && MotionDetector.getInstance().isMoving()) {
                mLastExposureSmartHold = currTime;
                if (exposure != 0) {
                    // Written only when the value is not already 0, so a still-moving device does
                    // not reset the camera on every frame.
                    CameraContainer.getInstance().setExposureCompensation(0);
                }
                if (mSettingsHelper.getViewMode() != SettingsHelper$ScannerViewMode.DeviceTester) {
                    mBottomBarText.setText(R.string.bottom_bar_default);
                    mBottomBarText.clearAnimation();
                }
            } else if (currTime - mLastExposureSmartHold > mExposureSmartDelay
                && result != null && !result.isFullFormat()) {
                // Steps by mExposureFactor at most once per mExposureFactorDelay ms, and only
                // while the last frame found no marker.
                if (currTime - mLastExposureChange > mExposureFactorDelay) {
                    mLastExposureChange = currTime;
                    // For example, with a step delay of 500 ms, frames at 0, 300 and 600 ms after
                    // the last change step only at 600.
                    exposure += mExposureFactor;
                    // Past the maximum, the value wraps to the minimum. For example, with min -2,
                    // max 2 and factor 1, the values run 1, 2, -2.
                    exposure = exposure > mMaxExposure ? mMinExposure : exposure;
                    // Applied to the camera at once. The shown value is read back from the camera
                    // at the end of this method.
                    CameraContainer.getInstance().setExposureCompensation(exposure);
                    if (mSettingsHelper.getViewMode() != SettingsHelper$ScannerViewMode.DeviceTester) {
                        // In DeviceTester mode the bottom bar text is left untouched, since the
                        // bar belongs to that mode.
                        mBottomBarText.setText(R.string.bottom_bar_exposure);
                        // Started only when the text is visible and not already animating, so
                        // repeated steps do not restart the cycle. One full cycle lasts 1000 + 750
                        // + 500 = 2250 ms.
                        if (mBottomBarText.getVisibility() == View.VISIBLE && mBottomBarText.getAnimation() == null) {
                            if (DialogFactory.secondary == null) {
                                DialogFactory.secondary = new DialogFactory(17);
                            }
                            TextView textView = mBottomBarText;

                            // endless cycle: hold, fade out, fade in
                            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                            fadeOut.setDuration(750);
                            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                            fadeIn.setDuration(500);
                            AlphaAnimation hold = new AlphaAnimation(1.0f, 1.0f);
                            hold.setDuration(1000);
                            fadeOut.setAnimationListener(new FadeAnimationListener(textView, fadeIn, 0));
                            fadeIn.setAnimationListener(new FadeAnimationListener(textView, hold, 1));
                            hold.setAnimationListener(new FadeAnimationListener(textView, fadeOut, 2));
                            // The cycle starts with the hold, so the text first stays fully
                            // visible for 1 s.
                            textView.startAnimation(hold);
                        }
                    }
                }
            }
        }

        // Runs on every call, whichever branch ran, so the label always shows the camera's current
        // value.
        mExposureTxt.setText(String.valueOf(CameraContainer.getInstance().getExposureCompensation()));

    }

    /**
     * Sets the bottom bar, controls, bar text and powered-by image for the current view mode. Only
     * Normal hides the keyboard and honours "showPoweredByBrilanex". DeviceTester hides the
     * controls and shows the bar.
     */
    public void updateScannerViewMode() {
        boolean showPoweredBy = mSettingsHelper.getBooleanSetting("showPoweredByBrilanex", true);
        switch (mSettingsHelper.getViewMode()) {
            case Normal:
                mBottomBar.setVisibility(View.GONE);
                // The color is set even though the bar is hidden, so it is ready when the bar is
                // shown in this mode.
                mBottomBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_normal));
                mBottomBarText.clearAnimation();
                mViewBrilanexControls.view.setVisibility(View.VISIBLE);
                mViewBrilanexControls.view.bringToFront();
                mBottomBarText.setVisibility(View.GONE);
                mPoweredByBrilanexImage.setVisibility(showPoweredBy ? View.VISIBLE : View.GONE);
                hideKeyboard();
                break;
            case Troubleshoot:
                mBottomBar.setVisibility(View.GONE);
                mBottomBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_troubleshoot));
                mViewBrilanexControls.view.setVisibility(View.VISIBLE);
                mViewBrilanexControls.view.bringToFront();
                mBottomBarText.setVisibility(View.VISIBLE);
                mPoweredByBrilanexImage.setVisibility(View.INVISIBLE);
                break;
            case DeviceTester:
                mBottomBar.setVisibility(View.VISIBLE);
                mBottomBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_device_tester));
                // The controls are hidden in DeviceTester mode, so the bottom bar is the only
                // control surface.
                mViewBrilanexControls.view.setVisibility(View.GONE);
                mBottomBarText.setVisibility(View.VISIBLE);
                mPoweredByBrilanexImage.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Shows or hides the cropped preview according to the given mode. Any exception, such as
     * layout params of another type, is logged and leaves the views as they were.
     */
    public final void updateCroppedSurface(int gpuEngineViewMode) {
        try {
            // Only modes 1 and 2 show the cropped preview, sized to the requested width and
            // height. Any other mode hides it.
            if (gpuEngineViewMode == 1
                || gpuEngineViewMode == 2) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mCroppedSurfaceView.getLayoutParams();
                lp.width = mReqWidth;
                lp.height = mReqHeight;
                mCroppedSurfaceView.setLayoutParams(lp);
                // The visibility is set only when it changes, which avoids needless layout passes
                // on repeated calls.
                if (mCroppedSurfaceViewWrapper.getVisibility() != View.VISIBLE) {
                    mCroppedSurfaceViewWrapper.setVisibility(View.VISIBLE);
                }
            } else {
                mCroppedSurfaceViewWrapper.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating mCroppedSurfaceViewWrapper", e);
        }
    }

    /**
     * Makes the crop corners' container visible and starts an endless pulse on the corners.
     */
    public void animateCropMarks() {
        ImageView corners = mRootView.findViewById(R.id.crop_corners);
        // Clearing first keeps repeated calls from stacking animations.
        corners.clearAnimation();
        ((ViewGroup)corners.getParent()).setVisibility(View.VISIBLE);
        // Pulses 5% around the centre, 1 s each way, until the animation is cleared.
        Animation anim = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        // The pulse keeps going until something clears the animation, which here happens only on
        // the next call.
        corners.startAnimation(anim);
    }

    /**
     * Triggers the shoot button's listener from code.
     */
    public void capture() {
        // callOnClick invokes the listener directly, so this works even when the button is GONE.
        mShootBtn.callOnClick();
    }

    /**
     * Synchronized with enableFrameProcess and onFrameProcessComplete, so closing the gate cannot
     * interleave with a check of it.
     */
    public synchronized void disableFrameProcess() {
        // Dropping the pending enabler matters: without it, an earlier enableFrameProcess could
        // reopen the gate after this call closed it.
        mHandler.removeCallbacks(mProcessFrameEnabler);
        mShouldProcessFrame = false;
    }

    /**
     * Only one enabler is ever pending, so the last call wins. For example,
     * enableFrameProcess(2000) followed by enableFrameProcess(500) opens the gate after 500 ms,
     * not 2000.
     */
    public synchronized void enableFrameProcess(long delay) {
        mHandler.removeCallbacks(mProcessFrameEnabler);
        // The delay counts from this call, not from any earlier one.
        mHandler.postDelayed(mProcessFrameEnabler, delay);
    }

    @Override
    public void onDestroy() {
        // Temp files are deleted first, before the views are torn down.
        mGlobalData.deleteTempFiles();
        try {
            // The overlay is detached so that a later scanner instance can attach it. A failure
            // here is only logged.
            if (Brilanex.getInstance().overlayView != null) {
                ((ViewGroup) findViewById(R.id.main_wrapper)).removeView(Brilanex.getInstance().overlayView);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed detaching overlay: " + e.getMessage());
        }
        // super.onDestroy runs even when detaching the overlay failed.
        super.onDestroy();
    }

    /** Shares the files of a saved frame through the system's share sheet. */
    public void shareSavedImages(ArrayList<File> files) {
        // Each file becomes a content URI under the authority "<package>.provider". getUriForFile
        // throws for a file outside the provider's configured paths, which ends the share.
        ArrayList<Uri> uris = new ArrayList<>();
        String authority = getContext().getPackageName() + ".provider";
        for (File file : files) {
            uris.add(FileProvider.getUriForFile(getContext(), authority, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // A wildcard type allows files of mixed kinds in one share.
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving app read the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title gives the system chooser its default heading.
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Leaves troubleshoot flow back in Normal mode and hands the stored data to TaskDispatcher
     * task 11 on a new background thread.
     */
    public void processTroubleshootInfo() {
        // The mode is reset before the work starts, so the scanner is back in Normal mode even if
        // the task fails.
        mSettingsHelper.setViewMode(SettingsHelper$ScannerViewMode.Normal);
        // Requires troubleshootInfo set by openTroubleshootScreen; a null map throws here.
        ArrayList data = (ArrayList) troubleshootInfo.get("data");
        // A new thread is created on every call, so repeated calls run their tasks in parallel.
        Thread thread = new Thread(new TaskDispatcher(11,
            this,
            data));
        // Must run on the main thread for the Toast, while the dispatched work runs on its own new
        // thread.
        Toast.makeText(getContext(), "Thank you!", Toast.LENGTH_LONG).show();
        thread.start();
    }

}
