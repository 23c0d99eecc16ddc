/*
 * Click listener that binds one action set action to a button. A click passes that action and the
 * host to the plugin's shared action handler.
 */
package com.brilanex.app_sdk.data.plugins;

import android.view.View;

import com.brilanex.app_sdk.activities.ScanHost;
import com.brilanex.app_sdk.data.cms_objects.ActionSetAction;

public final class ButtonClickListener implements View.OnClickListener {

	public final InteractiveAdPlugin plugin;
	public final ScanHost activity;
	public final ActionSetAction actionSetAction;

	public ButtonClickListener(InteractiveAdPlugin plugin, ScanHost activity, ActionSetAction actionSetAction) {
		this.plugin = plugin;
		this.activity = activity;
		this.actionSetAction = actionSetAction;
	}

	@Override
	public final void onClick(View v) {
		// The handler is read from the plugin at click time, so the click uses whatever handler
		// the plugin holds then.
		ActionSetActionHandler actionSetActionHandler = this.plugin.mActionSetActionHandler;
		ActionSetAction actionSetAction = this.actionSetAction;
		actionSetActionHandler.handleAction(this.activity, actionSetAction);
	}
}
