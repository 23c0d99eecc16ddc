/*
 * Abstract camera backend with a static singleton that picks between two implementations by
 * apiType, plus a shared preview-size chooser. Subclasses supply device queries such as
 * getSupportedPreviewSizes and control calls such as startPreview and releaseCamera.
 * chooseBestPreviewSize combines those queries with the size requested in ScannerPreferences.
 * getInstance reads the static apiType on every call, so setting apiType and then calling
 * getInstance swaps the active container and releases the old one. The static instance field is
 * the shared state that both getInstance and isC2ApiEnabled read.
 */
package app.camera;

import android.view.MotionEvent;
import android.view.View;

import com.brilanex.analyzer.camera.CameraContainer$ApiType;
import com.brilanex.analyzer.camera.CameraContainer$FocusMode;
import com.brilanex.analyzer.camera.CameraContainer$WhiteBalanceMode;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.Size;

import app.gpu.GPUImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CameraContainer {
    /**
     * The active container. getInstance replaces it whenever its class does not match apiType.
     */
    public static CameraContainer instance;
    /**
     * Selects which implementation getInstance returns. It defaults to Camera1.
     */
    public static CameraContainer$ApiType apiType = CameraContainer$ApiType.Camera1;

    public abstract void focusOnTouch(View view, MotionEvent motionEvent);

    public abstract float getMaxZoom();

    public abstract int getExposureCompensation();

    public abstract int getMinExposureCompensation();

    public abstract Size[] getSupportedPreviewSizes();

    public abstract int getMaxExposureCompensation();

    public abstract boolean updateCameraParamsFromSettings();

    public abstract boolean isReady();

    public abstract boolean isZoomSupported();

    public abstract boolean isAutoFocusSupported();

    public abstract void releaseCamera();

    public abstract void setFocusMode(CameraContainer$FocusMode focusMode);

    public abstract void startPreview(GPUImage gpuImage);

    public abstract void setExposureCompensation(int exposure);

    public abstract CameraContainer$WhiteBalanceMode getWhiteBalanceMode();

    /**
     * Returns the first size in optimalResolutions, in the caller's order, that equals a supported
     * size. If none matches, it falls back to the largest-area supported size that is at least as
     * big as the requested width and height, and otherwise to the largest-area smaller size.
     * Example: with a request of 1280×720 and supported sizes 1920×1080 and 640×480, the fallback
     * picks 1920×1080.
     */
    public final Size chooseBestPreviewSize(Size[] optimalResolutions) {
        Size[] supportedResolutions = getSupportedPreviewSizes();
        Size optimalSize = null;
        if (optimalResolutions != null) {
            for (Size resolution : optimalResolutions) {
                for (Size supportedResolution : supportedResolutions) {
                    if (resolution.equals(supportedResolution)) {
                        optimalSize = resolution;
                        break;
                    }
                }
                // Matching uses Size.equals, so both dimensions must agree. This break stops the
                // scan at the first preferred size that matched.
                if (optimalSize != null) {
                    break;
                }
            }
        }
        if (optimalSize == null) {
            int desiredHeight = ScannerPreferences.getInstance().getRequestHeight();
            int desiredWidth = ScannerPreferences.getInstance().getRequestWidth();
            Size choiceFrame = new Size(0, 0);
            List<Size> bigEnough = new ArrayList<>();
            List<Size> notBigEnough = new ArrayList<>();
            // choiceFrame is 0×0, so w is 0 and the aspect test below accepts every size. Only the
            // size comparison sorts them.
            int w = choiceFrame.mWidth;
            int h = choiceFrame.mHeight;
            for (Size size : supportedResolutions) {
                int width = size.mWidth;
                if (width <= Integer.MAX_VALUE) {
                    int height = size.mHeight;
                    if (height <= Integer.MAX_VALUE && (w == 0 || height == (width * h) / w)) {
                        // Both dimensions must reach the request for a size to count as big
                        // enough. For example, 1920×700 against a 1280×720 request goes into
                        // notBigEnough.
                        if (width >= desiredWidth && height >= desiredHeight) {
                            bigEnough.add(size);
                        } else {
                            notBigEnough.add(size);
                        }
                    }
                }
            }
            if (bigEnough.size() > 0) {
                optimalSize = Collections.max(bigEnough, new Size.CompareSizesByArea());
            } else if (notBigEnough.size() > 0) {
                optimalSize = Collections.max(notBigEnough, new Size.CompareSizesByArea());
            } else {
                Log.e("CameraContainer", "Couldn't find any suitable preview size");
                optimalSize = supportedResolutions[0];
            }
        }
        StringBuilder sb = new StringBuilder();
        // The label compares array references. "Temp" appears only when the caller passed the very
        // array that getSupportedPreviewSizes returned.
        sb.append(optimalResolutions == supportedResolutions ? "Temp preview size chosen: " : "Camera preview size chosen: ");
        sb.append("width=");
        sb.append(optimalSize.mWidth);
        sb.append(" height=");
        sb.append(optimalSize.mHeight);
        Log.d("CameraContainer", sb.toString());
        return optimalSize;
    }

    /**
     * Returns the container for the current apiType. An existing container of the other kind is
     * released first, so only one implementation is active. Containers are cached in
     * the cachedInstance of Camera1Container and of Camera2Container and reused on later switches.
     */
    public static CameraContainer getInstance() {
        switch (apiType) {
            case Camera1:
                if (instance != null && !(instance instanceof Camera1Container)) {
                    instance.releaseCamera();
                    instance = null;
                }
                if (instance == null) {
                    // The first Camera1 container is opened once and released straight away. A
                    // failure to open is only logged, and the container is still cached and
                    // returned.
                    if (Camera1Container.cachedInstance == null) {
                        Camera1Container.cachedInstance = new Camera1Container();
                        try {
                            Camera1Container.cachedInstance.cameraHolder = new CameraState();
                            Camera1Container.cachedInstance.openCamera();
                            Camera1Container.cachedInstance.releaseCamera();
                        } catch (Exception e) {
                            Log.e("Camera1Container", "Camera failed to open", e);
                        }
                    }
                    instance = Camera1Container.cachedInstance;
                }
                return instance;
            case Camera2:
                if (instance != null && !(instance instanceof Camera2Container)) {
                    instance.releaseCamera();
                    instance = null;
                }
                if (instance == null) {
                    if (Camera2Container.cachedInstance == null) {
                        Camera2Container.cachedInstance = new Camera2Container();
                    }
                    instance = Camera2Container.cachedInstance;
                }
                return instance;
            // Any other apiType leaves the current instance unchanged, and it may be null.
            default:
                return instance;
        }
    }

    // True when the current camera implementation does not match the "c2_api_enabled" setting.
    public static boolean isC2ApiEnabled() {
        ScannerPreferences preferences = ScannerPreferences.getInstance();
        // Example: a Camera1Container with c2_api_enabled set to true yields true. With instance
        // null, both instanceof tests fail and the result is false.
        return (instance instanceof Camera1Container) && preferences.getBooleanSetting("c2_api_enabled", false) || ((instance instanceof Camera2Container) && !preferences.getBooleanSetting("c2_api_enabled", false));
    }
}
