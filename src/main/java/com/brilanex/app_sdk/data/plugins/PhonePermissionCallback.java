/*
 * Receives the outcome of a call-phone request for a web ad action. A true result places the call
 * through the handler's Phone method with the action's params. Otherwise the Brilanex init
 * callback, if one is registered, is told of the CALL_PHONE permission error along with the marker
 * value.
 */
package com.brilanex.app_sdk.data.plugins;

import android.Manifest;

import com.brilanex.app_sdk.activities.ScanHost;
import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.data.WebAdRequest;
import com.brilanex.app_sdk.data.cms_objects.WebAdAction;
import com.brilanex.sdk.Brilanex;
import com.brilanex.sdk.BrilanexInitCallback;

import java.util.Map;

public final class PhonePermissionCallback implements ResultCallback {
	public final WebAdRequest webAdRequest;
	public final WebAdAction webAdAction;
	public final ScanHost activity;
	public final ActionSetActionHandler actionSetActionHandler;

	public PhonePermissionCallback(ActionSetActionHandler actionSetActionHandler, ScanHost activity, WebAdAction webAdAction, WebAdRequest webAdRequest) {
		this.actionSetActionHandler = actionSetActionHandler;
		this.activity = activity;
		this.webAdAction = webAdAction;
		this.webAdRequest = webAdRequest;
	}

	@Override
	public final void onResult(Object result, Throwable error) {
		// result must be a non-null Boolean, because a null would fail when unboxed; the error
		// argument is never read.
		Boolean done = (Boolean) result;
		if (done) {
			Map<String, Object> map = this.webAdAction.params;
			this.actionSetActionHandler.Phone(this.activity, map);
			return;
		}
		Brilanex brilanex = Brilanex.getInstance();
		BrilanexInitCallback brilanexInitCallback = brilanex.getBrilanexInitCallback();
		if (brilanexInitCallback != null) {
			String markerValue = this.webAdRequest.getMarkerValue();
			brilanexInitCallback.permissionError(Manifest.permission.CALL_PHONE, markerValue);
		}
	}
}
