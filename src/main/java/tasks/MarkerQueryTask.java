/*
 * Calls fetchMarkerFromServer on the thread that runs it. It posts the returned set, whatever it
 * is, to GlobalData's handler inside a TaskDispatcher together with this task.
 */
package tasks;

import com.brilanex.app_sdk.data.DataManager;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.data.cms_objects.MarkerSet;

import app.dispatch.TaskDispatcher;

/**
 * Fetches one marker's CMS entry from the server on a worker thread and hands the set (null on
 * failure) to the callback on the main thread.
 */
public final class MarkerQueryTask implements Runnable {
    public final ResultCallback callback;
    public final DataManager manager;
    public final String markerId;

    public MarkerQueryTask(ResultCallback callback, DataManager manager, String markerId) {
        this.callback = callback;
        this.manager = manager;
        this.markerId = markerId;
    }

    @Override
    public void run() {
        // There is no catch, so an exception from the fetch leaves run before anything is posted.
        MarkerSet markerSet = manager.fetchMarkerFromServer(markerId);
        GlobalData.getInstance().getHandler().post(new TaskDispatcher(14, this, markerSet));
    }
}
