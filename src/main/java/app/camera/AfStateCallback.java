/*
 * Tracks autofocus state changes in camera capture results and drives focus timing on the shared
 * Camera2Container. Partial and complete results both pass through updateFocusState. It compares
 * the reported AF state with the container's cachedAfState and acts only when the state changes:
 * it cancels or schedules focusResetTask on the global handler, or calls triggerAutoFocus.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Log;

import com.brilanex.app_sdk.data.GlobalData;

public final class AfStateCallback extends CameraCaptureSession.CaptureCallback {
    private static final String TAG = "Camera2Container";

    public final Camera2Container container;

    public AfStateCallback(Camera2Container container) {
        this.container = container;
    }

    public final void updateFocusState(CaptureResult result) {
        Camera2Container c = container;

        Integer afMode = c.captureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
        // A missing or OFF AF mode clears the cache. When AF is enabled again, its first reported
        // state then counts as a change.
        if (afMode == null || afMode == CaptureRequest.CONTROL_AF_MODE_OFF) {
            c.cachedAfState = null;
            return;
        }
        // 获取当前af状态
        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
        Handler handler = GlobalData.getInstance().getHandler();
        // Acting only on a change keeps the same state, repeated frame after frame, from
        // rescheduling the timer every frame.
        if (afState != null && !afState.equals(c.cachedAfState)) {
            switch (afState) {
                case CaptureRequest.CONTROL_AF_STATE_INACTIVE:
                    Log.d(TAG, "CaptureResult.CONTROL_AF_STATE_INACTIVE");
                    handler.removeCallbacks(c.focusResetTask);

                    // Autofocus is retriggered when INACTIVE follows anything except ACTIVE_SCAN.
                    // For example, PASSIVE_FOCUSED to INACTIVE triggers it, but ACTIVE_SCAN to
                    // INACTIVE does not. The null check comes first because the comparison unboxes
                    // cachedAfState.
                    if (c.cachedAfState == null || c.cachedAfState != CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) {
                        c.triggerAutoFocus();
                    }
                    break;
                case CaptureRequest.CONTROL_AF_STATE_PASSIVE_SCAN:
                    Log.d(TAG, "CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN");
                    break;
                case CaptureRequest.CONTROL_AF_STATE_ACTIVE_SCAN:
                    Log.d(TAG, "CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN");
                    break;
                case CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED:
                    Log.d(TAG, "CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED");
                    handler.removeCallbacks(c.focusResetTask);
                    // Removing the task before posting it leaves only one pending reset. A
                    // successful lock runs the reset after 5000 ms.
                    handler.postDelayed(c.focusResetTask, 5000);
                    break;

                case CaptureRequest.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                    handler.removeCallbacks(c.focusResetTask);
                    Log.d(TAG, "CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED");
                    break;
                case CaptureRequest.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                    handler.removeCallbacks(c.focusResetTask);
                    Log.d(TAG, "CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED");
                    break;
                case CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                    handler.removeCallbacks(c.focusResetTask);
                    // A failed lock runs the reset sooner, after 1000 ms.
                    handler.postDelayed(c.focusResetTask, 1000);
                    Log.d(TAG, "CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED");
                    break;
            }
        }
        // A result without an AF state, such as a partial one, keeps the last reported state.
        if (afState != null) {
            c.cachedAfState = afState;
        }
    }

    @Override
    public final void onCaptureProgressed(CameraCaptureSession session,
                                    CaptureRequest request,
                                    CaptureResult partialResult) {
        // Partial results are passed in too, so AF changes are seen before the full result
        // arrives.
        updateFocusState(partialResult);
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session,
                                   CaptureRequest request,
                                   TotalCaptureResult result) {
        updateFocusState(result);
    }
}
