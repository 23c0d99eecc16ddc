/*
 * Groups the Camera1 autofocus fields in one object, which the autofocus TaskDispatcher receives.
 * Only camera can be reassigned; the other fields are fixed when the object is built.
 */
package app.camera;

import android.hardware.Camera;

import app.dispatch.TaskDispatcher;

import com.brilanex.app_sdk.data.GlobalData;

/**
 * The Camera1 autofocus state shared by Camera1Container and its TaskDispatcher jobs: the open
 * camera, the GlobalData whose handler posts the jobs, the log tag, and the repeating autofocus
 * task.
 */
public final class CameraState {
    public Camera camera;
    public final GlobalData globalData = GlobalData.getInstance();
    public final String tag = "Camera1Container";
    public final TaskDispatcher autoFocusTask = new TaskDispatcher(this);
}
