package app.gpu;

import app.camera.PreviewTextureCallback;

/**
 * Type 0 sets up the renderer's surface texture (firstArg x secondArg) on the GL thread and hands
 * it to the PreviewTextureCallback in extra.
 */
public final class DispatchRunnable implements Runnable {
    public final int firstArg;
    public final Object target;
    public final int type;
    public final Object extra;
    public final int secondArg;

    /**
     * Argument order is (firstArg, target, extra, secondArg, type).
     */
    public DispatchRunnable(int firstArg, Object target, Object extra, int secondArg, int type) {
        this.type = type;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                GpuImageRenderer gpuImageRenderer = (GpuImageRenderer) this.target;
                // The surface texture is built from firstArg and secondArg before the callback
                // receives it, so the callback never sees a stale texture.
                gpuImageRenderer.setUpSurfaceTexture(this.firstArg, this.secondArg);
                ((PreviewTextureCallback) this.extra).onResult(gpuImageRenderer.surfaceTexture, null);
                return;
            default:
                return;
        }
    }
}
