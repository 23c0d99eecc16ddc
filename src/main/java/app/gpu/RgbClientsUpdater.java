/*
 * A background thread that waits on the renderer's frameListeners monitor and, on each wake-up,
 * calls renderer.updateFps while flagging itself as updating. updating is set and cleared under
 * the renderer's waitForReadback lock, so other code can check it under that same lock. The loop
 * ends once running is false and the thread next returns from wait.
 */
package app.gpu;

import android.util.Log;

public final class RgbClientsUpdater extends Thread {
    public final GpuImageRenderer renderer;
    public boolean running = false;
    public Boolean updating = Boolean.FALSE;

    public RgbClientsUpdater(GpuImageRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        while (this.running) {
            synchronized (this.renderer.frameListeners) {
                try {
                    // wait releases the frameListeners lock while idle and retakes it before
                    // returning. So updateFps runs with that lock held, and addRenderClient blocks
                    // until it finishes.
                    this.renderer.frameListeners.wait();
                    synchronized (this.renderer.waitForReadback) {
                        this.updating = Boolean.TRUE;
                    }
                    this.renderer.updateFps();
                } catch (InterruptedException e) {
                    // An interrupt that arrives after running is cleared is not logged.
                    if (this.running) {
                        Log.e("GPUImageRenderer", "mRgbClientsUpdater got InterruptedException", e);
                    }
                }
                synchronized (this.renderer.waitForReadback) {
                    this.updating = Boolean.FALSE;
                }
            }
        }
        Log.d("GPUImageRenderer", "Z is dead");
    }

    @Override
    public final synchronized void start() {
        // Set before super.start so that run does not see false and exit at once.
        this.running = true;
        super.start();
    }
}
