/*
 * Drives one Camera2 device and feeds its frames to a GPU preview renderer. selectCamera picks the
 * camera and its characteristics. startPreview releases any open device, reselects, applies saved
 * settings, sets the renderer's rotation and surface texture, and then calls openCameraDevice.
 * openCameraDevice holds a one-permit semaphore from the open request until the device callback
 * reports back, and releaseCamera waits for that permit before it closes the session and device.
 * Focus, white balance, exposure, edge and zoom changes are written into the shared
 * captureRequestBuilder and do nothing while it is null. Most setters also resubmit the builder as
 * the repeating request when captureSession is non-null, so later frames use the new values.
 */
package app.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.dispatch.CameraCloseTask;
import app.gpu.GPUImage;
import app.gpu.GpuImageRenderer;

import com.brilanex.analyzer.camera.CameraContainer$FocusMode;
import com.brilanex.analyzer.camera.CameraContainer$WhiteBalanceMode;
import com.brilanex.analyzer.gpu.Rotation;
import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.Area;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the device, session, builder, characteristics and background thread in mutable fields that
 * the callback objects and every setter share, so each method checks for null before it uses them.
 */
public final class Camera2Container extends CameraContainer {
    public static Camera2Container cachedInstance;
    /**
     * Single permit guarding device open and close. openCameraDevice takes it, and releaseCamera waits
     * for it.
     */
    public final Semaphore cameraLock;
    public final CameraManager cameraManager;
    /**
     * Set only by selectCamera. While it is null, the exposure range getters return 0, isReady
     * returns false and the hardware check falls back to returning false.
     */
    public String cameraId;
    public final CameraCloseTask focusResetTask;
    /**
     * Starts null and is not cleared by releaseCamera. The setters, getters and focus methods test
     * it first and skip their work, or return a default, while it is null.
     */
    public CaptureRequest.Builder captureRequestBuilder = null;
    public final AfStateCallback captureCallback;
    public final CameraDeviceCallback stateCallback;
    public final CameraSessionCallback sessionCallback;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public SurfaceTexture previewTexture;
    public CameraCharacteristics cameraCharacteristics;
    /**
     * Chosen by selectCamera. startPreview uses it as the surface texture size, and focusOnTouch
     * uses it for both the touch mapping and the metering scale.
     */
    public Size previewSize = null;
    public CameraDevice cameraDevice = null;
    public CameraCaptureSession captureSession = null;
    /**
     * Read by setFocusMode, where an ACTIVE_SCAN value makes a request for auto focus return
     * without touching the builder.
     */
    public Integer cachedAfState = null;

    public Camera2Container() {
        Object systemService = GlobalData.getInstance().getContext().getSystemService(Context.CAMERA_SERVICE);
        cameraManager = (CameraManager) systemService;
        cameraLock = new Semaphore(1);
        stateCallback = new CameraDeviceCallback(this);
        sessionCallback = new CameraSessionCallback(this);
        captureCallback = new AfStateCallback(this);
        // The system service, semaphore and callbacks must exist before releaseCamera and
        // selectCamera run, because both use them.
        focusResetTask = new CameraCloseTask(this, 1);
        // On a new instance releaseCamera finds no thread, session or device, so it only cycles the
        // permit.
        releaseCamera();
        // The camera is chosen here so that the getters can read cameraCharacteristics before any
        // preview is started.
        selectCamera();
    }

    public final void selectCamera() {
        CameraManager cameraManager2 = cameraManager;
        String[] cameraIdList = null;
        String selectedCameraID = null;
        try {
            cameraIdList = cameraManager2.getCameraIdList();
            // The first listed id is the fallback when no camera reports back-facing. On an empty
            // list this index throws, the catch logs it, and cameraId keeps its previous value.
            selectedCameraID = cameraIdList[0];
            // The loop stops at the first back-facing camera. If lens facing is missing, the
            // camera is skipped, and any lookup that throws aborts the whole selection.
            String[] cameraIdList2 = cameraManager2.getCameraIdList();
            int length = cameraIdList2.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                String cameraId2 = cameraIdList2[i];
                Integer facing = cameraManager2.getCameraCharacteristics(cameraId2).get(CameraCharacteristics.LENS_FACING);
                // prefer the back-facing camera
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    selectedCameraID = cameraId2;
                    break;
                }
                i++;
            }
            cameraId = selectedCameraID;
            cameraCharacteristics = cameraManager2.getCameraCharacteristics(selectedCameraID);
        } catch (Exception e) {
            Log.e("Camera2Container", "selectCameraAndPreviewSize error", e);
        }
        // Runs outside the try, so a preview size is still chosen and stored even when camera
        // selection failed.
        com.brilanex.app_sdk.utils.Size size = chooseBestPreviewSize(null);
        previewSize = new Size(size.mWidth, size.mHeight);
    }

    public final void stopBackgroundThread() {
        if (backgroundThread == null) {
            return;
        }
        try {
            // quitSafely lets messages that are already due finish, and join then waits for the
            // thread to end. Both fields are cleared only after a clean join, so an interrupt
            // leaves them set.
            backgroundThread.quitSafely();
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            Log.e("Camera2Container", "stopBackgroundThread error", e);
        }
        // Removes any pending focusResetTask from the global handler, so it cannot run after the
        // thread is gone.
        GlobalData.getInstance().getHandler().removeCallbacks(focusResetTask);
    }

    @Override
    public final int getExposureCompensation() {
        Integer value;
        // Returns 0 both when there is no builder and when the compensation key was never set, so
        // callers cannot tell those cases apart from a real 0.
        if (captureRequestBuilder == null || (value = captureRequestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION)) == null) {
            return 0;
        }
        return value.intValue();
    }

    @Override
    public final void setExposureCompensation(int value) {
        // Only acts when the compensation range has distinct bounds (getMaxExposureCompensation() is
        // the upper bound, getMinExposureCompensation() the lower). Sets AE mode 1 (ON). The value is
        // passed through without clamping to that range.
        if (captureRequestBuilder != null && getMaxExposureCompensation() != getMinExposureCompensation()) {
            try {
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, Integer.valueOf(value));
                if (captureSession != null) {
                    // Resubmits the whole builder as the repeating request, so the new
                    // compensation applies to every following preview frame and not just one.
                    captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
                }
            } catch (Exception e) {
                Log.e("Camera2Container", "CameraContainer2: setExposureCompensation error", e);
            }
        }
    }

    @Override
    public final void startPreview(GPUImage gpuImage) {
        GLSurfaceView glView;
        GpuImageRenderer mRenderer;
        try {
            // Releasing and then reselecting refreshes cameraId and cameraCharacteristics before
            // any settings or rotation are read from them.
            releaseCamera();
            selectCamera();
            ScannerPreferences prefs = ScannerPreferences.getInstance();
            // pendingReload becomes the update result OR its previous value. A successful update
            // sets it to true, and a failed one leaves it unchanged. For example, false then a
            // failed update stays false.
            boolean z = true;
            if (!CameraContainer.getInstance().updateCameraParamsFromSettings() && !prefs.pendingReload) {
                z = false;
            }
            prefs.pendingReload = z;
            setFocusMode(ScannerPreferences.getInstance().getFocusMode());
            glView = gpuImage.glView;
            mRenderer = gpuImage.renderer;
            if (glView != null) {
                glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        } catch (Exception e) {
            Log.e("Camera2Container", "Camera failed to open", e);
            return;
        }
        try {
            Rotation rotation = Rotation.NORMAL;
            // These are the defaults used when the characteristics lookup throws, so the preview
            // falls back to a back-facing sensor mounted at 90 degrees.
            int facing = CameraCharacteristics.LENS_FACING_BACK;
            int orientation = 90;
            try {
                facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING).intValue();
                orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
            } catch (Exception e2) {
            }
            int orientation2 = orientation;
            // The sum is reduced modulo 360 before matching. For example, a back sensor at 90
            // becomes 450 and then 90, which gives ROTATION_90. Any result other than 90, 180 or
            // 270 leaves NORMAL.
            if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                orientation2 += 360;
            }
            int i = orientation2 % 360;
            if (i == 90) {
                rotation = Rotation.ROTATION_90;
            } else if (i == 180) {
                rotation = Rotation.ROTATION_180;
            } else if (i == 270) {
                rotation = Rotation.ROTATION_270;
            }
            // The renderer's rotation must be set and its vertices recalculated before the texture
            // is created at the preview size.
            mRenderer.flipped = false;
            mRenderer.rotation = rotation;
            mRenderer.calculateVertices();
            previewTexture = mRenderer.setUpSurfaceTexture(previewSize.getWidth(), previewSize.getHeight());
            // The device is opened last, so previewTexture and the renderer's rotation are already
            // in place when the open request goes out.
            openCameraDevice();
        } catch (Exception e3) {
            Log.e("Camera2Container", "Camera failed to open", e3);
        }
    }

    @Override
    public final void focusOnTouch(View view, MotionEvent event) {
        MeteringRectangle[] valueArray;
        double y;
        double x;
        View view2 = view;
        MotionEvent motionEvent = event;
        List<Area> areas = null;
        // Without a view or event, the saved focus mode is reapplied and areas stays null, which
        // later sends a single zero-size, zero-weight region.
        if (view2 == null || motionEvent == null) {
            setFocusMode(ScannerPreferences.getInstance().getFocusMode());
        } else {
            double touchX = (double) motionEvent.getX();
            double touchY = (double) motionEvent.getY();
            // viewWidth holds the view's height and viewHeight its width, so the view's axes are
            // taken transposed against the preview's.
            double viewWidth = (double) view.getHeight();
            double viewHeight = (double) view.getWidth();
            double previewWidth = (double) previewSize.getWidth();
            double previewHeight = (double) previewSize.getHeight();
            // The smaller factor scales both coordinates, and the other axis gets a centring
            // offset. Example: preview 1920x1080 in a 1080x2160 view gives scaleX 0.889 and scaleY
            // 1. A touch at (540, 1080) maps to x 540 and y 960.
            double scaleX = previewWidth / viewWidth;
            double scaleY = previewHeight / viewHeight;
            // map the touch point from view coordinates to preview coordinates
            if (scaleX < scaleY) {
                x = (touchX * scaleX) + ((previewHeight - (viewHeight * scaleX)) / 2.0d);
                y = touchY * scaleX;
            } else {
                x = touchX * scaleY;
                y = touchY * scaleY + ((previewWidth - (viewWidth * scaleY)) / 2.0d);
            }
            // Both coordinates are clamped so the 20x20 rectangle built below stays at least 10
            // units inside the preview.
            double focusY = previewHeight - x;
            if (y < 10) {
                y = 10;
            } else if (y > previewWidth - 10) {
                y = previewWidth - 10;
            }
            if (focusY < 10) {
                focusY = 10.0d;
            } else if (focusY > previewHeight - 10) {
                focusY = previewHeight - 10;
            }
            Rect rect = new Rect((int) y - 10, (int) focusY - 10, (int) y + 10, (int) focusY + 10);
            ArrayList<Area> areaList = new ArrayList<>(1);
            // 1000 is the highest weight a Camera2 metering rectangle accepts.
            areaList.add(new Area(rect, 1000));
            areas = areaList;
            // Switches to auto focus before the region is triggered. setFocusMode skips this while
            // a scan is already active.
            setFocusMode(CameraContainer$FocusMode.auto);
        }
        try {
            if (areas == null || areas.isEmpty()) {
                valueArray = new MeteringRectangle[]{new MeteringRectangle(0, 0, 0, 0, 0)};
            } else {
                MeteringRectangle[] areaArray = new MeteringRectangle[areas.size()];
                int i = 0;
                // Regions are in active-array pixels. The preview shows the centred part of the
                // crop region that has its aspect ratio, so preview units are scaled onto that part.
                Rect crop = captureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
                if (crop == null) {
                    crop = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                }
                // Example: a 4000x3000 crop and a 1920x1080 preview give scale 2.083, left 0 and
                // top 375. The rectangle (950, 530, 970, 550) then becomes (1979, 1479, 2020,
                // 1520).
                double scale = Math.min(crop.width() / (double) previewSize.getWidth(), crop.height() / (double) previewSize.getHeight());
                int left = crop.left + (int) ((crop.width() - previewSize.getWidth() * scale) / 2.0d);
                int top = crop.top + (int) ((crop.height() - previewSize.getHeight() * scale) / 2.0d);
                for (Area item : areas) {
                    Rect r = item.rect;
                    areaArray[i] = new MeteringRectangle(new Rect(left + (int) (r.left * scale), top + (int) (r.top * scale), left + (int) (r.right * scale), top + (int) (r.bottom * scale)), item.weight);
                    i++;
                }
                valueArray = areaArray;
            }
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, valueArray);
            // The START trigger goes out in a single capture, not in the repeating request, so the
            // focus scan starts once.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            if (captureSession != null) {
                captureSession.capture(captureRequestBuilder.build(), captureCallback, backgroundHandler);
            }
            // The trigger is cleared even when there is no session, so later repeating builds
            // cannot restart the scan. The AF regions stay in the builder.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
        } catch (Exception e) {
            Log.e("Camera2Container", "CameraContainer2: setFocusAreas(List<Area> value) error", e);
        }
    }

    @Override
    public final void setFocusMode(CameraContainer$FocusMode value) {
        // With no builder, the call does nothing and does not log.
        if (captureRequestBuilder != null) {
            if (!isFocusModeSupported(value)) {
                Log.e("Camera2Container", "Error setFocusMode - unsupported mode: " + value.name());
                return;
            }
            try {
                switch (value) {
                    case auto:
                        // When the cached AF state is ACTIVE_SCAN, auto leaves the builder
                        // and session untouched.
                        if (cachedAfState != null && cachedAfState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) {
                            return;
                        }
                        // Picks the same mode that isFocusModeSupported checked for auto: AUTO
                        // when the hardware check passes, otherwise CONTINUOUS_PICTURE.
                        if (isHardwareLevelSupported()) {
                            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        } else {
                            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        }
                        break;
                    // Turns AF off (0) and drives the lens to infinity, which is a focus distance
                    // of 0 diopters.
                    case infinity:
                        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                        captureRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, Float.valueOf(0.0f));
                        break;
                    // Modes other than auto and infinity return without resubmitting the builder.
                    default:
                        return;
                }
                // Only auto and infinity reach this point, and the repeating request is refreshed
                // so the change takes effect.
                if (captureSession != null) {
                    captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
                }
            } catch (Throwable th) {
                Log.e("Camera2Container", "Error setFocusMode", th);
            }
        }
    }

    @Override
    public final int getMaxExposureCompensation() {
        Range<Integer> value;
        // Returns 0 when no camera is selected, when the range is missing, or when the lookup
        // throws, matching getMinExposureCompensation.
        if (cameraId == null) {
            return 0;
        }
        try {
            value = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            if (value != null) {
                return value.getUpper().intValue();
            }
        } catch (Exception e) {
            Log.e("Camera2Container", "getMaxExposureCompensation error", e);
        }
        return 0;
    }

    @Override
    public final float getMaxZoom() {
        try {
            // The maximum digital zoom is scaled by 10, with 1 as the floor. A 4.0x camera gives
            // 40, and a missing value or an exception gives 1.
            float mf = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).floatValue() * 10.0f;
            if (mf < 1.0f) {
                return 1.0f;
            }
            return mf;
        } catch (Exception e) {
        }
        return 1.0f;
    }

    @Override
    public final int getMinExposureCompensation() {
        Range<Integer> value;
        if (cameraId == null) {
            return 0;
        }
        try {
            value = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            if (value != null) {
                return value.getLower().intValue();
            }
        } catch (Exception e) {
            Log.e("Camera2Container", "getMinExposureCompensation error", e);
        }
        return 0;
    }

    @Override
    public final com.brilanex.app_sdk.utils.Size[] getSupportedPreviewSizes() {
        try {
            // Lists the SurfaceTexture output sizes in the order the configuration map returns
            // them, with no sorting. Any failure, such as missing characteristics, logs the error
            // and returns an empty array.
            android.util.Size[] previewSizes = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
            com.brilanex.app_sdk.utils.Size[] sorted = new com.brilanex.app_sdk.utils.Size[previewSizes.length];
            for (int k = 0; k < previewSizes.length; k++) {
                sorted[k] = new com.brilanex.app_sdk.utils.Size(previewSizes[k].getWidth(), previewSizes[k].getHeight());
            }
            return sorted;
        } catch (Exception e) {
            Log.e("Camera2Container", e.getMessage());
            return new com.brilanex.app_sdk.utils.Size[0];
        }
    }

    @Override
    public final CameraContainer$WhiteBalanceMode getWhiteBalanceMode() {
        CameraContainer$WhiteBalanceMode value = null;
        if (captureRequestBuilder == null) {
            return null;
        }
        Integer awbMode = captureRequestBuilder.get(CaptureRequest.CONTROL_AWB_MODE);
        if (awbMode != null) {
            // Cases 1 to 8 are Camera2's CONTROL_AWB_MODE values from AUTO to SHADE. OFF (0), any
            // other value, or an unset key returns null.
            switch (awbMode.intValue()) {
                case 1:
                    value = CameraContainer$WhiteBalanceMode.auto;
                    break;
                case 2:
                    value = CameraContainer$WhiteBalanceMode.incandescent;
                    break;
                case 3:
                    value = CameraContainer$WhiteBalanceMode.fluorescent;
                    break;
                case 4:
                    value = CameraContainer$WhiteBalanceMode.warm_fluorescent;
                    break;
                case 5:
                    value = CameraContainer$WhiteBalanceMode.daylight;
                    break;
                case 6:
                    value = CameraContainer$WhiteBalanceMode.cloudy_daylight;
                    break;
                case 7:
                    value = CameraContainer$WhiteBalanceMode.twilight;
                    break;
                case 8:
                    value = CameraContainer$WhiteBalanceMode.shade;
                    break;
            }
        }
        return value;
    }

    @Override
    public final boolean isAutoFocusSupported() {
        return isFocusModeSupported(CameraContainer$FocusMode.auto);
    }

    @Override
    public final boolean isReady() {
        // Checks only that a camera id was chosen, not that the device or session is open.
        if (cameraId == null) {
            Log.e("Camera2Container", "CameraContainer2: mSelectedCameraID == null");
            return false;
        }
        return true;
    }

    @Override
    public final boolean isZoomSupported() {
        // Because getMaxZoom multiplies by 10, this is true only when the maximum digital zoom is
        // above 1.0x.
        return getMaxZoom() > 10.0f;
    }

    @Override
    public final void releaseCamera() {
        Semaphore semaphore = cameraLock;
        boolean locked = false;
        // The thread is stopped before the permit is taken. The wait below blocks while an open
        // request still holds the permit.
        stopBackgroundThread();
        try {
            semaphore.acquire();
            locked = true;
            if (captureSession != null) {
                // The session is closed before the device it belongs to, and both fields are
                // nulled so the setters stop submitting requests.
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (InterruptedException e) {
            // If the wait is interrupted, locked is still false, so the finally block does not
            // release a permit that was never taken.
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            if (locked) {
                semaphore.release();
            }
        }
    }

    @Override
    public final boolean updateCameraParamsFromSettings() {
        // Requires both a selected camera and a builder, so before the device is ready this
        // returns false without changing anything.
        if (cameraId == null || captureRequestBuilder == null) {
            return false;
        }
        setFocusMode(ScannerPreferences.getInstance().getFocusMode());
        try {
            ScannerPreferences prefs = ScannerPreferences.getInstance();
            CameraContainer$WhiteBalanceMode wb = getWhiteBalanceMode();
            CameraContainer$WhiteBalanceMode savedWb = prefs.getWhiteBalanceMode();
            // The saved white balance is applied only when the builder already has a mode that
            // differs from it. An unset mode leaves the saved value unapplied.
            if (wb != null && wb != savedWb) {
                setWhiteBalance(savedWb);
            }
            if (isZoomSupported()) {
                // setZoom changes only the builder. The repeating request at the end is what
                // submits the new crop.
                setZoom(prefs.getCameraZoom());
            }
            if (prefs.exposureCompensationType == R.string.exposure_type_off) {
                setExposureCompensation(0);
            }
            prefs.getBooleanSetting("c2_api_enabled", false);
            // The sharpness setting defaults to true. It prefers edge mode 0 (OFF) and otherwise
            // asks for 1 (FAST), which setEdgeMode ignores if the camera lacks it as well.
            if (prefs.context.getSharedPreferences("Brilanex_preferences", 0).getBoolean("set_sharpness_to_minimum", true)) {
                if (isEdgeModeSupported(0)) {
                    setEdgeMode(0);
                } else {
                    setEdgeMode(1);
                }
            }
            // One resubmission covers every builder change above, including the zoom crop. The
            // method returns true even when no session exists.
            if (captureSession != null) {
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
            }
            return true;
        } catch (Throwable th) {
            Log.e("Camera2Container", "updateCameraParamsFromSettings error:", th);
            return false;
        }
    }

    /**
     * Sets a crop that stays centered on the active array, but only in the builder. The caller
     * submits it. The argument is truncated to an int, and each unit moves every edge by one
     * hundredth of (width - width / getMaxZoom()). For example, with a 4000x3000 array,
     * getMaxZoom() of 40 and an argument of 50: cropWidth 100, step 39, offset 1950, rounded
     * to 1948. Vertically: step 29, offset 1450, rounded to 1448. This gives Rect(1948, 1448,
     * 2052, 1552).
     */
    public final void setZoom(float zoom) {
        float maxZoom = getMaxZoom();
        Rect sensorRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int currentCropWidth = (int) (((float) sensorRect.width()) / maxZoom);
        int currentCropHeight = (int) (((float) sensorRect.height()) / maxZoom);
        int currentWidth = sensorRect.width() - currentCropWidth;
        int currentHeight = sensorRect.height() - currentCropHeight;
        int newX = currentWidth / 100;
        int newY = currentHeight / 100;
        int zoomSteps = (int) zoom;
        int newX2 = newX * zoomSteps;
        // round offsets down to a multiple of 4
        int newX3 = newX2 - (newX2 & 3);
        int newY2 = newY * zoomSteps;
        int newY3 = newY2 - (newY2 & 3);
        captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, new Rect(newX3, newY3, sensorRect.width() - newX3, sensorRect.height() - newY3));
    }

    public final void setWhiteBalance(CameraContainer$WhiteBalanceMode value) {
        int mode;
        // A null mode or a missing builder is ignored without logging. An enum value with no
        // mapping gets -1 and is only logged.
        if (captureRequestBuilder != null && value != null) {
            switch (value) {
                case auto:
                    mode = 1;
                    break;
                case incandescent:
                    mode = 2;
                    break;
                case fluorescent:
                    mode = 3;
                    break;
                case warm_fluorescent:
                    mode = 4;
                    break;
                case daylight:
                    mode = 5;
                    break;
                case cloudy_daylight:
                    mode = 6;
                    break;
                case twilight:
                    mode = 7;
                    break;
                case shade:
                    mode = 8;
                    break;
                default:
                    mode = -1;
                    break;
            }
            if (-1 != mode) {
                try {
                    // Writes the inverse of the mapping in getWhiteBalanceMode, so reading after a
                    // write gives back the same enum value.
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, Integer.valueOf(mode));
                    if (captureSession != null) {
                        captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
                    }
                } catch (Exception e) {
                    Log.e("Camera2Container", "CameraContainer2: setWhiteBalance error", e);
                }
            } else {
                Log.e("Camera2Container", "CameraContainer2: setWhiteBalance error - mode not found:" + value.name());
            }
        }
    }

    public final boolean isEdgeModeSupported(int value) {
        if (cameraCharacteristics == null) {
            return false;
        }
        boolean supported = false;
        // Scans the advertised edge modes and stops at the first match. Missing characteristics or
        // a missing list gives false.
        int[] modes = cameraCharacteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES);
        if (modes != null) {
            int length = modes.length;
            int j = 0;
            while (true) {
                if (j >= length || supported) {
                    break;
                }
                supported = value == modes[j];
                j++;
            }
        }
        return supported;
    }

    public final boolean isFocusModeSupported(CameraContainer$FocusMode value) {
        try {
            int[] afModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            int findMode = -1;
            switch (value) {
                case auto:
                    // The mode checked for auto depends on the hardware check, the same choice
                    // setFocusMode makes when it sets auto.
                    findMode = isHardwareLevelSupported() ? CaptureRequest.CONTROL_AF_MODE_AUTO : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                    break;
                case infinity:
                    findMode = CaptureRequest.CONTROL_AF_MODE_OFF;
                    break;
            }
            boolean hasJ = false;
            if (afModes != null) {
                int length = afModes.length;
                boolean hasJ2 = false;
                // Scans from the end of the list. Focus modes other than auto and infinity keep -1
                // and so find no match. Any exception, such as null characteristics or a null
                // value, returns false.
                while (true) {
                    if (length == 0) {
                        break;
                    } else if (afModes[length - 1] == findMode) {
                        hasJ2 = true;
                        break;
                    } else {
                        length--;
                    }
                }
                hasJ = hasJ2;
            }
            return hasJ;
        } catch (Exception e) {
            return false;
        }
    }

    public final void setEdgeMode(int value) {
        // Unsupported modes are skipped without logging, so the edge mode already in the builder
        // stays unchanged.
        if (captureRequestBuilder != null && isEdgeModeSupported(value)) {
            try {
                captureRequestBuilder.set(CaptureRequest.EDGE_MODE, Integer.valueOf(value));
                if (captureSession != null) {
                    captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
                }
            } catch (Exception e) {
                Log.e("Camera2Container", "CameraContainer2: setEdgeMode error", e);
            }
        }
    }

    public final boolean isHardwareLevelSupported() {
        if (cameraId != null) {
            try {
                // Returns true when the reported hardware level value is 2 or more. Otherwise the
                // check falls through to the lens test below.
                Integer level = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level != null) {
                    if (level.intValue() == 2) {
                        if (2 == level.intValue()) {
                            return true;
                        }
                    } else if (2 <= level.intValue()) {
                        return true;
                    }
                }
            } catch (Exception c) {
                android.util.Log.e("Camera2Container", "isHardwareLevelSupported Error", c);
            }
        }
        float miniFocusDistance = 0.0f;
        if (cameraId != null) {
            Float minimumLensFocus = null;
            try {
                minimumLensFocus = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
            } catch (Exception c2) {
                android.util.Log.e("Camera2Container", "isHardwareLevelSupported Error", c2);
            }
            if (minimumLensFocus != null) {
                miniFocusDistance = minimumLensFocus.floatValue();
            }
        }
        // The fallback is true only for a positive minimum focus distance. For example, level 0
        // with 10.0 diopters gives true, and a missing value or 0 gives false.
        if (miniFocusDistance > 0.0f) {
            return true;
        }
        return false;
    }

    public final void triggerAutoFocus() {
        if (captureSession != null && captureRequestBuilder != null && backgroundHandler != null) {
            try {
                // The request is built while the trigger is START, and the trigger is cleared
                // before the capture is sent. The built request keeps START while the builder
                // never holds it afterwards.
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                CaptureRequest request = captureRequestBuilder.build();
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                captureSession.capture(request, captureCallback, backgroundHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits up to 2.5 seconds for the single permit. A timeout throws a RuntimeException. Once the
     * open is requested, the permit stays held until CameraDeviceCallback reports the outcome; when
     * the open is refused or throws, it is given back here, so releaseCamera does not block on it.
     */
    public final void openCameraDevice() throws CameraAccessException, InterruptedException {
        if (cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
            if (ContextCompat.checkSelfPermission(GlobalData.getInstance().getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // stateCallback receives the outcome and, per the note above, is what must
                    // give the permit back after a successful request.
                    cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
                } catch (Exception e) {
                    cameraLock.release();
                    throw e;
                }
            } else {
                cameraLock.release();
                // Without the camera permission, the permit is given back and a StartupTask is
                // posted on the global handler instead of opening the device.
                GlobalData.getInstance().getHandler().post(new StartupTask(1));
            }
        } else {
            throw new RuntimeException("Time out waiting to lock camera opening.");
        }
    }
}
