/*
 * Base for plugins that act on an action set ID from a scan host, logging under their runtime
 * class name.
 */
package com.brilanex.app_sdk.data.plugins;

import com.brilanex.app_sdk.activities.ScanHost;
import com.brilanex.app_sdk.data.ResultCallback;

public abstract class BasePlugin {
    protected final String TAG = this.getClass().getName();

    public abstract void handle(ScanHost activity, String actionSetId, ResultCallback onDestroyCameraActivityCallback);
}
