/*
 * A Runnable whose work depends on mode. Mode 1 casts target to Camera2Container and resets its
 * focus mode from ScannerPreferences. Any other mode casts target to ResultCallback and calls
 * onResult(null, null), doing nothing when target is null.
 */
package app.dispatch;

import app.camera.Camera2Container;

import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.data.ScannerPreferences;

/**
 * A delayed camera step. Mode 1: once a touch focus has locked (or failed), the Camera2 camera goes
 * back to the stored focus mode. Any other mode: the callback is told that the camera screen may
 * close.
 */
public final class CameraCloseTask implements Runnable {
    public final Object target;
    public final int mode;

    public CameraCloseTask(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) {
            ((Camera2Container) target).setFocusMode(ScannerPreferences.getInstance().getFocusMode());
        } else if (target != null) {
            ((ResultCallback) target).onResult(null, null);
        }
    }
}
