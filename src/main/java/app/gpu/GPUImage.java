/*
 * Wraps a GpuImageRenderer that draws an external OES texture through a pass-through shader, and
 * adds clients to the renderer's frameListeners. Construction fails at once on devices without
 * OpenGL ES 2.0.
 */
package app.gpu;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;

import androidx.fragment.app.FragmentActivity;

import com.brilanex.app_sdk.loggers.Log;

public final class GPUImage {
    public GLSurfaceView glView;
    public final GpuImageRenderer renderer;

    public GPUImage(FragmentActivity activity) throws Exception {
        if (!isOpenGlEs2Supported(activity)) {
            throw new Exception("OpenGL ES 2.0 is not supported on this phone.");
        }
        // The fragment shader copies the external image texture unchanged at each texture
        // coordinate.
        this.renderer = new GpuImageRenderer(new GPUImageFilter("#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}"), activity);
    }

    public static boolean isOpenGlEs2Supported(Context context) {
        try {
            // reqGlEsVersion keeps the major version in its upper 16 bits, so 131072 (0x20000)
            // means 2.0. Any Throwable, such as a null service, is logged and counts as
            // unsupported.
            return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 131072;
        } catch (Throwable t) {
            Log.e("GPUImage", "Error verifying OpenGL version", t);
            return false;
        }
    }

    public final void addRenderClient(ActivityCallback rgbClient) {
        GpuImageRenderer renderer = this.renderer;
        // Holding the lock makes the start check and the add a single step, so two callers cannot
        // both see an empty list and start two updaters.
        synchronized (renderer.frameListeners) {
            // The updater thread is started lazily when the first client is added.
            if (renderer.waitForReadback && renderer.frameListeners.isEmpty() && renderer.rgbClientsUpdater == null) {
                (renderer.rgbClientsUpdater = new RgbClientsUpdater(renderer)).start();
            }
            renderer.frameListeners.add(rgbClient);
        }
    }
}
