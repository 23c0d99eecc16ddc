/*
 * Reacts to a camera2 device opening, disconnecting or failing on behalf of a Camera2Container.
 * Each of the three callbacks releases the owner's cameraLock first, and disconnect and error also
 * close the device. On open, it builds a preview request aimed at a Surface over the owner's
 * previewTexture. It then requests a capture session whose outcome goes to the owner's
 * sessionCallback.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import com.brilanex.app_sdk.loggers.Log;

import java.util.Collections;

public final class CameraDeviceCallback extends CameraDevice.StateCallback {
    public final Camera2Container owner;

    public CameraDeviceCallback(Camera2Container owner) {
        this.owner = owner;
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        this.owner.cameraLock.release();
        cameraDevice.close();
        Log.e("Camera2Container", "onDisconnected");
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        this.owner.cameraLock.release();
        cameraDevice.close();
        Log.e("Camera2Container", "CameraDevice onError: " + error);
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        Camera2Container owner2 = this.owner;
        owner2.cameraLock.release();
        Log.i("Camera2Container", "onOpened");
        // The device is stored before the texture check, so it is kept even when no session can be
        // started.
        owner2.cameraDevice = cameraDevice;
        SurfaceTexture texture = owner2.previewTexture;
        if (texture == null) {
            Log.e("Camera2Container", "texture is null");
            return;
        }
        // The texture's buffer size is set to the preview size before the Surface wraps it.
        texture.setDefaultBufferSize(owner2.previewSize.getWidth(), owner2.previewSize.getHeight());
        Surface surface = new Surface(owner2.previewTexture);
        try {
            owner2.captureRequestBuilder = owner2.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            owner2.updateCameraParamsFromSettings();
        } catch (Exception e) {
            // Without a request for this device no session can be created, as with no texture.
            e.printStackTrace();
            return;
        }
        owner2.captureRequestBuilder.addTarget(surface);
        try {
            // A null handler delivers the session callbacks on the calling thread's looper.
            owner2.cameraDevice.createCaptureSession(Collections.singletonList(surface), owner2.sessionCallback, null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
