/*
 * Runs a camera through the android.hardware.Camera API for the scanner preview. startPreview
 * releases and reopens the camera, pushes the stored scanner settings onto it, and queues a draw
 * task whose callback attaches the renderer's SurfaceTexture. It then starts the preview, and the
 * whole sequence is retried up to ten times. Every setter writes through applyParameters, which
 * keeps the parameters cache that the getters read in step with the device. Focus-mode changes go
 * through a delayed TaskDispatcher, while focus and metering areas are written at once.
 */
package app.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import app.dispatch.TaskDispatcher;
import app.gpu.DispatchRunnable;
import app.gpu.GPUImage;

import com.brilanex.analyzer.camera.CameraContainer$FocusMode;
import com.brilanex.analyzer.camera.CameraContainer$WhiteBalanceMode;
import com.brilanex.analyzer.gpu.Rotation;
import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.Area;
import com.brilanex.app_sdk.utils.Size;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Container for the android.hardware.Camera API. A non-null parameters field is the readiness
 * test: isReady only checks it, and most getters return defaults until it is set.
 */
public final class Camera1Container extends CameraContainer {
    public static Camera1Container cachedInstance;
    /**
     * Fixed candidates handed to chooseBestPreviewSize when the camera opens, and the list
     * getSupportedPreviewSizes reports before parameters exist.
     */
    public final Size[] previewSizes = new Size[]{new Size(1920, 1080), new Size(1280, 960), new Size(1024, 768), new Size(960, 720)};
    /**
     * Holds the open device, or null when none is open; openCamera sets it and releaseCamera
     * clears it.
     */
    public Camera camera;
    /**
     * Written only by applyParameters, which replaces it with the device's own copy when a push is
     * rejected.
     */
    public Camera.Parameters parameters;
    /**
     * Receives the opened camera in openCamera and supplies the handler and target for
     * setFocusMode, which does nothing while this is null.
     */
    public CameraState cameraHolder;

    /**
     * Writes the white-balance string for the mode into params only; the device is unchanged until
     * params are applied. A null mode leaves params as they are, and the strings mirror those
     * parsed by getWhiteBalanceMode.
     */
    public static void applyWhiteBalance(Camera.Parameters params, CameraContainer$WhiteBalanceMode whiteBalanceMode) {
        if (whiteBalanceMode == null) {
            return;
        }
        switch (whiteBalanceMode) {
            case auto:
                params.setWhiteBalance("auto");
                return;
            case cloudy_daylight:
                params.setWhiteBalance("cloudy-daylight");
                return;
            case daylight:
                params.setWhiteBalance("daylight");
                return;
            case fluorescent:
                params.setWhiteBalance("fluorescent");
                return;
            case incandescent:
                params.setWhiteBalance("incandescent");
                return;
            case warm_fluorescent:
                params.setWhiteBalance("warm-fluorescent");
                return;
            case shade:
                params.setWhiteBalance("shade");
                return;
            case twilight:
                params.setWhiteBalance("twilight");
                return;
        }

    }

    /**
     * Reads the cached value, so it reflects the last applied parameters rather than a fresh
     * query, and returns 0 before the camera is ready.
     */
    @Override
    public final int getExposureCompensation() {
        if (!this.isReady()) {
            return 0;
        }
        return this.parameters.getExposureCompensation();
    }

    /**
     * Ignored until parameters exist; otherwise the value goes into the cache and is pushed to the
     * camera at once.
     */
    @Override
    public final void setExposureCompensation(int exposure) {
        if (!this.isReady()) {
            return;
        }
        this.parameters.setExposureCompensation(exposure);
        this.applyParameters(this.parameters);
    }

    @Override
    public final void startPreview(GPUImage gpuImage) {
        // Up to ten attempts to open the camera and start the preview
        int attemptsLeft = 10;
        while (attemptsLeft > 0) {
            try {
                // Each attempt starts from a released camera, so a half-opened device from a
                // failed try is not reused.
                this.releaseCamera();
                this.openCamera();
                ScannerPreferences appSettings = ScannerPreferences.getInstance();
                // The settings pass runs on CameraContainer.getInstance(). Its result is ORed into
                // pendingReload, so a reload that was already pending stays set even when this
                // pass applies nothing.
                appSettings.pendingReload = CameraContainer.getInstance().updateCameraParamsFromSettings() | appSettings.pendingReload;
                // Queues the preferred focus mode through setFocusMode's delayed dispatch rather
                // than applying it here.
                this.setFocusMode(ScannerPreferences.getInstance().getFocusMode());
                if (gpuImage.glView != null) {
                    gpuImage.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                }
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                // Orientation is always read from camera index 0, whichever camera openCamera
                // picked.
                Camera.getCameraInfo(0, cameraInfo);
                // Example: a back camera reporting 90 gives (90 + 360) % 360 = 90, so ROTATION_90.
                // Any angle other than 90, 180 or 270 leaves NORMAL.
                int angle = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? cameraInfo.orientation : cameraInfo.orientation + 360) % 360;
                Rotation rotation = Rotation.NORMAL;
                if (angle == 90) {
                    rotation = Rotation.ROTATION_90;
                } else if (angle == 180) {
                    rotation = Rotation.ROTATION_180;
                } else if (angle == 270) {
                    rotation = Rotation.ROTATION_270;
                }
                gpuImage.renderer.flipped = false;
                gpuImage.renderer.rotation = rotation;
                gpuImage.renderer.calculateVertices();
                // The draw task carries the cached preview size, or 0 x 0 when not ready. It also
                // carries a kind-0 PreviewTextureCallback, which attaches the renderer's texture
                // to this camera when it reports back.
                DispatchRunnable drawTask = new DispatchRunnable(
                        this.isReady() ? this.parameters.getPreviewSize().width : 0,
                        gpuImage.renderer,
                        new PreviewTextureCallback(this, 0),
                        this.isReady() ? this.parameters.getPreviewSize().height : 0,
                        0);
                gpuImage.renderer.runOnDrawQueue(drawTask);
                // The preview starts only after the draw task is queued; reaching this point ends
                // the loop by zeroing attemptsLeft.
                this.camera.startPreview();
                attemptsLeft = 0;
            } catch (Exception exception) {
                Log.e("CameraInput", "can't init mCamera", exception);
                this.releaseCamera();
                --attemptsLeft;
            }
        }
        // When every attempt has failed, posts StartupTask 0, the camera-unavailable toast, on the
        // global handler.
        if (this.camera == null) {
            GlobalData.getInstance().getHandler().post(new StartupTask(0));
        }
    }

    @Override
    public final void focusOnTouch(View view, MotionEvent motionEvent) {
        ArrayList<Area> areas = null;
        // With both a view and an event, builds one 100 x 100 area around the touch and switches
        // to auto focus. Otherwise areas stays null and the preferred focus mode is restored.
        if (view != null && motionEvent != null) {
            areas = new ArrayList<>(1);
            double focusX = motionEvent.getX();
            double focusY = motionEvent.getY();
            double width = view.getWidth();
            double height = view.getHeight();
            // Maps the touch into a 0..2000 space that is later shifted to -1000..1000. x is
            // mirrored and becomes the rect's vertical axis, while y becomes horizontal. Example:
            // a 1080 x 1920 view touched at (270, 480) gives focusX = 1500 and focusY = 500.
            focusX = (width - focusX) / width * 2000.0;
            focusY = focusY / height * 2000.0;
            // Clamping to 50..1950 keeps the 100-wide rect inside -1000..1000; for example, focusY
            // = 50 gives left = -1000 and right = -900.
            if (focusY < 50.0) {
                focusY = 50.0;
            } else if (focusY > 1950.0) {
                focusY = 1950.0;
            }
            if (focusX < 50.0) {
                focusX = 50.0;
            } else if (focusX > 1950.0) {
                focusX = 1950.0;
            }

            // Shifts by -1000 and centres the rect on the point. The example above yields
            // Rect(-550, 450, -450, 550) with weight 1000.
            Rect rect = new Rect((int) (focusY - 1000.0) - 50, (int) (focusX - 1000.0) - 50, (int) (focusY - 1000.0) + 50, (int) (focusX - 1000.0) + 50);
            Area area = new Area(rect, 1000);
            areas.add(area);
            this.setFocusMode(CameraContainer$FocusMode.auto);
        } else {
            this.setFocusMode(ScannerPreferences.getInstance().getFocusMode());
        }

        // Converts the areas to Camera.Area and applies them; in the no-touch case the null areas
        // are passed through unchanged.
        if (this.isReady()) {
            ArrayList<Camera.Area> focusAreas = null;
            if (areas != null) {
                focusAreas = new ArrayList<>(areas.size());
                for (Area area : areas) {
                    focusAreas.add(new Camera.Area(area.rect, area.weight));
                }
            }
            this.parameters.setFocusAreas(focusAreas);
            this.applyParameters(this.parameters);
        }

        // Metering uses the same areas in a second push. If the first push was rejected,
        // applyParameters has already refreshed the cache from the camera, so this step starts
        // from the device's values.
        if (this.isReady()) {
            ArrayList<Camera.Area> meteringAreas = null;
            if (areas != null) {
                meteringAreas = new ArrayList<>(areas.size());
                for (Area area : areas) {
                    meteringAreas.add(new Camera.Area(area.rect, area.weight));
                }
            }
            this.parameters.setMeteringAreas(meteringAreas);
            this.applyParameters(this.parameters);
        }
    }

    /**
     * Does not touch parameters. It wraps the holder, the mode and a kind-0 ScannerModeCallback,
     * which ignores its result, in a TaskDispatcher and posts it after 100 ms. Nothing happens
     * while cameraHolder is null.
     */
    @Override
    public final void setFocusMode(CameraContainer$FocusMode lastFocusMode) {

        CameraState holder = this.cameraHolder;
        if (holder != null) {

            ScannerModeCallback scannerModeCallback = new ScannerModeCallback(0);
            TaskDispatcher taskDispatcher = new TaskDispatcher(holder, lastFocusMode, scannerModeCallback);
            holder.globalData.getHandler().postDelayed(taskDispatcher, 100L);

        }

    }

    @Override
    public final int getMaxExposureCompensation() {
        if (!this.isReady()) {
            return 0;
        }
        return this.parameters.getMaxExposureCompensation();
    }

    /**
     * Returns 0 when zoom is unsupported or parameters are missing; otherwise the camera's integer
     * maximum is widened to float.
     */
    @Override
    public final float getMaxZoom() {
        if (!this.isZoomSupported()) {
            return 0.0f;
        }
        return this.parameters.getMaxZoom();
    }

    @Override
    public final int getMinExposureCompensation() {
        if (!this.isReady()) {
            return 0;
        }
        return this.parameters.getMinExposureCompensation();
    }

    /**
     * Before parameters exist, the fixed previewSizes array itself is returned. Afterwards a new
     * array is built from the camera's supported sizes in their reported order.
     */
    @Override
    public final Size[] getSupportedPreviewSizes() {
        if (!this.isReady()) {
            return this.previewSizes;
        }
        List<Camera.Size> supportedSizes = this.parameters.getSupportedPreviewSizes();
        Size[] sizes = new Size[supportedSizes.size()];
        for (int i = 0; i < sizes.length; ++i) {
            sizes[i] = new Size(supportedSizes.get(i).width, supportedSizes.get(i).height);
        }
        return sizes;
    }

    @Override
    public final CameraContainer$WhiteBalanceMode getWhiteBalanceMode() {
        // Converts the camera's white-balance string to the enum. Returns null when parameters are
        // missing, the camera reports no white balance, or the string has no enum value.
        if (this.isReady() && this.parameters.getWhiteBalance() != null) {
            switch (this.parameters.getWhiteBalance()) {
                case "auto":
                    return CameraContainer$WhiteBalanceMode.auto;
                case "cloudy-daylight":
                    return CameraContainer$WhiteBalanceMode.cloudy_daylight;
                case "daylight":
                    return CameraContainer$WhiteBalanceMode.daylight;
                case "fluorescent":
                    return CameraContainer$WhiteBalanceMode.fluorescent;
                case "incandescent":
                    return CameraContainer$WhiteBalanceMode.incandescent;
                case "warm-fluorescent":
                    return CameraContainer$WhiteBalanceMode.warm_fluorescent;
                case "shade":
                    return CameraContainer$WhiteBalanceMode.shade;
                case "twilight":
                    return CameraContainer$WhiteBalanceMode.twilight;
            }
        }
        return null;
    }

    /**
     * True only when parameters exist and the supported focus modes include "auto"; a null list
     * counts as unsupported.
     */
    @Override
    public final boolean isAutoFocusSupported() {
        if (!this.isReady()) {
            return false;
        }
        List<String> list = this.parameters.getSupportedFocusModes();
        return list != null && list.contains("auto");
    }

    @Override
    public final boolean isReady() {
        return this.parameters != null;
    }

    @Override
    public final boolean isZoomSupported() {
        return this.isReady() && this.parameters.isZoomSupported();
    }

    /**
     * Clears callbacks, stops the preview and releases the device in that order. Each step has its
     * own try, so a failure in one still lets the later ones run. Errors whose message mentions
     * "release()" are not logged. Only the camera field is cleared; the cached parameters stay as
     * they were.
     */
    @Override
    public final void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.setPreviewCallback(null);
            } catch (Exception e) {
                if (!e.getMessage().contains("release()")) {
                    Log.e("Camera1Container", "CameraContainer.releaseCamera()", e);
                }
            }

            try {
                this.camera.stopPreview();
            } catch (Exception e) {
                if (!e.getMessage().contains("release()")) {
                    Log.e("Camera1Container", "CameraContainer.releaseCamera()", e);
                }
            }

            try {
                this.camera.release();
            } catch (Exception e) {
                if (!e.getMessage().contains("release()")) {
                    Log.e("Camera1Container", "CameraContainer.releaseCamera()", e);
                }
            }

            this.camera = null;
        }

    }

    // Applies the stored scanner settings to the open camera
    @Override
    public final boolean updateCameraParamsFromSettings() {
        // Returns false when no camera is open or when the work throws; otherwise it returns the
        // result of applyParameters. All edits go onto a fresh copy of the camera's parameters.
        if (this.camera == null) {
            return false;
        }
        boolean applied = false;
        try {
            ScannerPreferences settings = ScannerPreferences.getInstance();
            Camera.Parameters currentParameters = this.camera.getParameters();
            if (currentParameters == null) {
                throw new Exception("camera.getParameters() returned null");
            }
            // The current mode comes from the cache, not from currentParameters. White balance is
            // written only when that mode is known and differs from the user's choice.
            CameraContainer$WhiteBalanceMode currentWB = this.getWhiteBalanceMode();
            CameraContainer$WhiteBalanceMode currentUserWB = settings.getWhiteBalanceMode();
            if (currentWB != null && currentWB != currentUserWB) {
                Camera1Container.applyWhiteBalance(currentParameters, currentUserWB);
            }
            if (currentParameters.isZoomSupported()) {
                int zoom = currentParameters.getZoom();
                // The stored zoom is cast to int, clamped to the camera's maximum, and the clamped
                // value is saved back. Example: a stored 40 with a maximum of 30 sets zoom 30 and
                // stores 30.
                int desired = (int)settings.getCameraZoom();
                if (desired > currentParameters.getMaxZoom()) {
                    desired = currentParameters.getMaxZoom();
                    settings.setCameraZoom(desired);
                }
                if (zoom != desired) {
                    currentParameters.setZoom(desired);
                }
            }
            // When the exposure type is off, compensation is reset to 0; other types leave it
            // unchanged.
            if (settings.exposureCompensationType == R.string.exposure_type_off) {
                currentParameters.setExposureCompensation(0);
            }
            settings.getBooleanSetting("c2_api_enabled", false);
            // The sharpness flag defaults to true. The minimum is read from "min-sharpness", then
            // from "sharpness-min", and "0" is used when neither key exists.
            if (settings.context.getSharedPreferences("Brilanex_preferences", 0).getBoolean("set_sharpness_to_minimum", true)) {
                String minimumSharpness = currentParameters.get("min-sharpness");
                if (minimumSharpness == null) {
                    minimumSharpness = currentParameters.get("sharpness-min");
                }
                currentParameters.set("sharpness", minimumSharpness != null ? minimumSharpness : "0");
            }
            applied = this.applyParameters(currentParameters);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return applied;
    }

    public final boolean applyParameters(Camera.Parameters parameters) {
        // The cache changes even when no camera is open. When the camera rejects the parameters,
        // the cache is read back from it and false is returned.
        this.parameters = parameters;
        if (this.camera != null) {
            try {
                this.camera.setParameters(parameters);
            } catch (Throwable throwable) {
                this.parameters = this.camera.getParameters();
                return false;
            }
        }
        return true;
    }

    public final void openCamera() {
        // Get the number of available cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        // One CameraInfo instance is reused for each index.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera camera = null;

        // Loop through all available cameras, stopping at the first back-facing one or failure
        int i = 0;
        while (i < numberOfCameras) {
            try {
                // Get the camera info for the current camera index
                Camera.getCameraInfo(i, cameraInfo);

                // If the current camera is back-facing, open that camera and look no further
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(i);
                    break;
                }
            } catch (Exception exception) {
                // A failure reading info or opening a camera ends the search and drops through to
                // the index-0 fallback.
                break;
            }
            ++i;
        }

        // If no back-facing camera was opened and there is at least one camera, open the first camera
        if (camera == null && numberOfCameras > 0) {
            // With zero cameras, camera stays null, so the getParameters call below throws and
            // startPreview counts it as a failed attempt.
            camera = Camera.open(0);
        }

        // Assign the opened camera to the camera variable
        this.camera = camera;

        // Get the camera parameters
        Camera.Parameters parameters = camera.getParameters();

        // Choose the best preview size from the available sizes
        Size selectedSize = this.chooseBestPreviewSize(this.previewSizes);

        // Set the preview size for the camera
        parameters.setPreviewSize(selectedSize.mWidth, selectedSize.mHeight);

        // Apply the updated camera parameters
        this.applyParameters(parameters);

        // Update the container with the new camera instance
        this.cameraHolder.camera = this.camera;
    }

    /**
     * Supported CameraContainer$FocusMode values in enum order. The list is empty when the camera reports no focus
     * modes.
     */
    public final LinkedList getFocusModes() {
        // Reads the cache directly, so parameters must be set before calling.
        List<String> list = this.parameters.getSupportedFocusModes();
        LinkedList linkedList = new LinkedList();
        if (list == null) {
            return linkedList;
        }
        for (CameraContainer$FocusMode focusMode : CameraContainer$FocusMode.values()) {

            // Inside the switch, continue moves to the next enum value, so only the break paths
            // reach add. Every mode other than auto and infinity is skipped.
            switch (focusMode) {
                case auto:
                    if (!list.contains("auto")) continue;
                    break;
                case infinity:
                    if (!list.contains("infinity")) continue;
                    break;
                default:
                    continue;
            }
            linkedList.add(focusMode);
        }
        return linkedList;
    }
}
