/*
 * Turns each RGBA frame that the GPU renderer reads back into a MarkerData result and reports it
 * through onFrameProcessComplete. processFrame copies the frame into a reused direct buffer and
 * runs the native analysis, plus barcode analysis when enabled. It may schedule a one-time
 * exposure fixation, draws a debug preview, and saves the frame if a save is pending. initGPUImage
 * builds the GL surface, renderer and colour filter. startCamera, called from onResume, starts the
 * preview and registers the render client; stopCamera, called from onPause, undoes it. takePicture
 * sets the save request and the next saved frame consumes it.
 */
package com.brilanex.app_sdk.activities;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.camera.CameraContainer;
import app.dispatch.TaskDispatcher;
import app.gpu.ActivityCallback;
import app.gpu.GPUImage;
import app.gpu.GPUImageColorMatrixFilter;
import app.gpu.GpuImageRenderer;
import app.gpu.RgbClientsUpdater;
import marker.MarkerData;
import marker.MarkerGrid;
import com.brilanex.analyzer.JniConnector;
import com.brilanex.analyzer.MarkerInfo$InputArrayType;
import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.BarcodeAnalyzer;
import com.brilanex.app_sdk.utils.BarcodeAnalyzer.DetectionType;
import com.brilanex.app_sdk.utils.BitmapUtils;
import com.brilanex.app_sdk.utils.Devices;
import com.brilanex.app_sdk.utils.FileTools;
import com.google.android.gms.vision.barcode.Barcode;
import com.brilanex.sdk.Brilanex;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Camera scanner screen that turns GPU-rendered RGBA frames into marker and barcode results. It
 * also draws optional debug previews and saves frames on request.
 */
public abstract class ScannerCameraFragment extends ScannerFragment {
    /**
     * The native analysis singleton: processFrame checks isLibraryAvailable before each frame and
     * then calls analyzeImage and readCoreLog, and updateDetectParams sends it the thresholds
     * through configureDetect.
     */
    private JniConnector mJniConnector = JniConnector.getInstance();
    /**
     * Set just before the request in onResume and never reset in this class, so after a refusal
     * later resumes do not ask again.
     */
    private boolean mPermissionRequested = false; // Makes sure request permissions flow is called only 1 time

    /**
     * Null until initGPUImage runs. setCropCenter checks for null, stopCamera skips the renderer
     * cleanup without it, and startCamera calls initGPUImage again when it is missing.
     */
    GPUImage mGPUImage; // GPU SurfaceView wrapper and renderer

    /**
     * Set by the first frame with a non-empty label while a positive exposure delay is stored, and
     * cleared on every onResume; every frame copies it into entry.enabled.
     */
    boolean mShouldFixateExposure;

    /**
     * The frame buffer the renderer last handed to processFrame; it is replaced each frame and is
     * drawn and saved as the full frame.
     */
    private ByteBuffer mBuffer = null;
    /**
     * Receives a copy of each frame and is passed to analyzeImage ahead of the original; it is
     * drawn in view mode 2 and saved as the processed frame.
     */
    private ByteBuffer mInputCopyBuffer = null;

    /**
     * These initializers run after the superclass fields exist, so mSettingsHelper is usable here.
     * updateScannerType reads both flags again later.
     */
    private boolean mQRcodeScannerEnabled = mSettingsHelper.getBooleanSetting(
            "scanner_QR_code_enabled",
            true);
    /**
     * Read straight from Brilanex_preferences with a default of false, while the QR flag above
     * goes through getBooleanSetting with a default of true, so with nothing stored only QR
     * scanning is on.
     */
    private boolean mBarcodeScannerEnabled = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0)
            .getBoolean("scanner_barcode_enabled", false);
    /**
     * Assigned only in updateScannerType, while processFrame uses it whenever either flag is on,
     * so updateScannerType must run before the first frame, as onCreateView ensures.
     */
    private BarcodeAnalyzer mBarcodeAnalyzer;
    /**
     * The pending save. takePicture sets it through saveFrame(callback), saveFrame(entry, ...)
     * takes and clears it, and onPause clears it; processFrame saves only while it is non-null.
     */
    private ResultCallback mSaveFrameCallback;

    /**
     * Makes startCamera and stopCamera idempotent: a second start, or a second stop, with no call
     * of the other in between returns at once.
     */
    private boolean isCameraStarted = false;

    /**
     * Added to the renderer in startCamera and removed in stopCamera; both must use this same
     * instance because removal is by object.
     */
    private ActivityCallback mProcessOnRGBAAvailable = new ActivityListener(this);

    /**
     * A kind 0 FrameTickRunnable, registered as an FPS callback only when Display_FPS is on;
     * processFrame builds a separate kind 1 instance for exposure fixation.
     */
    private Runnable mRunOnFPSChange = new FrameTickRunnable(this, 0);

    /**
     * Runs marker and barcode detection on an RGBA frame delivered by the GPU renderer.
     */
    public static void processFrame(ScannerCameraFragment activity, ByteBuffer buffer)
    {
        // Completion is still reported with null results, so whatever waits on each frame is never
        // left hanging.
        if (!activity.mJniConnector.isLibraryAvailable())
        {
            Log.e(activity.TAG, "JniConnector is not available");
            activity.onFrameProcessComplete(null, null);
            return;
        }

        // One MarkerData per frame carries the timings, samples, label and barcode result to
        // onFrameProcessComplete and, when a save is pending, to saveFrame.
        MarkerData entry = new MarkerData();
        // Starts false and is overwritten from mShouldFixateExposure after the fixation check
        // further down.
        entry.enabled = false;
        // Stamped with the renderer's last read time, which is kept apart from the startTime taken
        // after the copy below.
        entry.lastSeen = activity.mGPUImage.renderer.lastReadTime;
        // The native analysis fills this array. Later it is decoded as
        // MarkerInfo$InputArrayType.Full4CVPs32bytes when the green log is enabled.
        entry.samples = new int[33];

        // Stored in the field so the copy, native analysis, barcode analysis, preview and save
        // below all use the same buffer.
        activity.mBuffer = buffer;
        // The direct copy buffer is reused across frames. It is reallocated only when the frame
        // byte size changes, for example when the requested resolution changes.
        if (activity.mInputCopyBuffer != null && activity.mInputCopyBuffer.capacity() != activity.mBuffer.capacity())
        {
            // For example, a 640x480 frame is 1,228,800 bytes; after a switch to 1280x720
            // (3,686,400 bytes) the old copy is dropped here and a new one is allocated just
            // below.
            activity.mInputCopyBuffer = null;
        }
        if (activity.mInputCopyBuffer == null)
        {
            activity.mInputCopyBuffer = ByteBuffer.allocateDirect(activity.mBuffer.capacity());
        }
        ((Buffer) activity.mInputCopyBuffer).clear();
        ((Buffer) activity.mBuffer).rewind();
        // put copies from mBuffer's position to its limit, so the clear and rewind above must come
        // first. The rewinds after it reset both buffers to the start for the native call. Casting
        // to Buffer binds clear and rewind to the Buffer methods, which every runtime has.
        activity.mInputCopyBuffer.put(activity.mBuffer);
        // The start time is taken after the copy, so the copy cost is not counted as processing
        // time.
        entry.startTime = Calendar.getInstance().getTimeInMillis();
        ((Buffer) activity.mBuffer).rewind();
        ((Buffer) activity.mInputCopyBuffer).rewind();
        // The native code gets the copy and the original. Below, mBuffer is drawn and saved as the
        // full frame, and the copy as the processed frame.
        // A camera frame is raw: the full analysis runs, as the file scan's raw mode does for a
        // saved frame (its processed mode is for the processed copy saved beside it).
        activity.mJniConnector.analyzeImage(activity.mInputCopyBuffer, activity.mBuffer, entry.samples,
                activity.mReqWidth, activity.mReqHeight);

        // With both flags off no barcode work is done, and entry.url and entry.code are not
        // assigned.
        if (activity.mQRcodeScannerEnabled || activity.mBarcodeScannerEnabled)
        {
            // Barcode analysis reads the same mBuffer that was just passed to the native call.
            activity.mBarcodeAnalyzer.analyze(activity.mBuffer, activity.mReqWidth, activity.mReqHeight);
            entry.url = activity.mBarcodeAnalyzer.fetchLastResult();
            // Any format other than 256 is reported as "Barcode". This happens even when
            // fetchLastResult returned null.
            entry.code = activity.mBarcodeAnalyzer.lastFormat == Barcode.QR_CODE ? "QR" : "Barcode";
        }
        // endTime is taken after barcode analysis, so endTime minus startTime covers the native
        // and barcode work but not the buffer copy.
        entry.endTime = Calendar.getInstance().getTimeInMillis();
        // The core log becomes the label. A non-empty label starts exposure fixation here, writes
        // the _log.txt file in saveFrame, and feeds the fail-0 count in threshold mode.
        entry.label = activity.mJniConnector.readCoreLog();

        // The delay key is the c2_ one when c2_api_enabled is on and the other key otherwise;
        // either is then read from Brilanex_preferences below.
        ScannerPreferences settingsHelper = activity.mSettingsHelper;
        String exposureDelayKey = settingsHelper.getBooleanSetting("c2_api_enabled", false)
                ? "c2_delay_exposure_compensation_on_unempty_log"
                : "Delay_Exposure_Compensation_on_unempty_log";
        // The delay is stored as text. A missing or non-numeric value leaves 0, and 0 disables
        // delayed exposure fixation.
        long exposureDelay = 0L;
        try
        {
            exposureDelay = Long.parseLong(settingsHelper.context.getSharedPreferences("Brilanex_preferences", 0)
                    .getString(exposureDelayKey, "0"));
        }
        catch (Exception e)
        {
            // keep the default delay when the stored value is not a number
        }
        // Fixation is scheduled at most once until onResume clears mShouldFixateExposure. Only the
        // first frame with a non-empty label triggers it.
        if (!activity.mShouldFixateExposure)
        {
            String label = entry.label;
            // An empty label, or a delay of 0 or less, leaves the flag false, so a later frame can
            // still start fixation.
            if (label != null && label.length() > 0 && exposureDelay > 0L)
            {
                // Set before posting, so frames processed while the delay runs do not post a
                // second task.
                activity.mShouldFixateExposure = true;
                // postDelayed takes milliseconds, so a stored "500" runs the task half a second
                // later.
                activity.mGlobalData.getHandler().postDelayed(new FrameTickRunnable(activity, 1), exposureDelay);
            }
        }
        // Read after the check above, so the frame that triggers fixation already reports true.
        entry.enabled = activity.mShouldFixateExposure;

        // Local Buffer aliases for the preview and save; each use rewinds first because
        // copyPixelsFromBuffer advances the position.
        Buffer outputBuffer = activity.mBuffer;
        Buffer inputCopyBuffer = activity.mInputCopyBuffer;
        // Bitmaps made for the preview are kept here so the save below can reuse them instead of
        // copying the buffer again.
        Bitmap fullFrame = null;
        Bitmap processedFrame = null;
        try
        {
            int viewMode = activity.mGpuEngineViewMode;
            Bitmap drawnFrame = null;
            // View mode 1 previews the output buffer and mode 2 the input copy. Any other mode
            // draws nothing.
            if (viewMode == 1)
            {
                outputBuffer.rewind();
                drawnFrame = Bitmap.createBitmap(activity.mReqWidth, activity.mReqHeight, Bitmap.Config.ARGB_8888);
                // copyPixelsFromBuffer throws if fewer than width*height*4 bytes remain. For
                // 640x480 that is 1,228,800 bytes. The catch below logs it.
                drawnFrame.copyPixelsFromBuffer(outputBuffer);
                fullFrame = drawnFrame;
            }
            else if (viewMode == 2)
            {
                inputCopyBuffer.rewind();
                drawnFrame = Bitmap.createBitmap(activity.mReqWidth, activity.mReqHeight, Bitmap.Config.ARGB_8888);
                drawnFrame.copyPixelsFromBuffer(inputCopyBuffer);
                processedFrame = drawnFrame;
            }
            if (drawnFrame != null)
            {
                Canvas canvas = activity.mCroppedSurfaceView.getHolder().lockCanvas();
                // lockCanvas returns null while the surface is not ready; the preview for this
                // frame is then skipped.
                if (canvas != null)
                {
                    // Drawn unscaled at the top-left corner of the cropped surface.
                    canvas.drawBitmap(drawnFrame, 0.0F, 0.0F, null);
                    activity.mCroppedSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
        catch (Exception e)
        {
            // Drawing errors are logged only; saving and the completion call still run.
            Log.e(activity.TAG, "mDrawCroppedImageOnRGBAAvailable update error", e);
        }

        // Everything below runs only while a save is pending. When the log-mode checks veto this
        // frame, the request stays set and a later frame is tried.
        if (activity.mSaveFrameCallback != null)
        {
            ScannerPreferences saveSettings = activity.mSettingsHelper;
            boolean shouldSave = true;
            // With the green log on, a frame is saved only if a marker was detected and its
            // decoded digits differ from green_log_marker.
            if (saveSettings.captureOnlyFalseDetection)
            {
                // In this mode a frame whose entry is not full format is never saved.
                if (!entry.isFullFormat())
                {
                    shouldSave = false;
                }
                else
                {
                    String greenLogMarker = activity.mSettingsHelper.context
                            .getSharedPreferences("Brilanex_preferences", 0)
                            .getString("green_log_marker", "123545326");
                    int[] markerValues = MarkerGrid.createOriented(entry.samples,
                            MarkerInfo$InputArrayType.Full4CVPs32bytes).cells;
                    String markerString;
                    if (markerValues == null)
                    {
                        markerString = "";
                    }
                    else
                    {
                        // Values are joined with no separator, so {12,3} and {1,23} both give
                        // "123". A null array gives "", which never matches a non-empty setting.
                        StringBuilder builder = new StringBuilder(markerValues.length);
                        for (int value : markerValues)
                        {
                            builder.append(value);
                        }
                        markerString = builder.toString();
                    }
                    if (markerString.equals(greenLogMarker))
                    {
                        shouldSave = false;
                    }
                }
            }
            else if (saveSettings.captureDetectionThreshold > 0)
            {
                // Reached only with captureOnlyFalseDetection off; a threshold of 0 or less skips
                // this check, so the frame is saved.
                if (!entry.isFullFormat())
                {
                    shouldSave = false;
                }
                else
                {
                    String label = entry.label;
                    // split drops trailing empty pieces. "a fail-0 b fail-0 c" gives 3 pieces and
                    // "xfail-0" gives 1. The frame is saved only when the count exceeds the
                    // threshold.
                    if (label == null || label.split("fail-0").length <= activity.mSettingsHelper.captureDetectionThreshold)
                    {
                        // For example, with threshold 2, "a fail-0 b" splits into 2 pieces, which
                        // is not above 2, so the frame is skipped; "a fail-0 b fail-0 c" gives 3
                        // pieces and is saved.
                        shouldSave = false;
                    }
                }
            }

            // With neither log mode active, every requested frame is saved.
            if (shouldSave)
            {
                // The preview bitmap is reused when mode 1 already built it from the output
                // buffer.
                if (fullFrame == null)
                {
                    // Rewound so the copy starts at byte 0 wherever an earlier read left the
                    // position.
                    outputBuffer.rewind();
                    fullFrame = Bitmap.createBitmap(activity.mReqWidth, activity.mReqHeight, Bitmap.Config.ARGB_8888);
                    fullFrame.copyPixelsFromBuffer(outputBuffer);
                }
                // The processed bitmap is built only when save_processed_frame is on. saveFrame
                // checks the same key before writing it.
                if (activity.mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0)
                        .getBoolean("save_processed_frame", false) && processedFrame == null)
                {
                    inputCopyBuffer.rewind();
                    processedFrame = Bitmap.createBitmap(activity.mReqWidth, activity.mReqHeight, Bitmap.Config.ARGB_8888);
                    processedFrame.copyPixelsFromBuffer(inputCopyBuffer);
                }
                // "CPU" ends up in every file name of this save.
                activity.saveFrame(entry, fullFrame, processedFrame, "CPU");
            }
        }
        // Called for every frame, whether or not anything was saved.
        activity.onFrameProcessComplete(entry, null);
    }

    /**
     * Creates the GPUImage on mSurfaceView, sets up its GLSurfaceView and renderer, and then
     * pushes the filter and thresholds through updateDetectParams; startCamera depends on this
     * because it hands mGPUImage to startPreview.
     */
    public final void initGPUImage()
    {
        try
        {
            mGPUImage = new GPUImage(getActivity());
            mGPUImage.glView = (GLSurfaceView) mSurfaceView;
            // An ES 2 context, matching the GLSL ES shader that updateDetectParams builds for the
            // filter.
            mGPUImage.glView.setEGLContextClientVersion(2);
            // RGBA 8 bits each, a 16-bit depth buffer and no stencil, matching the RGBA_8888
            // surface format. GLSurfaceView requires this setup before setRenderer.
            mGPUImage.glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            mGPUImage.glView.getHolder().setFormat(PixelFormat.RGBA_8888);
            // GLSurfaceView accepts setRenderer only once and needs it before setRenderMode, so
            // this order must stay.
            mGPUImage.glView.setRenderer(mGPUImage.renderer);
            // In WHEN_DIRTY mode a frame is drawn only after requestRender. That is why
            // updateDetectParams requests one after changing the filter.
            mGPUImage.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mGPUImage.glView.requestRender();
            // updateDetectParams returns early without permissions, so on a first run the filter
            // may only be set later, by refreshCameraSettings.
            updateDetectParams();
        }
        catch (Exception e)
        {
            // If mSurfaceView is not a GLSurfaceView, the cast fails here and mGPUImage stays
            // created but unconfigured.
            Log.e(TAG, "initGPUImage() failed", e);
        }
    }

    /**
     * Rereads both scanner flags from the preferences and sets up the shared BarcodeAnalyzer to
     * match; for example, barcode off and QR on gives QRCodeOnly.
     */
    public final void updateScannerType() {
        mQRcodeScannerEnabled = mSettingsHelper.getBooleanSetting("scanner_QR_code_enabled",
                true);
        mBarcodeScannerEnabled = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0).getBoolean(
                "scanner_barcode_enabled", false);
        DetectionType detectionType;
        // Maps the two flags to one detection type. With both off, the analyzer is reset instead
        // of configured.
        if (mBarcodeScannerEnabled && mQRcodeScannerEnabled) {
            detectionType = DetectionType.All;
        } else if (mBarcodeScannerEnabled) {
            detectionType = DetectionType.BarcodeOnly;
        } else if (mQRcodeScannerEnabled) {
            detectionType = DetectionType.QRCodeOnly;
        } else {
            detectionType = DetectionType.None;
        }
        // Assigned in every case, so the field is non-null after the first call even when
        // detection is None.
        mBarcodeAnalyzer = BarcodeAnalyzer.getInstance();
        if (detectionType != DetectionType.None) {
            BarcodeAnalyzer.getInstance().setDetectionType(detectionType);
        } else {
            BarcodeAnalyzer.getInstance().reset();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        if (GPUImage.isOpenGlEs2Supported(mGlobalData.getContext())) {

            // updateScannerType runs before initGPUImage so the barcode analyzer is set up before
            // any frame can be processed.
            updateScannerType();
            initGPUImage();
        }
        else
        {
            // Without OpenGL ES 2 the GL surface is removed; onResume then shows the error dialog
            // instead of starting the camera.
            ViewGroup parent = ((ViewGroup) mSurfaceView.getParent());
            parent.removeView(mSurfaceView);
            mSurfaceView = null;
        }

        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!GPUImage.isOpenGlEs2Supported(mGlobalData.getContext()))
        {
            DialogFactory.getInstance().showLinkDialog(
                    getAppActivity(),
                    getString(R.string.error_openGl_es2_not_supported),
                    new com.brilanex.app_sdk.activities.ResultCallback(this, 0)
            );
        }
        else
        {
            // Cleared on every resume so exposure fixation can be scheduled again for the new
            // session.
            mShouldFixateExposure = false;

            // Without permissions the camera is not started, and the request below is made at most
            // once per fragment instance.
            if (permissionsGranted())
            {
                // The camera is released first when it is not ready or when the c2 API is on, so
                // startPreview in startCamera begins from a released camera.
                if (!CameraContainer.getInstance().isReady() || CameraContainer.isC2ApiEnabled())
                {
                    CameraContainer.getInstance().releaseCamera();
                }
                // startCamera returns at once when the camera is already started or the scanner is
                // disabled.
                startCamera();
                if (mSettingsHelper.getBooleanSetting("Display_CropArea", mSettingsHelper.displayCropArea))
                {
                    animateCropMarks();
                }
            }
            else if (!mPermissionRequested) {
                mPermissionRequested = true;
                // Uses the shared permission list with request code 1. This class does not act on
                // the answer, so the camera starts on a later onResume once permissionsGranted is
                // true.
                requestPermissions(ScannerFragment.mPermissions, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }

    /**
     * Reapplies the current settings to a live scanner in this order: filter and thresholds,
     * detection type, camera parameters, then focus mode. Without permissions it changes nothing.
     */
    @Override
    public void refreshCameraSettings()
    {
        if (!permissionsGranted())
        {
            return;
        }

        updateDetectParams();
        updateScannerType();

        // updateCameraParamsFromSettings is the left operand of the || below, so it runs on every
        // call, and pendingReload, once true, stays true here.
        ScannerPreferences scannerPreferences = ScannerPreferences.getInstance();
        // release() is the left operand, so it runs every time. cameraReleased stays true once
        // set.
        scannerPreferences.pendingReload = CameraContainer.getInstance().updateCameraParamsFromSettings() || scannerPreferences.pendingReload;

        // The focus mode is set after the parameter update, taken from the stored preference.
        CameraContainer.getInstance().setFocusMode(ScannerPreferences.getInstance().getFocusMode());
    }

    /**
     * A non-null callback marks the next processed frame for saving; null cancels a pending
     * request.
     */
    public void saveFrame(ResultCallback saveFrameCallback)
    {
        if (saveFrameCallback != null)
        {
            mSaveFrameCallback = saveFrameCallback;
        }
        else
        {
            mSaveFrameCallback = null;
        }
    }

    /**
     * Requests that the next processed frame be saved
     *
     * @param saveFrameCallback receives the saved files or an error
     */
    @Override
    public void takePicture(ResultCallback saveFrameCallback) {
        // With no output directory the error is reported at once and no save is queued.
        if (mGlobalData.getImagesOutputDir() == null) {
            // The shoot button is left enabled because no save is pending.
            saveFrameCallback.onResult(null, new Exception("SDCard is not accessible"));
        }
        else {
            // The button stays disabled until onPause enables it again; the request waits for the
            // next frame that passes processFrame's save checks.
            mShootBtn.setEnabled(false);
            saveFrame(saveFrameCallback);
        }
    }

    /**
     * Save an image
     * @param entry detection result of the frame
     * @param fullFrame the captured frame
     */
    public void saveFrame(final MarkerData entry, final Bitmap fullFrame, final Bitmap modifiedFrame, String creationInfo)
    {
        // The request is taken and cleared first, so only one frame is saved per request.
        ResultCallback saveFrameCallback = mSaveFrameCallback;
        mSaveFrameCallback = null;

        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        String fileName = GlobalData.DateFormatForFiles.format(date);
        File outputFolder = mGlobalData.getImagesOutputDir();
        // Names look like <device>_<date>_CPU, with a suffix and extension per file.
        String creatorName = Devices.getSimpleName() + "_" + fileName + "_" + creationInfo;

        // Sized for the image, processed image and log; Troubleshoot mode adds two more files, and
        // the list grows as needed.
        ArrayList<File> filesCreated = new ArrayList<File>(3);
        File imageFile = new File(outputFolder, creatorName + ".png");
        BitmapUtils.saveBitmap(imageFile, fullFrame);
        filesCreated.add(imageFile);

        boolean saveProcessedFrame = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0)
                .getBoolean("save_processed_frame", false);
        if (saveProcessedFrame)
        {
            File prcdImageFile = new File(outputFolder, creatorName + "_processed.png");
            BitmapUtils.saveBitmap(prcdImageFile, modifiedFrame);
            filesCreated.add(prcdImageFile);
        }
        // The log file is written only for a non-empty label, and listed only if saveTextFile
        // reports success.
        if ((entry.label != null) && (entry.label.length() > 0))
        {
            try
            {
                File logFile = new File(outputFolder, creatorName + "_log.txt");
                logFile.deleteOnExit();
                if (FileTools.saveTextFile(logFile, entry.label))
                {
                    filesCreated.add(logFile);
                }
            }
            catch (Exception e)
            {
                Log.e(
                        TAG,
                        "saveFrame error: Failed to create file " + creatorName + "_log.txt",
                        e
                );
            }
        }

        // Only the Troubleshoot view mode writes extra files; every other mode adds nothing.
        switch (mSettingsHelper.getViewMode())
        {
            case Troubleshoot:
            {
                // Troubleshoot files go to the app external storage directory, not the images
                // directory.
                final File appExternalStorageDir = new File(mGlobalData.getAppExternalStorageDir());

                try
                {
                    // An empty edit is applied to the backup preferences before their XML file is
                    // copied out of the shared prefs directory.
                    mSettingsHelper.context.getSharedPreferences(
                            "Brilanex_preferences_backup",
                            0
                    ).edit().apply();

                    File prefFile = new File(appExternalStorageDir, creatorName + "_prf.xml");
                    prefFile.deleteOnExit();
                    File prefsFile = new File(
                            mSettingsHelper.getSharedPrefsDir(),
                            "Brilanex_preferences_backup.xml");
                    // The preferences copy is listed only when copyFile reports success.
                    if (FileTools.copyFile(prefsFile, prefFile)) {
                        filesCreated.add(prefFile);
                    }
                }
                catch (Exception e) {
                    Log.e(
                            TAG,
                            "saveFrame error: Failed to create file " + creatorName + "_prf.xml",
                            e
                    );
                }

                StringBuilder prefLogText = new StringBuilder();
                // Each diagnostics pair becomes a block: for example, the pair Frame_rate and 30
                // is written as "Frame rate:" on one line, 30 on the next, then a blank line.
                for (Pair<String, String> info : (ArrayList<Pair<String, String>>) ScannerPreferences.getInstance().getDiagnosticsInfo())
                {
                    // Underscores in diagnostic keys become spaces in the text file.
                    prefLogText.append(info.first.toString().replaceAll("_", " "));
                    prefLogText.append(":\n");
                    prefLogText.append(info.second.toString());
                    prefLogText.append("\n\n");
                }

                try
                {
                    File logFile = new File(appExternalStorageDir, creatorName + "_prf_log.xml");
                    logFile.deleteOnExit();
                    // Unlike the log file above, this file is listed whatever saveTextFile
                    // returns; only an exception keeps it off the list.
                    FileTools.saveTextFile(logFile, prefLogText.toString());
                    filesCreated.add(logFile);
                }
                catch (Exception e)
                {
                    Log.e(
                            TAG,
                            "saveFrame error: Failed to create file " + creatorName + "_prf_log.xml",
                            e
                    );
                }
            }
            break;
            default:
                break;
        }

        if (mGlobalData.getImagesOutputDir() != null)
        {
            // The media scanner is given the images directory path after all files are written.
            MediaScannerConnection.scanFile(
                    mGlobalData.getContext(),
                    new String[]{ mGlobalData.getImagesOutputDir().toString() },
                    null,
                    null
            );
        }

        // The callback receives the file list through the handler, not on the calling thread.
        mGlobalData.getHandler().post(
                new TaskDispatcher(saveFrameCallback, 8, filesCreated, false)
        );
    }

    /**
     * Passes the centre point and the requested width and height to the renderer's
     * prepareReadBuffer; startCamera calls it with the screen centre.
     */
    @Override
    public void setCropCenter(int x, int y)
    {
        // Does nothing until the GPU image exists.
        if (mGPUImage != null)
            mGPUImage.renderer.prepareReadBuffer(new Point(x, y), mReqWidth, mReqHeight);
    }

    /**
     * Starts the preview into the GPU image and registers the frame client and, when enabled, the
     * FPS callback. It does nothing when already started, when the scanner is disabled, or without
     * permissions, though a missing GPU image is built before the permission check.
     */
    public void startCamera() {

        // we have to check settings for camera is enabled
        // before starting camera for case it was disabled before
        if (isCameraStarted || !Brilanex.getInstance().isScannerEnabled()) return;

        // The GPU image is created again if an earlier init did not run; permissions are checked
        // after that.
        if (mGPUImage == null) {
            Log.e(TAG, "startCamera() error: mGPUImage == null");
            initGPUImage();
        }

        if (!permissionsGranted())
        {
            return;
        }

        try
        {
            // The crop starts at the screen centre, for example (540, 960) on 1080x1920.
            setCropCenter(GlobalData.getInstance().getScreenWidth() / 2, GlobalData.getInstance().getScreenHeight() / 2);

            CameraContainer.getInstance().startPreview(mGPUImage);
            // The same object that stopCamera removes from the renderer's frameListeners.
            mGPUImage.addRenderClient(mProcessOnRGBAAvailable);
            if (mSettingsHelper.getBooleanSetting("Display_FPS", mSettingsHelper.displayFps))
            {
                GpuImageRenderer renderer = mGPUImage.renderer;
                // The renderer's callback lists are guarded by their own locks, the same ones
                // stopCamera takes.
                synchronized (renderer.fpsCallbacks)
                {
                    renderer.fpsCallbacks.add(mRunOnFPSChange);
                }
            }

            // Set only when every step succeeds, so a failed start is retried on the next call.
            isCameraStarted = true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "startCamera() error", e);
        }
    }

    /**
     * Reverses startCamera: it removes the FPS and frame clients, stops the renderer's updater
     * thread once no frame listener is left, releases the camera when permissions are held, and
     * clears isCameraStarted. It does nothing if the camera was not started.
     */
    public void stopCamera()
    {
        if (!isCameraStarted) return;

        if (mGPUImage != null)
        {
            GpuImageRenderer renderer = mGPUImage.renderer;
            synchronized (renderer.fpsCallbacks)
            {
                // Removing a callback that was never added, as when Display_FPS was off, leaves
                // the list unchanged.
                renderer.fpsCallbacks.remove(mRunOnFPSChange);
            }
            synchronized (renderer.frameListeners)
            {
                renderer.frameListeners.remove(mProcessOnRGBAAvailable);
                // stop the updater thread once no render client is left
                if (renderer.waitForReadback && renderer.frameListeners.isEmpty())
                {
                    RgbClientsUpdater updater = renderer.rgbClientsUpdater;
                    if (updater != null)
                    {
                        // running is cleared and the thread interrupted under the updater's own
                        // lock. The reference is then dropped so a new updater can be created.
                        synchronized (updater)
                        {
                            updater.running = false;
                            updater.interrupt();
                        }
                        renderer.rgbClientsUpdater = null;
                    }
                }
            }
        }
        if (permissionsGranted())
        {
            // The camera is released only when permissions were granted, mirroring startCamera.
            CameraContainer.getInstance().releaseCamera();
        }

        // Cleared even without permissions, so the next startCamera runs its full setup again.
        isCameraStarted = false;
    }

    /**
     * Configures the color filter and the detection thresholds.
     */
    public void updateDetectParams() {

        // Without permissions neither the filter nor the native thresholds change.
        if (!permissionsGranted())
        {
            return;
        }

        // Number of markers passed to configureDetect along with the thresholds.
        int markersCount = mSettingsHelper.getIntSetting(4, "Prob_Size");

        // The intensity is fixed at 1.0, so the shader output is the matrix result alone.
        float colorMatrixFactor = 1.0f;
        // The active colour matrix from the preferences becomes the shader's colorMatrix uniform.
        float[] coffVals = ScannerPreferences.getInstance().colorMatrixContainer.getActiveColorMatrix().getFloatMatrix();

        GPUImage gpuImage = mGPUImage;

        // The shader blends the matrix result with the raw colour by intensity. At 0.25 that is
        // 0.25 * matrix + 0.75 * original; 1.0 uses the matrix alone.
        GPUImageColorMatrixFilter filter = new GPUImageColorMatrixFilter("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\nvarying highp vec2 textureCoordinate;\n"
                + "\n"
                + "uniform samplerExternalOES inputImageTexture;\n"
                + "\n"
                + "uniform lowp mat4 colorMatrix;\n"
                + "uniform lowp float intensity;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec4 outputColor = textureColor * colorMatrix;\n"
                + "    \n"
                + "    gl_FragColor = (intensity * outputColor) + ((1.0 - intensity) * textureColor);\n"
                + "}");
        filter.intensity = colorMatrixFactor;
        filter.colorMatrix = coffVals;

        GpuImageRenderer renderer = gpuImage.renderer;
        // The filter is swapped on the GL thread through runOnDraw.
        renderer.runOnDrawQueue(new TaskDispatcher(3, renderer, filter));
        // Without a glView the filter is only queued and takes effect at the renderer's next draw.
        if (gpuImage.glView != null) {
            gpuImage.glView.requestRender();
        }

        // Each default applies when its key is missing; for example, with no Dark_Thresholds_Red
        // stored, the red dark threshold is 0.05.
        SharedPreferences sharedPreferences1 = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0);
        // Thresholds are stored as text. A non-numeric value throws NumberFormatException out of
        // this method.
        float dark_Thresholds_Red = Float.valueOf(sharedPreferences1.getString("Dark_Thresholds_Red", "0.05"));
        float darkPrefsGreen = Float.valueOf(sharedPreferences1.getString("Dark_Thresholds_Green", "0.05"));
        float darkPrefsBlue = Float.valueOf(sharedPreferences1.getString("Dark_Thresholds_Blue", "0.05"));

        SharedPreferences sharedPreferences2 = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0);
        float bright_Tresholds_Red = Float.valueOf(sharedPreferences2.getString("Bright_Thresholds_Red", "1.4"));
        float brightPrefsGreen = Float.valueOf(sharedPreferences2.getString("Bright_Thresholds_Green", "1.4"));
        float brightPrefsBlue = Float.valueOf(sharedPreferences2.getString("Bright_Thresholds_Blue", "1.4"));

        SharedPreferences sharedPreferences3 = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0);
        float optimizer_Red_Min_Range = Float.valueOf(sharedPreferences3.getString("Color_Optimization_Min_Range_Red", "0.5"));
        float optimizer_Green_Min_Range = Float.valueOf(sharedPreferences3.getString("Color_Optimization_Min_Range_Green", "0.5"));
        float optimizer_Blue_Min_Range = Float.valueOf(sharedPreferences3.getString("Color_Optimization_Min_Range_Blue", "0.5"));

        SharedPreferences sharedPreferences4 = mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0);
        float optimizer_Red_Max_Range = Float.valueOf(sharedPreferences4.getString("Color_Optimization_Max_Range_Red", "0.5"));
        float optimizer_Green_Max_Range = Float.valueOf(sharedPreferences4.getString("Color_Optimization_Max_Range_Green", "0.5"));
        float optimizer_Blue_Max_Range = Float.valueOf(sharedPreferences4.getString("Color_Optimization_Max_Range_Blue", "0.5"));

        // Four values per channel in R, G, B order: dark, bright, min range, max range. Green
        // bright is index 5.
        float[] configArray = new float[]{dark_Thresholds_Red, bright_Tresholds_Red, optimizer_Red_Min_Range, optimizer_Red_Max_Range,
                darkPrefsGreen, brightPrefsGreen, optimizer_Green_Min_Range, optimizer_Green_Max_Range,
                darkPrefsBlue, brightPrefsBlue, optimizer_Blue_Min_Range, optimizer_Blue_Max_Range};
        // With every key missing, the array holds 0.05, 1.4, 0.5, 0.5 for each of the three
        // channels.
        mJniConnector.configureDetect(configArray, markersCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // The camera is stopped and any pending save dropped, so the shoot button can be enabled
        // again safely.
        stopCamera();
        saveFrame(null);
        mShootBtn.setEnabled(true);
        super.onPause();
    }
}
