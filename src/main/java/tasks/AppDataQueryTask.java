/*
 * Runs the fetch on whatever thread calls run, then moves the outcome to the thread of
 * GlobalData's handler by posting. On success it posts a TaskDispatcher carrying the data. On
 * failure it records the error and posts a DataTask.
 */
package tasks;

import com.brilanex.app_sdk.data.DataManager;
import com.brilanex.app_sdk.data.DataTask;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.data.cms_objects.ApplicationData;

import app.dispatch.TaskDispatcher;

/**
 * Fetches an application's CMS data from the server on a worker thread, keeps it in the data
 * manager, and hands it (or the error) to the callback on the main thread.
 */
public final class AppDataQueryTask implements Runnable {
    public final ResultCallback callback;
    public final DataManager manager;
    public final String appId;
    /**
     * Set only on failure and before the post, so the task the handler runs afterwards sees it; it
     * stays null after success.
     */
    public Error error;

    public AppDataQueryTask(ResultCallback callback, DataManager manager, String appId) {
        this.callback = callback;
        this.manager = manager;
        this.appId = appId;
    }

    @Override
    public void run() {
        try {
            ApplicationData data = manager.fetchApplicationData(appId);
            GlobalData.getInstance().getHandler().post(new TaskDispatcher(13, this, data));
        } catch (Exception e) {
            // Any Exception is wrapped as the cause of an Error, so its original stack trace is
            // kept.
            error = new Error(e);
            GlobalData.getInstance().getHandler().post(new DataTask(this, 1));
        }
    }
}
