package com.brilanex.app_sdk.data;

import com.brilanex.app_sdk.data.cms_objects.ApplicationData;
import com.brilanex.app_sdk.loggers.Log;

/**
 * the class to handle a request to get data from memory or wait for it to be loaded/fetched
 */
public final class DataRequestTask implements Runnable {

    public final String dataKey;
    public final ResultCallback callback;
    public final DataManager manager;
    public Error error;

    public DataRequestTask(ResultCallback c, DataManager manager, String dataKey) {
        this.manager = manager;
        this.callback = c;
        this.dataKey = dataKey;
        this.error = new Error("Error: Data not found - please check your internet connection");
    }

    @Override
    public final void run() {
        final CallbackRunner onSuccess = new CallbackRunner(this, 0);
        final CallbackRunner onFailure = new CallbackRunner(this, 1);

        String TAG = "DataManager";
        // data in memory?
        ApplicationData res = manager.mData.get(this.dataKey);
        // Fast path taken without holding the lock.
        if (res != null) {
            // yes, data is already available
            Log.d(TAG, "Got data from thread - data was ready in local storage");
            manager.mGlobalData.getHandler().post(onSuccess);
            return;
        }

        try {
            synchronized (manager.mSyncObj) {
                Log.d(TAG, "Get data from thread failed, waiting for data to be loaded/fetched");
                // no, check state of network operation
                if (manager.getState() == DataManager.State.Idle) {
                    // nothing is being loaded or fetched; a load may have ended since the check above
                    res = manager.mData.get(this.dataKey);
                    if (res == null) Log.e(TAG, "Get data failed. mState=" + manager.getState().name());
                    manager.mGlobalData.getHandler().post(res != null ? onSuccess : onFailure);
                } else {
                    // either load or fetching from server still in progress
                    Log.d(TAG, "Wating for load/fetch to complete");
                    // wait for the load from disk to finish
                    while (manager.getState() == DataManager.State.LoadingFromDisk) manager.mSyncObj.wait();

                    res = manager.mData.get(this.dataKey);
                    if (res != null) {
                        // if success, return mData
                        Log.d(TAG, "Got data after it was loaded/fetched. mState=" + manager.getState().name());
                        manager.mGlobalData.getHandler().post(onSuccess);
                    } else if (manager.getState() != DataManager.State.FetchingFromServer) {
                        // load operation completed but mData is still null
                        Log.e(TAG, "Get data failed. after load/fetch. mState=" + manager.getState().name());
                        manager.mGlobalData.getHandler().post(onFailure);
                    } else {
                        // load operation failed, check the fetch operation result
                        Log.d(TAG, "Waiting for fetch to complete");
                        // Still fetching after the load, so it waits on for the fetch to finish.
                        while (manager.getState() == DataManager.State.FetchingFromServer) manager.mSyncObj.wait();
                        if (manager.mData.get(this.dataKey) == null) {
                            Log.e(TAG, "Get data failed after fetched from the server ");
                            manager.mGlobalData.getHandler().post(onFailure);
                        } else {
                            Log.d(TAG, "Got data after it was fetched from the server");
                            manager.mGlobalData.getHandler().post(onSuccess);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // An interrupt or other exception replaces the default error, so the failure callback
            // reports the cause.
            error = new Error(ex);
            ex.printStackTrace();
            Log.e(TAG, "Get data failed. catch exception");
            manager.mGlobalData.getHandler().post(onFailure);
        }

    }
}
