/*
 * Delivers a DataRequestTask's outcome to its ResultCallback when run on the global handler: mode
 * 0 reports the manager's data for the task's key, and any other mode reports the task's stored
 * error.
 */
package com.brilanex.app_sdk.data;

public final class CallbackRunner implements Runnable {

    public final DataRequestTask task;

    public final int mode;

    public CallbackRunner(DataRequestTask task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                callSuccess();
                return;
            default:
                callFailure();
        }
    }

    void callSuccess() {

        DataRequestTask t = this.task;
        try {
            // The data is read from the manager's map when this runs, not when it was posted. An
            // exception thrown by the callback is printed and not passed on.
            t.callback.onResult(t.manager.mData.get(t.dataKey), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void callFailure() {
        DataRequestTask t = task;
        try {
            // report the error
            t.callback.onResult(null, t.error);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
