/*
 * Robolectric tests of the Camera1 container. A helper fakes the device's cameras and GL support,
 * resets the container singletons and starts a preview into a GPUImage. Each test then checks the
 * opened camera, the preview state, the rotation or the parameters.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import androidx.fragment.app.FragmentActivity;
import app.gpu.GPUImage;
import com.brilanex.analyzer.camera.CameraContainer$ApiType;
import com.brilanex.analyzer.gpu.Rotation;
import com.brilanex.app_sdk.data.GlobalData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class Camera1ContainerTest {
    /**
     * Set by startPreview so tests can read the renderer's rotation afterwards.
     */
    private GPUImage gpuImage;

    /** Starts the preview on a device whose cameras 0..n-1 are all back-facing. */
    private Camera1Container startPreview(int backCameras) throws Exception {
        // Created before the container, so every test starts with GlobalData in place.
        GlobalData.create(RuntimeEnvironment.getApplication());
        for (int i = 0; i < backCameras; i++) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Sensor orientation 90 is what startsPreviewOnBackCamera expects to see as
            // ROTATION_90 in the renderer.
            back.orientation = 90;
            ShadowCamera.addCameraInfo(i, back);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // OpenGL ES 2.0 in reqGlEsVersion's encoding, with the major version in the high 16 bits,
        // reported through the ActivityManager shadow.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        // Static singletons outlive a test. The API type is therefore forced and both cached
        // instances are cleared, so getInstance builds a fresh Camera1Container.
        CameraContainer.apiType = CameraContainer$ApiType.Camera1;
        CameraContainer.instance = null;
        Camera1Container.cachedInstance = null;
        Camera1Container container = (Camera1Container) CameraContainer.getInstance();
        gpuImage = new GPUImage(activity);
        container.startPreview(gpuImage);
        return container;
    }

    @Test
    public void startsPreviewOnBackCamera() throws Exception {
        Camera1Container container = startPreview(1);

        assertTrue(shadowOf(container.camera).isPreviewing());
        assertEquals(Rotation.ROTATION_90, gpuImage.renderer.rotation);
    }

    @Test
    public void opensOnlyTheFirstOfTwoBackCameras() throws Exception {
        startPreview(2);

        // Cameras 0 and 1 are both back-facing, and id 0 is the one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void appliesScannerSettingsToCameraWithoutWhiteBalance() throws Exception {
        Camera1Container container = startPreview(1);

        // The sharpness setting is on by default, and the camera has no "min-sharpness".
        assertEquals("0", container.camera.getParameters().get("sharpness"));
    }
}
