/*
 * A deferred call that does one of two jobs, chosen by type. It either prepares a renderer's
 * surface texture and reports it to a callback, or starts a foreground service with a
 * notification. The five-argument constructor lets the caller pick type, while the service
 * constructor fixes type 2. All fields are final and set once, so an instance can be built on one
 * thread and run on another.
 */
package app.gpu;

import android.app.Notification;
import android.os.Build;

import androidx.work.impl.foreground.SystemForegroundService;

import app.camera.PreviewTextureCallback;

public final class DispatchRunnable implements Runnable {
    public final int firstArg;
    public final Object target;
    public final int type;
    public final Object extra;
    public final int secondArg;

    public DispatchRunnable(int firstArg, Object target, Object extra, int secondArg, int type) {
        this.type = type;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.extra = extra;
    }

    /**
     * Packs a startForeground call: firstArg is the notification id and secondArg is the
     * foreground service type.
     */
    public DispatchRunnable(SystemForegroundService systemForegroundService, int id, Notification notification, int foregroundServiceType) {
        this.type = 2;
        this.target = systemForegroundService;
        this.firstArg = id;
        this.extra = notification;
        this.secondArg = foregroundServiceType;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                GpuImageRenderer gpuImageRenderer = (GpuImageRenderer) this.target;
                // setUpSurfaceTexture must run first because onResult reads
                // renderer.surfaceTexture right after it. The second argument passed to onResult
                // is always null here.
                gpuImageRenderer.setUpSurfaceTexture(this.firstArg, this.secondArg);
                ((PreviewTextureCallback) this.extra).onResult(gpuImageRenderer.surfaceTexture, null);
                return;
            default:
                // Every type other than 0, not just 2, starts the service. The overload that takes
                // a service type exists from API 29, and on older versions secondArg is not
                // passed.
                if (Build.VERSION.SDK_INT >= 29) {
                    ((SystemForegroundService) this.target).startForeground(this.firstArg, (Notification) this.extra, this.secondArg);
                    return;
                } else {
                    ((SystemForegroundService) this.target).startForeground(this.firstArg, (Notification) this.extra);
                    return;
                }
        }
    }
}
