/*
 * Handles an autofocus result by briefly setting and then clearing the auto-exposure lock, when
 * the device supports it. It then schedules autoFocusTask again on the shared handler. The
 * TaskDispatcher's target must be a CameraState, because both the normal path and the error path
 * cast it.
 */
package app.camera;

import android.hardware.Camera;

import app.dispatch.TaskDispatcher;

import com.brilanex.app_sdk.loggers.Log;

public final class AutoFocusLocker implements Camera.AutoFocusCallback{
    public final TaskDispatcher task;

    public AutoFocusLocker(TaskDispatcher task) {
        this.task = task;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        try {
            Camera.Parameters curParams = camera.getParameters();

            if (curParams.isAutoExposureLockSupported()){//Lock the auto-exposure once focus has been reached
                curParams.setAutoExposureLock(true);
                camera.setParameters(curParams);
                //Unlock the auto-exposure again
                Camera.Parameters curParams2 = camera.getParameters();
                curParams2.setAutoExposureLock(false);
                camera.setParameters(curParams2);
            }
            ((CameraState) task.target).globalData.getHandler().postDelayed(((CameraState) task.target).autoFocusTask, success ? 5000L : 1000L);
        } catch (Exception e) {
            Log.e(((CameraState) task.target).tag, "onAutoFocus error", e);
        }
    }
}
