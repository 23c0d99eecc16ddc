/*
 * Runs one of several background jobs chosen by the mode integer, casting the untyped data to
 * whatever that mode expects. Mode 0 deletes files in the app's external storage directory whose
 * names start with a device name, then removes the directory if it is empty. Mode 1 delivers a
 * query task's stored error to its callback with a null result. Any mode above 2, such as the 3
 * that MarkerCallback uses, fetches a single marker from the server, reports a status and posts
 * the outcome through the global handler. Each mode must be paired with the data type it casts to,
 * or the cast fails.
 */
package com.brilanex.app_sdk.data;

import com.brilanex.app_sdk.data.cms_objects.MarkerSet;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.Devices;

import app.dispatch.TaskDispatcher;

import java.io.File;

public final class DataTask implements Runnable {
    public final int mode;
    public final Object data;

    public DataTask(Object data, int mode) {
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    String appExternalStorageDir = GlobalData.getInstance().getAppExternalStorageDir();
                    if (appExternalStorageDir != null) {
                        File parent = new File(appExternalStorageDir);
                        for (File file : parent.listFiles()) {
                            if (file.getName().startsWith(Devices.getName()) || file.getName().startsWith(Devices.getSimpleName())) {
                                file.delete();
                            }
                        }

                        // The directory is listed again after the deletions, so it is removed only
                        // when nothing is left, including files that did not match or failed to
                        // delete.
                        File[] listFiles = parent.listFiles();
                        if (listFiles == null || listFiles.length == 0) {
                            parent.delete();
                        }
                    }
                } catch (Exception e) {
                    // This is the only place mode 0 touches data, casting it to GlobalData for its
                    // tag, so mode 0 needs a GlobalData as data.
                    Log.e(((GlobalData) data).TAG, "Error deleting temp files");
                    e.printStackTrace();
                }
                break;

            case 1: {
                final tasks.AppDataQueryTask holder = (tasks.AppDataQueryTask) data;
                holder.callback.onResult(null, holder.error);
                break;
            }

            case 2: {
                DataManager dataManager = (DataManager) data;
                synchronized (dataManager.mMissingImagesLoader) {
                    throw null;
                }
            }

            default: {
                MarkerCallback markerCallback = (MarkerCallback) data;
                DataManager dataManager = (DataManager) markerCallback.payload;
                // The payload and key are the DataManager and marker id stored by MarkerCallback's
                // mode-0 constructor.
                MarkerSet markerSet = dataManager.fetchMarkerFromServer((String) markerCallback.key);
                if (markerSet != null) {
                    dataManager.sendDataUpdateStatus("Unknown marker success");
                    dataManager.checkServerForDataUpdate(true);
                } else {
                    dataManager.sendDataUpdateStatus("Unknown marker failed");
                }
                // Posted on both outcomes, so a null markerSet from a failed fetch is also
                // delivered.
                GlobalData.getInstance().getHandler().post(new TaskDispatcher(15, this, markerSet));
                break;
            }
        }
    }
}
