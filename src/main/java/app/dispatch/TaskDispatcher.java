/*
 * One Runnable holds an integer type, a target and a payload, and run switches on the type to
 * carry out one of many small deferred actions: camera autofocus and focus-mode changes, swapping
 * a GPU filter program, delivering results to callbacks, sending a problem report, reloading
 * settings, resuming coroutines, and removing observers or lifecycle callbacks. The constructors
 * only fill the three fields. What target and payload must hold depends wholly on the type, so a
 * mismatched pair fails with a ClassCastException inside run. Types that have no case, such as 4
 * or 7, make run return without doing anything.
 */
package app.dispatch;

import app.camera.AutoFocusLocker;
import app.camera.Camera1Container;
import app.camera.CameraContainer;
import app.camera.CameraState;
import app.camera.FocusResetMarker;
import app.events.EventsCollector;
import app.gpu.GPUImageColorMatrixFilter;
import app.gpu.GPUImageFilter;
import app.gpu.GpuImageRenderer;
import network.NetworkClient;
import app.settings.SettingsUpdaterTask;

import marker.MarkerData;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.AsyncTask;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.brilanex.analyzer.camera.CameraContainer$FocusMode;
import com.brilanex.app_sdk.activities.ActivityLifecycleTracker;
import com.brilanex.app_sdk.activities.ScannerFragment;
import com.brilanex.app_sdk.activities.SettingsClickListener;
import com.brilanex.app_sdk.asyncTask.SettingsUpdaterAsyncTask$Mode;
import com.brilanex.app_sdk.data.DataTask;
import com.brilanex.app_sdk.data.MarkerResultCallback;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.cms_objects.ApplicationData;
import com.brilanex.app_sdk.data.cms_objects.MarkerSet;
import com.brilanex.app_sdk.loggers.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl;
import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.selects.SelectInstance;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskDispatcher implements Runnable {
    /**
     * Picks the branch in run and never changes after construction.
     */
    public final int type;
    /**
     * Unlike type and target, this field is not final.
     */
    public Object payload;
    public final Object target;

    /**
     * General constructor; the caller must pair the type with the target and payload classes that
     * its case in run casts to.
     */
    public TaskDispatcher(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Gives the same result as the three-argument constructor, with the payload passed first.
     */
    public TaskDispatcher(Object payload, int type, Object target, boolean flag) {
        this.type = type;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Builds a type 1 task whose payload is an AutoFocusLocker made around this dispatcher, which
     * run passes to Camera.autoFocus as the callback.
     */
    public TaskDispatcher(CameraState cameraState) {
        this.type = 1;
        this.target = cameraState;
        this.payload = new AutoFocusLocker(this);
    }

    /**
     * Builds a type 2 task that stores the focus mode as the payload for run to apply.
     */
    public TaskDispatcher(CameraState cameraState, CameraContainer$FocusMode focusMode, FocusResetMarker marker) {
        this.type = 2;
        this.target = cameraState;
        this.payload = focusMode;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 1:
                // Type 1 starts one autofocus pass, but only while the state still holds a camera.
                CameraState cameraState = (CameraState) this.target;
                Camera camera = cameraState.camera;
                if (camera != null) {
                    // Cancels any pending post of the state's autoFocusTask so that it does not
                    // fire again on top of this request.
                    cameraState.globalData.getHandler().removeCallbacks(cameraState.autoFocusTask);
                    try {
                        camera.autoFocus((AutoFocusLocker) this.payload);
                    } catch (Exception e) {
                        // Exceptions whose message mentions "release()" are dropped quietly; any
                        // other exception, including one with a null message, is logged.
                        if (e.getMessage() == null || !e.getMessage().contains("release()")) {
                            Log.e(cameraState.tag, "Camera1AutoFocusHandler.run", e);
                        }
                    }
                }
                return;
            case 2:
                // Type 2 changes the focus mode and, for auto, restarts autofocus.
                CameraContainer$FocusMode focusMode = (CameraContainer$FocusMode) this.payload;
                CameraState cameraState2 = (CameraState) this.target;
                TaskDispatcher autoFocusTask = cameraState2.autoFocusTask;
                // The pending autofocus task is removed before the camera null check, so it is
                // cancelled even when there is no camera.
                cameraState2.globalData.getHandler().removeCallbacks(autoFocusTask);
                Camera camera2 = cameraState2.camera;
                if (camera2 != null) {
                    try {
                        Camera1Container camera1Container = (Camera1Container) CameraContainer.getInstance();
                        // A mode the container does not list is ignored entirely, and no
                        // parameters are written.
                        if (camera1Container.getFocusModes().contains(focusMode)) {
                            Camera.Parameters parameters = cameraState2.camera.getParameters();
                            // Only auto and infinity set a mode string; any other supported mode
                            // still goes through applyParameters with the parameters unchanged.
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
                            // For example, with auto the mode is set and applied, any running
                            // focus is cancelled, and autoFocusTask is posted so that a fresh
                            // autofocus cycle starts on the handler.
                            if (focusMode == CameraContainer$FocusMode.auto) {
                                camera2.cancelAutoFocus();
                                cameraState2.globalData.getHandler().post(autoFocusTask);
                            }
                        }
                    } catch (Exception e2) {
                        if (e2.getMessage() == null || !e2.getMessage().contains("release()")) {
                            Log.e(cameraState2.tag, "resetFocus error", e2);
                        }
                    }
                }
                return;
            case 3:
                // Type 3 swaps the renderer's filter for the payload. Because these are GLES20
                // calls, this must run on the thread that holds the GL context.
                GpuImageRenderer gpuImageRenderer = (GpuImageRenderer) this.target;
                GPUImageFilter gPUImageFilter = gpuImageRenderer.filter;
                gpuImageRenderer.filter = (GPUImageColorMatrixFilter) this.payload;
                // The old filter is marked uninitialized and its program deleted; on the first
                // swap there is no old filter to clean up.
                if (gPUImageFilter != null) {
                    gPUImageFilter.initialized = false;
                    GLES20.glDeleteProgram(gPUImageFilter.program);
                }
                // The field is read again after the assignment, so these steps set up the new
                // filter, not the old one.
                gPUImageFilter = gpuImageRenderer.filter;
                gPUImageFilter.initialize();
                gPUImageFilter.initialized = true;
                gPUImageFilter.onOutputSizeChanged();
                GLES20.glUseProgram(gpuImageRenderer.filter.program);
                gpuImageRenderer.filter.getClass();
                return;
            // Type 5 hands the target to the Consumer in the payload.
            case 5:
                ((Consumer) this.payload).accept(this.target);
                return;
            case 6:
                // The observer is withStateAtLeast's anonymous one, which has no name to cast to.
                ((Lifecycle) this.payload).removeObserver((LifecycleObserver) this.target);
                return;
            // Type 8 passes the target list to the callback as the result, with null as the second
            // argument.
            case 8:
                ((com.brilanex.app_sdk.data.ResultCallback) this.payload).onResult((ArrayList) this.target, null);
                return;
            case 9:
                ((ActivityLifecycleTracker) this.target).dispatchBackground((Activity) ((WeakReference) this.payload).get());
                return;
            case 10:
                // A full-format marker is routed as a found marker; otherwise the data counts as a
                // barcode only when it has a url, and anything else is dropped.
                MarkerData markerData = (MarkerData) this.payload;
                if (markerData.isFullFormat()) {
                    ScannerFragment.onMarkerFound((ScannerFragment) this.target, markerData);
                    return;
                }
                if (markerData.url != null) {
                    ScannerFragment.onBarcodeFound((ScannerFragment) this.target, markerData);
                }
                return;
            case 11:
                // Type 11 encodes the three files under fixed names, adds the fragment's
                // troubleshoot fields, and sends the whole JSON under "Parameters" as a
                // REPORT_A_PROBLEM event.
                ScannerFragment scannerActivity = (ScannerFragment) this.target;
                ArrayList arrayList = (ArrayList) this.payload;
                NetworkClient client1 = NetworkClient.instance;
                // The list must hold at least three files in the order the shot frame saves them:
                // photo, engine log, settings.
                File file2 = (File) arrayList.get(0);
                client1.getClass();
                String image = NetworkClient.encodeFile(file2, "Photo.png");
                NetworkClient client2 = NetworkClient.instance;
                // Index 2 holds the settings file and index 1 the engine log, matching the order
                // given above.
                file2 = (File) arrayList.get(2);
                client2.getClass();
                String settings = NetworkClient.encodeFile(file2, "Settings.xml");
                NetworkClient client3 = NetworkClient.instance;
                file2 = (File) arrayList.get(1);
                client3.getClass();
                String engineLog = NetworkClient.encodeFile(file2, "Engine.log");
                HashMap hashMap = new HashMap();
                JSONObject jSONObject = new JSONObject();
                // A JSONException is swallowed; fields put before the failure stay in the object,
                // and the event is still sent.
                try {
                    jSONObject.put("image", image);
                    jSONObject.put("settings", settings);
                    jSONObject.put("engineLog", engineLog);
                    // If a troubleshoot value is null, JSONObject.put removes that name, so the
                    // report simply leaves that field out.
                    for (String str2 : new String[]{"fullName", "email", "description", "problemType", "settings_file"}) {
                        jSONObject.put(str2, scannerActivity.troubleshootInfo.get(str2));
                    }
                } catch (JSONException e3) {
                }
                hashMap.put("Parameters", jSONObject);
                EventsCollector.getInstance().sendEvent("REPORT_A_PROBLEM", hashMap);
                return;
            case 12:
                // Type 12 resets the stored settings version and reloads settings, wrapping this
                // dispatcher in a result callback built with argument 2.
                com.brilanex.app_sdk.activities.ResultCallback resultCallback = new com.brilanex.app_sdk.activities.ResultCallback(this, 2);
                ScannerPreferences settingsStore = ((SettingsClickListener) ((com.brilanex.app_sdk.activities.ResultCallback) this.target).target).mFragment.mSettingsHelper;
                // Setting VERSION_CODE to 0 before init takes effect because apply updates the
                // in-memory preferences immediately, even though it writes to disk later.
                settingsStore.context.getSharedPreferences("SavedPrefsInfo", 0).edit().putLong("VERSION_CODE", 0L).apply();
                settingsStore.init();
                // offline only, or load local defaults first when no default settings were fetched yet
                SettingsUpdaterAsyncTask$Mode mode = !settingsStore.isSettingsUpdateEnabled() ? SettingsUpdaterAsyncTask$Mode.Offline
                        : settingsStore.context.getSharedPreferences("SavedPrefsInfo", 0)
                        .getLong("TIMESTAMP_DEFAULT_SETTINGS", 0L) == 0L
                        ? SettingsUpdaterAsyncTask$Mode.OfflineThenOnline : SettingsUpdaterAsyncTask$Mode.Online;
                // Disabled updates give Offline, enabled updates with a zero timestamp give
                // OfflineThenOnline, and enabled updates with a nonzero timestamp give Online. The
                // thread-pool executor lets this task run alongside other AsyncTasks instead of
                // waiting in the serial queue.
                new SettingsUpdaterTask(mode, new MarkerResultCallback(1, settingsStore, resultCallback))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            case 13:
                ((tasks.AppDataQueryTask) this.target).callback.onResult((ApplicationData) this.payload, null);
                return;
            case 14:
                ((tasks.MarkerQueryTask) this.target).callback.onResult((MarkerSet) this.payload, null);
                return;
            case 15:
                ((com.brilanex.app_sdk.data.ResultCallback) ((com.brilanex.app_sdk.data.MarkerCallback) ((DataTask) this.target).data).callback).onResult((MarkerSet) this.payload, null);
                return;
            case 16:
                ((CancellableContinuationImpl) this.target).resumeUndispatched((ExecutorCoroutineDispatcherImpl) this.payload, Unit.INSTANCE);
                return;
            case 17:
                ((CancellableContinuationImpl) this.payload).resumeUndispatched((HandlerContext) this.target, Unit.INSTANCE);
                return;
            case 19:
                // Type 19 offers Unit to the select instance for the clause in the target;
                // trySelect's result is not checked, so nothing more happens if the select has
                // already completed.
                Unit unit = Unit.INSTANCE;
                // The clause object is the select's timeout clause, a class the library keeps to
                // itself; trySelect takes it as it is.
                ((SelectInstance) this.payload).trySelect(this.target, unit);
                return;
            case 23:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) this.target);
                return;
        }
    }
}
