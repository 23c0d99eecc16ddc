/*
 * Robolectric tests of Camera2Container. Setup registers one fake back camera with
 * ShadowCameraManager, opens it and flushes the main looper. The tests then drive the container's
 * state and capture callbacks directly to check focus timing, reopening after a denied permission,
 * closing on disconnect or error, infinity focus and tap-to-focus regions. Teardown stops the
 * container's background thread.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import com.brilanex.analyzer.camera.CameraContainer$FocusMode;
import com.brilanex.app_sdk.data.GlobalData;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class Camera2ContainerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Camera2Container container;

    /** Opens a back camera with a 4000x3000 active array, a 1920x1080 preview and a 0.1 m closest focus. */
    @Before
    public void openCamera() throws Exception {
        GlobalData.create(app);
        // Granted up front; reopensAfterCameraPermissionWasDenied revokes it to drive the other
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // The 4000x3000 array is what tap-to-focus maps into; its centre is (2000, 1500).
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{0, 1});
        // The value is in diopters, so 10 means 1/10 = 0.1 m; infinity is 0 diopters, the value
        // infinityFocusDrivesLensToInfinity expects.
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.2f});
        // PRIVATE is the format a SurfaceTexture output uses, so 1920x1080 is the only preview
        // size on offer.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080)).build());
        cameraManager().addCamera("0", characteristics);
        container = new Camera2Container();
        container.previewTexture = new SurfaceTexture(0);
        container.openCameraDevice();
        // Idling the main looper delivers the queued open callback, after which cameraDevice is
        // set; the tests read it straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopCamera() {
        // Stops the container's background thread so it does not run on into the next test.
        container.stopBackgroundThread();
    }

    private ShadowCameraManager cameraManager() {
        return Shadow.extract(app.getSystemService(CameraManager.class));
    }

    private static void assertClosed(CameraDevice device) {
        // Calls on a closed CameraDevice throw IllegalStateException, so this request is how a
        // test sees that the container closed the device.
        assertThrows(IllegalStateException.class, () -> device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
    }

    @Test
    public void partialResultWithoutAfStateDoesNotPostponeFocusReset() {
        // Auto focus is set first, so the results below are read under that mode.
        container.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        CaptureResult locked = ShadowCaptureResult.newCaptureResult();
        ((ShadowCaptureResult) Shadow.extract(locked)).set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
        // Trace: focus locks at t=0, 3 s pass, a partial result arrives with no AF_STATE, focus
        // locks again and 2 s more pass, reaching t=5 s. Had the empty result or the second lock
        // restarted the timer, the reset would be due at t=8 s and still pending.
        container.captureCallback.updateFocusState(locked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        container.captureCallback.updateFocusState(ShadowCaptureResult.newCaptureResult());
        container.captureCallback.updateFocusState(locked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The focus reset runs 5 s after focus first locked.
        assertFalse(GlobalData.getInstance().getHandler().hasCallbacks(container.focusResetTask));
    }

    @Test
    public void reopensAfterCameraPermissionWasDenied() throws Exception {
        // The container opens once while the permission is denied and again after it is granted;
        // the second attempt must still produce a device once the looper runs.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        container.releaseCamera();
        container.openCameraDevice();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        container.openCameraDevice();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(container.cameraDevice);
    }

    @Test
    public void closesDeviceOnDisconnect() {
        CameraDevice device = container.cameraDevice;
        // triggerDisconnect signals the disconnect to the state callback, and idling the looper
        // delivers it.
        cameraManager().triggerDisconnect();
        shadowOf(Looper.getMainLooper()).idle();

        assertClosed(device);
    }

    @Test
    public void closesDeviceOnError() {
        CameraDevice device = container.cameraDevice;
        // onError is called directly on stateCallback, so the device must already be closed when
        // the call returns, with no looper idle.
        container.stateCallback.onError(device, CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);

        assertClosed(device);
    }

    @Test
    public void openedDeviceThatFailsToBuildRequestDoesNotCrash() {
        CameraDevice device = container.cameraDevice;
        // The device is closed here, so the fresh container's onOpened receives a device whose
        // createCaptureRequest throws; the test passes if nothing escapes.
        container.releaseCamera();
        Camera2Container other = new Camera2Container();
        other.previewTexture = new SurfaceTexture(1);

        other.stateCallback.onOpened(device);
    }

    @Test
    public void infinityFocusDrivesLensToInfinity() {
        // Infinity focus sets LENS_FOCUS_DISTANCE to 0 diopters, and the zero delta demands
        // exactly 0.
        container.setFocusMode(CameraContainer$FocusMode.infinity);

        assertEquals(0f, container.captureRequestBuilder.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f);
    }

    @Test
    public void tapFocusesAtTheTappedPointOfTheActiveArray() {
        View view = new View(app);
        // A portrait 1080x1920 view is tapped at (540, 960). Both 540/1080 and 960/1920 are 0.5,
        // so the point maps to 0.5 x 4000 = 2000 and 0.5 x 3000 = 1500, whatever the rotation
        // between view and preview.
        view.layout(0, 0, 1080, 1920);
        container.focusOnTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));

        // The centre of the view is the centre of the 1920x1080 preview and of the array.
        Rect region = container.captureRequestBuilder.get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect();
        // A delta of 1 lets the region's centre round by a pixel.
        assertEquals(2000, region.centerX(), 1);
        assertEquals(1500, region.centerY(), 1);
    }
}
