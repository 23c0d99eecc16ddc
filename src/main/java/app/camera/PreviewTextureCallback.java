/*
 * Result callback whose behavior is chosen by kind. Kind 0 expects a Camera1Container target and a
 * SurfaceTexture result, and attaches that texture to the container's camera, logging any failure.
 * Any other kind treats target as a ResultCallback and forwards onResult with a null result and
 * error, dropping the originals. A null target is skipped.
 */
package app.camera;

import android.graphics.SurfaceTexture;

import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.loggers.Log;

public final class PreviewTextureCallback implements ResultCallback {
    public final int kind;
    public final Object target;

    public PreviewTextureCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Object result, Throwable error) {
        switch (this.kind) {
            case 0:
                SurfaceTexture surfaceTexture = (SurfaceTexture) result;
                Camera1Container container = (Camera1Container) this.target;

                try {
                    container.camera.setPreviewTexture(surfaceTexture);
                } catch (Exception e) {
                    Log.e("Camera1Container", "Failed to setPreviewTexture", e);
                }
                break;
            default:
                ResultCallback callback = (ResultCallback) this.target;
                if (callback != null) {
                    callback.onResult(null, null);
                }
        }
    }
}
