/*
 * Holds one StartupTask, constructed with the argument 3 when this holder is created.
 */
package com.brilanex.app_sdk.activities;

import app.camera.StartupTask;

public final class ActivityHelperHolder
{
    public final StartupTask helper;

    public ActivityHelperHolder()
    {
        helper = new StartupTask(3);
    }
}
