package app.dispatch;

import app.cache.FileCache;
import app.camera.AutoFocusLocker;
import app.camera.Camera1Container;
import app.camera.CameraContainer;
import app.camera.CameraState;
import app.camera.FocusResetMarker;
import app.constraints.ConstraintWatcher;
import app.dialogs.DialogFactory;
import app.events2.EventsCollector;
import app.executors.SerialTaskQueue;
import app.fonts.Camera2Container;
import app.gpu.GPUImageColorMatrixFilter;
import app.gpu.GPUImageFilter;
import app.gpu.GpuImageRenderer;
import app.network.NetworkClient;
import app.recreation.RecreationCallbacks;
import app.recreation.Recreator;
import app.scheduling.TaskScheduler;
import app.settings.SettingsUpdaterTask;
import app.tasks.SaveRunnable;
import app.tasks.ValueConsumer;
import app.trackers.StateTracker;
import app.workmodel.WorkEntry;
import app.workscheduling.DelayedWorkScheduler;

import marker.MarkerData;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.AsyncTask;

import androidx.appcompat.view.menu.g_2;
import androidx.lifecycle.WithLifecycleStateKt$suspendWithStateAtLeastUnchecked$2$observer$1;
import androidx.lifecycle.p_2;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import androidx.work.k_2;
import androidx.work.n_2;

import com.google.common.util.concurrent.ListenableFuture;
import com.nostra13.universalimageloader.core.j_2;
import com.brilanex.analyzer.camera.CameraContainer$FocusMode;
import com.brilanex.app_sdk.activities.ActivityLifecycleTracker;
import com.brilanex.app_sdk.activities.ScannerActivity;
import com.brilanex.app_sdk.activities.SettingsClickListener;
import com.brilanex.app_sdk.asyncTask.SettingsUpdaterAsyncTask$Mode;
import com.brilanex.app_sdk.data.DataTask;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.MarkerResultCallback;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.cms_objects.ApplicationData;
import com.brilanex.app_sdk.data.cms_objects.MarkerSet;
import com.brilanex.app_sdk.loggers.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.q_2;

import kotlinx.coroutines.T_2;
import kotlinx.coroutines.z_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of many small jobs, chosen by type. What target and payload hold depends on the type,
 * so each constructor call must pair the type with matching objects or the casts in run() fail.
 */
public final class TaskDispatcher implements Runnable {
    public final int type;
    public Object payload;
    public final Object target;

    public TaskDispatcher(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    public TaskDispatcher(Object payload, int type, Object target, boolean flag) {
        this.type = type;
        this.payload = payload;
        this.target = target;
    }

    public TaskDispatcher(CameraState cameraState) {
        this.type = 1;
        this.target = cameraState;
        // The autofocus callback is built with a reference back to this task.
        this.payload = new AutoFocusLocker(this);
    }

    public TaskDispatcher(CameraState cameraState, CameraContainer$FocusMode focusMode, FocusResetMarker marker) {
        this.type = 2;
        this.target = cameraState;
        this.payload = focusMode;
    }

    @Override
    public final void run() {
        ConstraintTrackingWorker constraintTrackingWorker;
        switch (this.type) {
            case 0:
                constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                // The flag e is read and acted on while holding d, so the choice between the two
                // results is made under that lock.
                synchronized (constraintTrackingWorker.d) {
                    if (constraintTrackingWorker.e) {
                        constraintTrackingWorker.f.i(new k_2());
                    } else {
                        constraintTrackingWorker.f.k((ListenableFuture) this.payload);
                    }
                }
                return;
            case 1:
                CameraState cameraState = (CameraState) this.target;
                Camera camera = (Camera) cameraState.camera;
                if (camera != null) {
                    ((GlobalData) cameraState.globalData).getHandler().removeCallbacks((TaskDispatcher) cameraState.autoFocusTask);
                    try {
                        camera.autoFocus((AutoFocusLocker) this.payload);
                    } catch (Exception e) {
                        // Failures whose message mentions "release()" are dropped silently; all
                        // others are logged, including those with a null message.
                        if (e.getMessage() == null || !e.getMessage().contains("release()")) {
                            Log.e((String) cameraState.tag, "Camera1AutoFocusHandler.run", e);
                        }
                    }
                }
                return;
            case 2:
                CameraContainer$FocusMode focusMode = (CameraContainer$FocusMode) this.payload;
                CameraState cameraState2 = (CameraState) this.target;
                TaskDispatcher autoFocusTask = (TaskDispatcher) cameraState2.autoFocusTask;
                ((GlobalData) cameraState2.globalData).getHandler().removeCallbacks(autoFocusTask);
                Camera camera2 = (Camera) cameraState2.camera;
                if (camera2 != null) {
                    try {
                        Camera1Container camera1Container = (Camera1Container) CameraContainer.getInstance();
                        // An unsupported mode changes nothing, and autofocus is not restarted. A
                        // supported mode other than auto or infinity applies the parameters
                        // unchanged.
                        if (camera1Container.getFocusModes().contains(focusMode)) {
                            android.hardware.Camera.Parameters parameters = ((Camera) cameraState2.camera).getParameters();
                            switch (focusMode) {
                                case auto:
                                    parameters.setFocusMode("auto");
                                    break;
                                case infinity:
                                    parameters.setFocusMode("infinity");
                                    break;
                                default:
                                    break;
                            }
                            camera1Container.applyParameters(parameters);
                            if (focusMode == CameraContainer$FocusMode.auto) {
                                // Any running autofocus is cancelled before the autofocus task is
                                // posted again, so only one cycle runs.
                                camera2.cancelAutoFocus();
                                ((GlobalData) cameraState2.globalData).getHandler().post(autoFocusTask);
                            }
                        }
                    } catch (Exception e2) {
                        if (e2.getMessage() == null || !e2.getMessage().contains("release()")) {
                            Log.e((String) cameraState2.tag, "resetFocus error", e2);
                        }
                    }
                }
                return;
            case 3:
                GpuImageRenderer gpuImageRenderer = (GpuImageRenderer) this.target;
                GPUImageFilter gPUImageFilter = gpuImageRenderer.outputProgram;
                gpuImageRenderer.outputProgram = (GPUImageColorMatrixFilter) this.payload;
                // The previous program is null on the first swap. Otherwise it is marked
                // uninitialized and deleted before the new one is set up. These GLES20 calls need
                // a current GL context on the calling thread.
                if (gPUImageFilter != null) {
                    gPUImageFilter.initialized = false;
                    GLES20.glDeleteProgram(gPUImageFilter.program);
                }
                gPUImageFilter = gpuImageRenderer.outputProgram;
                gPUImageFilter.initialize();
                gPUImageFilter.initialized = true;
                gPUImageFilter.onOutputSizeChanged();
                GLES20.glUseProgram(gpuImageRenderer.outputProgram.program);
                gpuImageRenderer.outputProgram.getClass();
                return;
            case 4:
                Camera2Container camera2Container = (Camera2Container) ((DialogFactory) this.payload).fontCallback;
                // With no callback registered, the retrieved font is dropped.
                if (camera2Container != null) {
                    camera2Container.onFontRetrieved((Typeface) this.target);
                }
                return;
            case 5:
                ((ValueConsumer) this.payload).accept(this.target);
                return;
            case 6:
                ((p_2) this.payload).b((WithLifecycleStateKt$suspendWithStateAtLeastUnchecked$2$observer$1) this.target);
                return;
            case 7:
                com.nostra13.universalimageloader.core.h imageLoader = (com.nostra13.universalimageloader.core.h) this.target;
                FileCache fileCache = imageLoader.a_3.j;
                String key = ((j_2) this.payload).p;
                File file = fileCache.get(key);
                // A cache entry only counts if its file still exists on disk. Cache hits go to
                // executor c and misses to executor b.
                boolean cached = file != null && file.exists();
                imageLoader.a();
                if (cached) {
                    imageLoader.c.execute((j_2) this.payload);
                    return;
                } else {
                    imageLoader.b.execute((j_2) this.payload);
                    return;
                }
            case 8:
                ((com.brilanex.app_sdk.data.ResultCallback) this.payload).onResult((ArrayList) this.target, null);
                return;
            case 9:
                ((ActivityLifecycleTracker) this.target).dispatchBackground((Activity) ((WeakReference) this.payload).get());
                return;
            case 10:
                MarkerData markerData = (MarkerData) this.payload;
                // Full-format markers take one path. Other markers are handled only when they
                // carry a url and are otherwise ignored.
                if (markerData.isFullFormat()) {
                    ScannerActivity._access$1000((ScannerActivity) this.target, markerData);
                    return;
                }
                if (markerData.url != null) {
                    ScannerActivity._access$1100((ScannerActivity) this.target, markerData);
                }
                return;
            case 11:
                ScannerActivity scannerActivity = (ScannerActivity) this.target;
                ArrayList arrayList = (ArrayList) this.payload;
                NetworkClient client1 = NetworkClient.INSTANCE;
                // The list must hold at least three files in this order: photo, settings, engine
                // log.
                File file2 = (File) arrayList.get(0);
                client1.getClass();
                String image = NetworkClient.encodeFile(file2, "Photo.png");
                NetworkClient client2 = NetworkClient.INSTANCE;
                file2 = (File) arrayList.get(1);
                client2.getClass();
                String settings = NetworkClient.encodeFile(file2, "Settings.xml");
                NetworkClient client3 = NetworkClient.INSTANCE;
                file2 = (File) arrayList.get(2);
                client3.getClass();
                String engineLog = NetworkClient.encodeFile(file2, "Engine.log");
                HashMap hashMap = new HashMap();
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("image", image);
                    jSONObject.put("settings", settings);
                    jSONObject.put("engineLog", engineLog);
                    for (String str2 : new String[]{"fullName", "email", "description", "problemType", "settings_file"}) {
                        jSONObject.put(str2, scannerActivity.troubleshootInfo.get(str2));
                    }
                } catch (JSONException e3) {
                }
                hashMap.put("Parameters", jSONObject);
                EventsCollector.getInstance().sendEvent("REPORT_A_PROBLEM", hashMap);
                return;
            case 12:
                com.brilanex.app_sdk.activities.ResultCallback resultCallback = new com.brilanex.app_sdk.activities.ResultCallback(this, 2);
                ScannerPreferences settingsStore = ((SettingsClickListener) ((com.brilanex.app_sdk.activities.ResultCallback) this.target).target).mFragment.settingsStore;
                // The stored version code is zeroed and the shared cache cleared before
                // reloadSettings runs.
                settingsStore.context.getSharedPreferences("SavedPrefsInfo", 0).edit().putLong("VERSION_CODE", 0L).apply();
                ScannerPreferences.settingsCache.clear();
                settingsStore.reloadSettings();
                // offline only, or load local defaults first when no default settings were fetched yet
                SettingsUpdaterAsyncTask$Mode mode = !settingsStore.isOnline() ? SettingsUpdaterAsyncTask$Mode.Offline
                        : settingsStore.context.getSharedPreferences("SavedPrefsInfo", 0)
                        .getLong("TIMESTAMP_DEFAULT_SETTINGS", 0L) == 0L
                        ? SettingsUpdaterAsyncTask$Mode.OfflineThenOnline : SettingsUpdaterAsyncTask$Mode.Online;
                // Uses the thread pool rather than the default serial AsyncTask executor, so the
                // update does not wait behind other AsyncTasks.
                new SettingsUpdaterTask(mode, new MarkerResultCallback(1, settingsStore, resultCallback))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            case 13:
                ((com.brilanex.app_sdk.data.ResultCallback) ((g_2) this.target).f).onResult((ApplicationData) this.payload, null);
                return;
            case 14:
                ((com.brilanex.app_sdk.data.ResultCallback) ((SaveRunnable) this.target).callback).onResult((MarkerSet) this.payload, null);
                return;
            case 15:
                ((com.brilanex.app_sdk.data.ResultCallback) ((com.brilanex.app_sdk.data.MarkerCallback) ((DataTask) this.target).data).callback).onResult((MarkerSet) this.payload, null);
                return;
            case 16:
                ((kotlinx.coroutines.h) this.target).B((T_2) this.payload);
                return;
            case 17:
                ((kotlinx.coroutines.h) this.payload).B((kotlinx.coroutines.android.b_2) this.target);
                return;
            case 18:
                // runs up to 16 queued tasks, then hands the rest back to the scheduler
                int i = 0;
                kotlinx.coroutines.internal.h dispatcher;
                while (true) {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable th) {
                        // A failing task is reported and the loop goes on, so one exception does
                        // not stop the batch.
                        z_2.o(EmptyCoroutineContext.INSTANCE, th);
                    }
                    dispatcher = (kotlinx.coroutines.internal.h) this.target;
                    Runnable next = dispatcher.e0();
                    if (next == null) {
                        return;
                    }
                    // The next task is kept in payload, so a re-dispatched instance resumes with
                    // it.
                    this.payload = next;
                    i++;
                    // After 16 runs the 17th task is already held in payload, and this same
                    // runnable is dispatched again, so that task runs first next time. Yielding
                    // lets other work on the scheduler run in between.
                    if (i >= 16) {
                        break;
                    }
                }
                TaskScheduler scheduler = dispatcher.e;
                scheduler.getClass();
                scheduler.dispatch(dispatcher, this);
                return;
            case 19:
                q_2 unit = q_2.a;
                ((kotlinx.coroutines.selects.f_2) this.payload).c((kotlinx.coroutines.selects.a_2) this.target, unit);
                return;
            case 20:
                // The single entry is wrapped in an array to match the schedule call.
                WorkEntry[] workEntries = new WorkEntry[]{(WorkEntry) this.payload};
                n_2.c().a(DelayedWorkScheduler.TAG, androidx.privacysandbox.ads.adservices.java.internal.a_2.C("Scheduling work ", workEntries[0].id));
                ((DelayedWorkScheduler) this.target).scheduler.schedule(workEntries);
                return;
            case 21:
                Iterator it = ((ArrayList) this.payload).iterator();
                while (it.hasNext()) {
                    ConstraintWatcher watcher = (ConstraintWatcher) it.next();
                    // Each watcher gets the tracker's current state, stored as currentValue before
                    // its callback is updated.
                    Object value = watcher.currentValue = ((StateTracker) this.target).currentState;
                    watcher.updateCallback(watcher.callback, value);
                }
                return;
            case 22:
                ((RecreationCallbacks) this.payload).currentlyRecreating = this.target;
                return;
            case 23:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((RecreationCallbacks) this.target);
                return;
            case 24:
                try {
                    Method performStopWithReason = Recreator.performStopWithReason;
                    // Prefers the three-argument stop with a reason and falls back to the
                    // two-argument form.
                    if (performStopWithReason != null) {
                        performStopWithReason.invoke(this.payload, new Object[]{this.target, Boolean.valueOf(false), "AppCompat recreation"});
                    } else {
                        Recreator.performStop.invoke(this.payload, new Object[]{this.target, Boolean.valueOf(false)});
                    }
                    return;
                } catch (RuntimeException e4) {
                    // only a plain "Unable to stop" failure is passed on
                    if (e4.getClass() == RuntimeException.class && e4.getMessage() != null
                            && e4.getMessage().startsWith("Unable to stop")) {
                        throw e4;
                    }
                    return;
                } catch (Throwable th2) {
                    android.util.Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th2);
                    return;
                }
            default:
                SerialTaskQueue queue = (SerialTaskQueue) this.payload;
                try {
                    ((Runnable) this.target).run();
                } finally {
                    // The next queued task is scheduled even if this one throws, so the queue does
                    // not stall; the exception still propagates.
                    queue.scheduleNext();
                }
                return;
        }
    }
}
