/*
 * A Runnable that saves one persistent object using the global application context; because run is
 * synchronized on the task, a single instance never runs two saves at once.
 */
package com.brilanex.app_sdk.data;

public final class SaveTask implements Runnable {
    public final PersistentObject persistentObject;

    public SaveTask(PersistentObject persistentObject) {
        this.persistentObject = persistentObject;
    }

    @Override
    public final synchronized void run() {
        this.persistentObject.save(GlobalData.getInstance().getContext());
    }
}
