/*
 * Drives permission requests one after another: each grant requests permissions[index + 1], the
 * last grant reports true, and the first denial stops the chain and reports false. For three
 * permissions, a grant at index 2 ends with callback true. The result must be a non-null Boolean,
 * and the error argument is ignored.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.loggers.Log;

public final class PermissionResultHandler implements ResultCallback {
	public final AppActivity activity;
	public final int index;
	public final String[] permissions;
	public final ResultCallback callback;

	public PermissionResultHandler(AppActivity activity, String[] permissions,
			int index, ResultCallback callback) {
		this.activity = activity;
		this.index = index;
		this.permissions = permissions;
		this.callback = callback;
	}

	@Override
	public final void onResult(Object result, Throwable error) {
		if ((Boolean) result) {
			/* Permission granted - need to request the next one */
			if (index < permissions.length - 1) {
                AppActivity.requestPermissions(activity, permissions, index + 1, callback);
			} else {
				/* Permission granted - nowhere else to go */
				if (callback != null) {
					callback.onResult(true, null);
				}
			}
		} else {
			/* Permission not granted - stop requesting permissions */
			Log.i(activity.TAG, "Permission not granted: " + permissions[index]);
			if (callback != null) {
				callback.onResult(false, null);
			}
		}
	}
}
