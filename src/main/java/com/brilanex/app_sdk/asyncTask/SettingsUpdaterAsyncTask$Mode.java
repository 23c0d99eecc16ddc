/*
 * Three modes for the settings updater: online only, offline only, or offline followed by online.
 */
package com.brilanex.app_sdk.asyncTask;

public enum SettingsUpdaterAsyncTask$Mode
{
	Online,
	Offline,
	OfflineThenOnline
}
