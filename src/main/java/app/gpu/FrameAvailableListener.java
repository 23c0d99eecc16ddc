/*
 * Reacts to each new frame by sizing the renderer's shared pixel buffer and queueing a texture
 * upload onto the renderer's draw queue, where the GL work is run.
 */
package app.gpu;

import android.graphics.SurfaceTexture;

import java.nio.IntBuffer;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    public final int height;
    public final GpuImageRenderer renderer;
    public final int width;

    public FrameAvailableListener(GpuImageRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        GpuImageRenderer gpuImageRenderer = this.renderer;
        try {
            // The buffer is reallocated only when the frame size changes. For example, 1280×720
            // needs 921600 ints, one per RGBA pixel, and a new buffer starts zeroed.
            if (gpuImageRenderer.intBuffer == null || gpuImageRenderer.intBuffer.capacity() != this.width * this.height) {
                int w = this.width;
                gpuImageRenderer.intBuffer = IntBuffer.allocate(w * this.height);
            }
            // Queue a texture upload only when no other draw work is pending.
            if (gpuImageRenderer.runOnDraw.isEmpty()) {
                // At most one upload waits in the queue at a time, and frames that arrive
                // meanwhile are skipped.
                gpuImageRenderer.runOnDrawQueue(new TextureUploadRunnable(gpuImageRenderer, this.width, this.height));
            }
        } catch (Exception e) {
            // On any failure the listener detaches itself, so no further frames reach this
            // renderer.
            gpuImageRenderer.surfaceTexture.setOnFrameAvailableListener(null);
        }
    }
}
