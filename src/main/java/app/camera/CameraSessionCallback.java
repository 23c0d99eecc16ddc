/*
 * Completes camera2 preview setup once the capture session is configured. The session is stored on
 * the owner, and a repeating preview request is started on a fresh background thread. A failed
 * configuration is only logged and stores no session.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.HandlerThread;

import com.brilanex.app_sdk.loggers.Log;

public final class CameraSessionCallback extends CameraCaptureSession.StateCallback {
    public final Camera2Container owner;

    public CameraSessionCallback(Camera2Container owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Log.e("Camera2Container", "CameraCaptureSession Configure failed");
    }

    @Override
    public final void onConfigured(CameraCaptureSession captureSession) {
        Camera2Container owner2 = this.owner;
        Log.i("Camera2Container", "onConfigured");
        owner2.captureSession = captureSession;
        owner2.captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        // Any earlier background thread is stopped before a new one starts, so reconfiguring
        // replaces the handler. The handler must exist before setRepeatingRequest receives it.
        owner2.stopBackgroundThread();
        owner2.backgroundThread = new HandlerThread("CameraBackground");
        owner2.backgroundThread.start();
        owner2.backgroundHandler = new Handler(owner2.backgroundThread.getLooper());
        try {
            owner2.captureSession.setRepeatingRequest(owner2.captureRequestBuilder.build(), owner2.captureCallback, owner2.backgroundHandler);
        } catch (Exception e) {
            Log.e("Camera2Container", e.getMessage());
        }
    }
}
