/*
 * Reads, writes and caches the scanner's settings. Most settings live in the
 * "Brilanex_preferences" SharedPreferences file. A few values are also kept in
 * "Persistent_preferences", and "SavedPrefsInfo" holds version and download bookkeeping.
 * getInstance builds one shared object and runs init, which may wipe settings after a version
 * change, loads the color matrix and application settings, applies the XML defaults, picks the
 * camera API and caches often-read values through loadSettings. Getters return a fallback default,
 * and many write that default back over an unreadable stored value. Preference screens go through
 * refreshPreferenceTree and updatePreferenceSummary, which mirror edited values and reload the
 * cached fields.
 */
package com.brilanex.app_sdk.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Pair;
import android.util.Patterns;

import app.camera.CameraContainer;
import com.brilanex.app_sdk.R;
import com.brilanex.analyzer.camera.CameraContainer$ApiType;
import com.brilanex.analyzer.camera.CameraContainer$FocusMode;
import com.brilanex.analyzer.camera.CameraContainer$WhiteBalanceMode;
import app.events.EventsClient;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.Devices;
import com.brilanex.sdk.Brilanex;
import prefs.PrefsWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ScannerPreferences {

    /**
     * Each shared array wraps one RangeInputFilter with the bounds in its name, in the array form
     * that EditText.setFilters takes.
     */
    public static final InputFilter[] zeroToOneFilter = {new RangeInputFilter(0, 1)};
    public static final InputFilter[] zeroToTenFilter = {new RangeInputFilter(0, 10)};
    public static final InputFilter[] oneToFiftyFilter = {new RangeInputFilter(1, 50)};
    public static final InputFilter[] byteRangeFilter = {new RangeInputFilter(0, 255)};
    public static final InputFilter[] percentFilter = {new RangeInputFilter(0, 100)};
    public final String tag = ScannerPreferences.class.getName();
	/**
	 * Resolved when the object is constructed, so GlobalData must already hold the application
	 * context before the first getInstance call.
	 */
	public final Application context = (Application) GlobalData.getInstance().getContext();
	/**
	 * getApplicationKey reads the "WebAd" entry of this map when Persistent_preferences has no
	 * Application_Key.
	 */
	public final HashMap defaultKeys = new HashMap<>();
	public ColorMatrixContainer colorMatrixContainer;
	public ApplicationSettings applicationSettings;
	/**
	 * Key to String value. When non-null, it is consulted before Brilanex_preferences by the
	 * get*Setting methods.
	 */
	public HashMap overrides;
    /**
     * loadSettings clears this flag and sets settingsLoaded, so the two fields describe the most
     * recent load.
     */
    public boolean pendingReload = false;
    public boolean settingsLoaded = false;
    public boolean hideMultipleMarkers = false;
    /**
     * loadSettings derives 0 or 1 from the legacy show_marker_image boolean, then lets the
     * marker_image_view_mode string replace that number when it parses.
     */
    public int markerImageViewMode = 0;
    public boolean continuouslyUpdateOptionalDetections = false;
    public boolean displayFps = false;
    public boolean displayCropArea = false;
    public boolean displayEngineLog = false;
    public boolean captureOnlyFalseDetection = false;
    /**
     * Parsed from a string preference. If parsing fails, the previous value stays and is written
     * back.
     */
    public int captureDetectionThreshold = 0;
	// string resource id of the selected exposure compensation type
	public int exposureCompensationType = 0;

	/**
	 * The static field is assigned before init runs because init reads it through
	 * instance.isSettingsUpdateEnabled(). Later calls return the same object without running init
	 * again.
	 */
	public static ScannerPreferences getInstance() {
		if (instance == null) {
			instance = new ScannerPreferences();
			instance.init();
		}
		return instance;
	}

	/**
	 * The version reset runs first so that the color matrix load and setDefaultValues see the
	 * cleared files. Because readAgain is false, Android writes the XML defaults only if that file
	 * has not recorded doing so already. A reset clears that record too, so the defaults are
	 * written again after each reset. setViewMode also calls this method to reload everything.
	 */
	public void init() {
		// No reset happens in DeviceTester mode or when the persistent settings_update_enabled
		// flag is false, even if the version code went up.
		if (instance.isSettingsUpdateEnabled()) {
			instance.resetIfVersionChanged();
		}
		colorMatrixContainer = new ColorMatrixContainer();
		colorMatrixContainer.load();

		applicationSettings = new ApplicationSettings();
		applicationSettings.load();

		PreferenceManager.setDefaultValues(context, "Brilanex_preferences", Context.MODE_PRIVATE, R.xml.brilanex_preferences, false);
		// Chosen after the defaults are applied, so an XML default for c2_api_enabled takes effect
		// on first run.
		CameraContainer.apiType = getBooleanSetting("c2_api_enabled", false) ?
				CameraContainer$ApiType.Camera2 : CameraContainer$ApiType.Camera1;

        loadSettings();
	}

	public boolean isNonNativeAdEnv() {
		// Any value other than NATIVE counts, including an unreadable stored value, since
		// getBrilanexAdEnv falls back to PROD.
		return getBrilanexAdEnv() != SettingsHelper$BrilanexAdEnv.NATIVE;
	}
	public void resetIfVersionChanged() {
		final int versionCode = GlobalData.getInstance().getBrilanexSDKVersionCode();
		SharedPreferences prefsInfo = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE);
		// The version is stored as a long and narrowed to int for the comparison.
		int oldVersion = (int) prefsInfo.getLong("VERSION_CODE", 0);

		// Settings are reset when the stored version is older than the running one, and on every
		// start while the running version code is 0. Brilanex_preferences and SavedPrefsInfo are
		// cleared, but Persistent_preferences is not, so values mirrored there outlive a reset.
		if (oldVersion < versionCode || versionCode == 0) {
			//Clear all settings and preferences
			SharedPreferences prefs = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE);
			prefs.edit().clear().apply();

			prefsInfo.edit().clear().apply();

			new ColorMatrixContainer().save();

			// Written after SavedPrefsInfo has been cleared, so the new version code is not wiped
			// along with everything else.
			prefsInfo.edit().putLong("VERSION_CODE", versionCode).apply();
		}
	}
    /**
     * Reads each cached field from Brilanex_preferences. Apart from the exposure type and
     * c2_api_enabled, these reads bypass the overrides map.
     */
    public void loadSettings() {

	    String exposureTypeKey = getBooleanSetting("c2_api_enabled", false) ?
			    "c2_exposure_compensation_type" : "Exposure_Compensation_Type";
	    // The stored value is the display text of a string resource, not an id. It is matched
	    // against the current resources' text, and any unmatched text falls back to continuous.
	    // For example, a stored value equal to the exposure_type_off text sets the field to
	    // R.string.exposure_type_off.
	    String exposureTypeStr = getStringSetting(exposureTypeKey, context.getString(R.string.exposure_type_continuous));
	    if (exposureTypeStr.equals(context.getString(R.string.exposure_type_manual))) {
	    	exposureCompensationType = R.string.exposure_type_manual;
	    } else if (exposureTypeStr.equals(context.getString(R.string.exposure_type_off))) {
		    exposureCompensationType = R.string.exposure_type_off;
	    } else {
		    exposureCompensationType = R.string.exposure_type_continuous;
	    }
        displayFps = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean("Display_FPS", false);
        displayCropArea = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean("Display_CropArea", true);
        displayEngineLog = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean("Display_EngineLog", false);

        //markerImageViewMode
        markerImageViewMode = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean("show_marker_image", false) ? 1 : 0;
        try {
            markerImageViewMode = Integer.parseInt(context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getString("marker_image_view_mode", String.valueOf(markerImageViewMode)));
        } catch (Exception e) {
            Log.e(tag, "Error: failed to update mMarkerImageViewMode", e);
            context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit().putString("marker_image_view_mode", String.valueOf(markerImageViewMode)).apply();
        }

        //continuouslyUpdateOptionalDetections
        continuouslyUpdateOptionalDetections = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean("continuously_update_optional_detections", true);

        //captureDetectionThreshold
        captureOnlyFalseDetection = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean("capture_only_false_detection", false);
        try {
            // The default "0" applies only when the key is absent. On a parse failure the field
            // keeps its earlier value, which is 0 on the first load.
            captureDetectionThreshold = Integer.parseInt(context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getString("capture_detection_threshold", "0"));
        } catch (Exception e) {
            Log.e(tag, "Error: failed to update mCaptureDetectionThreshold", e);
            context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit().putString("capture_detection_threshold", String.valueOf(captureDetectionThreshold)).apply();
        }
        hideMultipleMarkers = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean("hide_multiple_markers", false);
        pendingReload = false;
        settingsLoaded = true;
    }

    /**
     * Values are stored as strings, so the default is turned into text before the lookup. An
     * override takes precedence over the stored value. A non-numeric value throws
     * NumberFormatException to the caller; getRequestFramePercent catches it.
     */
    public int getIntSetting(int defaultValue, final String key) {
        final int val;
        if (overrides != null && overrides.containsKey(key)) {
            val = Integer.parseInt((String) overrides.get(key));
        } else {
            val = Integer.parseInt(context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getString(key, "" + defaultValue));
        }
        return val;
    }

    /**
     * Stored as the constant's ordinal in string form, read directly without overrides.
     * Non-numeric text or an index past the end of values() logs the error, writes the S3OnLine
     * ordinal back and returns S3OnLine.
     */
    public SettingsHelper$CmsType getCmsType() {
        SettingsHelper$CmsType type = SettingsHelper$CmsType.S3OnLine;
        SharedPreferences preferences = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE);
        String cmsTypeStr = preferences.getString("cms_type", String.valueOf(type.ordinal()));
        try {
            type = SettingsHelper$CmsType.values()[Integer.valueOf(cmsTypeStr)];
        } catch (Exception e) {
            Log.e(tag, "getCmsType: CmsType." + cmsTypeStr + " doesn't exist", e);
            context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit().putString("cms_type", String.valueOf(type.ordinal())).apply();
        }
        return type;
    }

    public String getStringSetting(final String key, final String defaultValue) {
        final String val;
        // An override wins even when its stored value is null, because only containsKey is
        // checked.
        if (overrides != null && overrides.containsKey(key)) {
            val = (String) overrides.get(key);
        } else {
            val = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getString(key, String.valueOf(defaultValue));
        }
        return val;
    }

    public void setCameraZoom(float cameraZoom) {
        // Camera1 and Camera2 keep separate zoom values, and the choice follows c2_api_enabled at
        // the time of the call. The float is stored as text, so 1 becomes "1.0".
        String key = getBooleanSetting("c2_api_enabled", false)? "c2_camera_zoom" : "camera_zoom";
        context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit().putString(key, "" + cameraZoom).apply();
    }

    /**
     * The argument is a string resource id. Its localized text is stored, which is the form
     * loadSettings compares against when it reads the value back.
     */
    public void setExposureCompensationType(int exposureCompensationType) {
	    this.exposureCompensationType = exposureCompensationType;
	    String key = getBooleanSetting("c2_api_enabled", false)? "c2_exposure_compensation_type" : "Exposure_Compensation_Type";
	    context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit()
            .putString(key, context.getString(exposureCompensationType)).apply();
    }

    /**
     * Walks groups depth-first and updates only leaf preferences; group summaries are left alone.
     * Each leaf's update also reruns loadSettings.
     */
    public void refreshPreferenceTree(Preference preference)
	{
		if (preference instanceof PreferenceGroup)
		{
			PreferenceGroup group = ((PreferenceGroup) preference);

			for (int i = 0; i < group.getPreferenceCount(); ++i)
			{
				refreshPreferenceTree(group.getPreference(i));
			}
		}
		else
		{
			updatePreferenceSummary(preference);
		}
	}
	/**
	 * Troubleshoot and Tester work on a snapshot of Brilanex_preferences. Leaving either mode copies
	 * the backup back and empties it. Entering either mode saves a fresh backup (the settings a
	 * problem report sends) and then forces that mode's settings. Normal just reloads.
	 */
	public void setViewMode(SettingsHelper$ScannerViewMode viewMode) {
		// The callback receives the old and new modes before any preference is changed.
		final SettingsHelper$ScannerViewMode oldViewMode = getViewMode();
		if (Brilanex.getInstance().getBrilanexModeCallback() != null) {
			Brilanex.getInstance().getBrilanexModeCallback().onModeChange(oldViewMode, viewMode);
		}
		//restore the backup
		switch (oldViewMode) {
			case Troubleshoot:
			case DeviceTester:
				// Entries are copied over the live file without clearing it first, so keys that
				// exist only in the live file stay after the restore. Restoring before backing up
				// means a switch from one special mode straight to the other still backs up the
				// normal settings.
				copyPreferences(context.getSharedPreferences("Brilanex_preferences_backup", Context.MODE_PRIVATE).getAll(), "Brilanex_preferences");
				context.getSharedPreferences("Brilanex_preferences_backup", Context.MODE_PRIVATE).edit().clear().apply();
		}

		//set
		switch (viewMode) {
			case Troubleshoot:
			case DeviceTester:
				// The backup is taken after any restore and before this mode's values are forced,
				// so it holds the settings in effect outside the special modes.
				copyPreferences(context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getAll(), "Brilanex_preferences_backup");
                prefs.PrefsWriter.putBoolean(context, "Brilanex_preferences", "Show_shoot_button", true);
                prefs.PrefsWriter.putBoolean(context, "Brilanex_preferences", "share_saved_images", true);
                displayCropArea = false;
                prefs.PrefsWriter.putBoolean(context, "Brilanex_preferences", "Display_CropArea", false);
                // Writes under the key for the active camera API, as chosen by c2_api_enabled.
                setExposureCompensationType(R.string.exposure_type_off);

                ColorMatrixContainer.ColorMatrix unit = new ColorMatrixContainer.ColorMatrix("UnitMatrix", ColorMatrixContainer.ColorMatrix.UnitMatrix);
                colorMatrixContainer.setActiveColorMatrix(unit);
                // view_mode is stored only after this point, so this init and its version check
                // still see the previous mode in Persistent_preferences.
                init();


                break;

            default: init();
		}


		//validate
		String []viewModeEntries = context.getResources().getStringArray(R.array.view_mode_entries);
		boolean found = false;
		for (String temp : viewModeEntries) {
			if (viewMode.name().equalsIgnoreCase(temp.replace(" ", ""))) {
				PrefsWriter.putString(context, "Brilanex_preferences", "view_mode", viewMode.name());
				PrefsWriter.putString(context, "Persistent_preferences", "view_mode", viewMode.name());
				found = true;
				break;
			}
		}
		if (!found) {
			Log.e(tag, "setViewMode() Error: ViewModes." + viewMode.name() + " doesn't match pref_strings.view_mode_entries");
			setViewMode(SettingsHelper$ScannerViewMode.Normal);
		}
	}

	/**
	 * The value types are checked one by one against the typed editor methods. A null value or any
	 * other type is logged and left out. All writes are committed together by the single apply at
	 * the end.
	 */
	public void copyPreferences(Map prefsMap, String targetPrefs) {
		final SharedPreferences.Editor editor = context.getSharedPreferences(targetPrefs, Context.MODE_PRIVATE).edit();
		Set<String> keys = prefsMap.keySet();
		for (String key : keys) {
			Object prefsElem = prefsMap.get(key);
			if (prefsElem instanceof String) {
				editor.putString(key, prefsElem.toString());
			} else if (prefsElem instanceof Boolean) {
				editor.putBoolean(key, (Boolean) prefsElem);
			} else if (prefsElem instanceof Integer) {
				editor.putInt(key, (Integer) prefsElem);
			} else if (prefsElem instanceof Long) {
				editor.putLong(key, (Long) prefsElem);
			} else if (prefsElem instanceof Float) {
				editor.putFloat(key, (float) prefsElem);
			} else {
				Log.w(tag, "Error parsing prefsMap value type " + prefsElem);
			}

		}
		editor.apply();
	}

	public boolean getBooleanSetting(final String key, final boolean defaultValue) {
        final boolean val;
        if (overrides != null && overrides.containsKey(key)) {
            // An override counts as true only for the text "true" in any case; "1", "yes" or any
            // other text gives false.
            val = Boolean.parseBoolean((String) overrides.get(key));
        } else {
            val = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
        }
        return val;
    }

	/**
	 * Besides refreshing the summary, this pushes several edited values into
	 * Persistent_preferences as well as Brilanex_preferences, and then reloads the cached fields.
	 */
	public void updatePreferenceSummary(Preference preference)
	{
		// A null preference returns before anything else runs, including loadSettings.
		if (preference == null)
		{
			return;
		}

		if (preference instanceof ListPreference)
		{
            ListPreference listPreference = (ListPreference) preference;
			preference.setSummary(listPreference.getEntry());
		}

        if (preference instanceof EditTextPreference) {
			EditTextPreference editTextPreference = (EditTextPreference) preference;
            String title = preference.getTitle().toString();
            // When the title contains that substring, in either capitalization of its first
            // letter, the summary shows asterisks instead of the stored text.
            String summary = title.contains("assword") ? "******" : editTextPreference.getText();

			preference.setSummary(summary);
		}

        if (preference instanceof MultiSelectListPreference) {
			preference.setSummary(String.valueOf(((MultiSelectListPreference) preference).getValues()));

		}
        // The camera supplies the exposure and zoom ranges below, and those are shown only when it
        // reports isReady.
        CameraContainer camera = CameraContainer.getInstance();

		if (preference.getKey() != null)
		{

			if (preference.getKey().equals("Exposure_Compensation_Type") || preference.getKey().equals("c2_exposure_compensation_type"))
			{
                if (camera.isReady()) {
                    String exposureRangeStr = "(Min = " + camera.getMinExposureCompensation() + ",  Max = " + camera.getMaxExposureCompensation() + ")";
                    preference.setSummary(preference.getSummary() + "  " + exposureRangeStr);
                }
            }
			else if (preference.getKey().equals("camera_zoom") || preference.getKey().equals("c2_camera_zoom"))
			{
				if (camera.isReady())
				{
                    // The lower bound shown is 1 under Camera2 and 0 under Camera1. Only the title
                    // changes; the summary keeps the entry text.
                    String minText = getBooleanSetting("c2_api_enabled", false)? "1" : "0";
                    String maxText = camera.getMaxZoom() + "";

                    preference.setTitle("Zoom (Min = " + minText + ",  Max = " + maxText + ")");
                }
			}
			else if (preference.getKey().equals("ColorMatrix"))
			{
				preference.setSummary("Current matrix: " + colorMatrixContainer.getActiveColorMatrix().getName());
			}
            else if (preference.getKey().equals("test_mode_marker"))
            {
                preference.setSummary(context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getString("test_mode_marker", ""));
            }

        // A non-empty key is written to both files. An empty or null key is removed from both, so
        // getApplicationKey then falls back to the defaultKeys entry.
        if (preference.getKey().equals("Application_Key"))
        {
            String appKey = ((EditTextPreference) preference).getText();

            if (appKey != null && appKey.length() > 0) {
                PrefsWriter.putString(context, "Persistent_preferences", "Application_Key", appKey);
                PrefsWriter.putString(context, "Brilanex_preferences", "Application_Key", appKey);
			}
			else {
				context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE).edit().remove("Application_Key").apply();
				context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit().remove("Application_Key").apply();
            }
        }

        if (preference.getKey().equals("AppUserID"))
		{
			String appUserId = ((EditTextPreference) preference).getText();

			if (appUserId != null && appUserId.length() > 0) {
                PrefsWriter.putString(context, "Persistent_preferences", "AppUserID", appUserId);
				PrefsWriter.putString(context, "Brilanex_preferences", "AppUserID", appUserId);
			}
			else {
				context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE).edit().remove("AppUserID").apply();
				context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit().remove("AppUserID").apply();
            }
        }

        // Unlike the key and user id, an empty context is neither written nor removed, so the
        // previous value stays in both files.
        if (preference.getKey().equals("Application_Context"))
        {
            String appContext = ((ListPreference) preference).getValue();
            if (appContext != null && appContext.length() > 0) {
                PrefsWriter.putString(context, "Persistent_preferences", "Application_Context", appContext);
                PrefsWriter.putString(context, "Brilanex_preferences", "Application_Context", appContext);
            }
		}

		// Mirrored into Persistent_preferences, which isSettingsUpdateEnabled reads, so the latest
		// choice governs the next version check.
		if (preference.getKey().equals("settings_update_enabled"))
		{
			boolean value = ((CheckBoxPreference) preference).isChecked();

            prefs.PrefsWriter.putBoolean(context, "Persistent_preferences", "settings_update_enabled", value);
            prefs.PrefsWriter.putBoolean(context, "Brilanex_preferences", "settings_update_enabled", value);
        }
		if (preference.getKey().equals("show_notification_icon"))
		{
			boolean value = ((CheckBoxPreference) preference).isChecked();

            prefs.PrefsWriter.putBoolean(context, "Persistent_preferences", "show_notification_icon", value);
            prefs.PrefsWriter.putBoolean(context, "Brilanex_preferences", "show_notification_icon", value);
        }

		if (preference.getKey().equals("brilanex_me_admin"))
		{
			boolean value = ((CheckBoxPreference) preference).isChecked();

            prefs.PrefsWriter.putBoolean(context, "Persistent_preferences", "brilanex_me_admin", value);
            prefs.PrefsWriter.putBoolean(context, "Brilanex_preferences", "brilanex_me_admin", value);
        }

        // Written to both files even when the text is null or empty.
        if (preference.getKey().equals("temp_web_iad_url"))
		{
            String temp_web_iad_url = ((EditTextPreference) preference).getText();

            PrefsWriter.putString(context, "Persistent_preferences", "temp_web_iad_url", temp_web_iad_url);
            PrefsWriter.putString(context, "Brilanex_preferences", "temp_web_iad_url", temp_web_iad_url);
        }

		if (preference.getKey().equals("gray_iad_buttons_enabled"))
		{
			boolean value = ((CheckBoxPreference) preference).isChecked();


            prefs.PrefsWriter.putBoolean(context, "Persistent_preferences", "gray_iad_buttons_enabled", value);
            prefs.PrefsWriter.putBoolean(context, "Brilanex_preferences", "gray_iad_buttons_enabled", value);
        }

        if (preference.getKey().equals("show_recent_scans_hidden_buttons"))
        {
            boolean value = ((CheckBoxPreference) preference).isChecked();

            prefs.PrefsWriter.putBoolean(context, "Persistent_preferences", "show_recent_scans_hidden_buttons", value);
            prefs.PrefsWriter.putBoolean(context, "Brilanex_preferences", "show_recent_scans_hidden_buttons", value);
        }

        // valueOf needs the exact enum name. setViewMode runs only when the value differs from the
        // current mode, so refreshing an unchanged list does not take a second backup. An unknown
        // name logs the error and resets the list to the current mode.
        if (preference.getKey().equals("view_mode"))
        {
            ListPreference listPreference = (ListPreference) preference;
            String prefsValue = listPreference.getValue();

            try {
                SettingsHelper$ScannerViewMode viewMode;
                viewMode = SettingsHelper$ScannerViewMode.valueOf(prefsValue);
                if (viewMode != getViewMode()) {
					setViewMode(viewMode);
                }
            } catch (Exception e) {
                Log.e(tag, "getScannerViewMode: ScannerViewMode." + prefsValue + " doesn't exist", e);
                listPreference.setValue(getViewMode().name());
            }
        }

        // getEventsCollectorUrl normalizes the stored text and may clear it. The events client
        // endpoint changes only when a non-empty URL comes back; otherwise it keeps its earlier
        // value.
        if (preference.getKey().equals("events_collector_custom_url"))
        {
            String eventsCollectorUrl = ScannerPreferences.getInstance().getEventsCollectorUrl();
            if (eventsCollectorUrl != null && !eventsCollectorUrl.isEmpty()) {
                EventsClient.eventsClient.endpointUrl = ScannerPreferences.getInstance().getEventsCollectorUrl();
            }
        }
		}

        // Runs for every non-null preference, so the cached fields always reflect the value just
        // edited.
        loadSettings();
    }

	/**
	 * Read only from Persistent_preferences; "3" is returned when nothing is stored there.
	 */
	public String getApplicationContextId()
	{
		SharedPreferences preferences = context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE);
		return preferences.getString("Application_Context", "3");
	}

	/**
	 * A key stored in Persistent_preferences wins, even an empty one, and the map entry is the
	 * fallback.
	 */
	public String getApplicationKey()
	{
		SharedPreferences preferences = context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE);
		final String key = preferences.getString("Application_Key", null);
		if (key != null) {
			return key;
		} else {
			return  (String) defaultKeys.get("WebAd");
		}
	}

	public String getEventsCollectorUrl()
	{
		SharedPreferences preferences = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE);
		String eventsCollectorUrl = preferences.getString("events_collector_custom_url", null);
		if (eventsCollectorUrl != null) {
			if (eventsCollectorUrl.length() > 0) {
				if (!(eventsCollectorUrl.toLowerCase().startsWith("http://") || eventsCollectorUrl.toLowerCase().startsWith("https://"))) {
					eventsCollectorUrl = "http://" + eventsCollectorUrl;
				}
			}
			if (!Patterns.WEB_URL.matcher(eventsCollectorUrl).matches()) {
				PrefsWriter.putString(context, "Brilanex_preferences", "events_collector_custom_url", null);
				eventsCollectorUrl = null;
			}
		}

		return eventsCollectorUrl;
	}

	/**
	 * Stored as an ordinal string under the key for the active camera API, read without overrides.
	 * Non-numeric text or an index out of range prints the stack trace, writes the infinity
	 * ordinal back and returns infinity.
	 */
	public CameraContainer$FocusMode getFocusMode() {
		String key = getBooleanSetting("c2_api_enabled", false) ? "c2_focus_mode" : "focus_mode";
		CameraContainer$FocusMode val = CameraContainer$FocusMode.infinity;

		try {
			val = CameraContainer$FocusMode.values()[Integer.parseInt(context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getString(key, "" + val.ordinal()))];
		} catch (Exception e) {
			e.printStackTrace();
			context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit().putString(key, "" + val.ordinal()).apply();
		}
		return val;
	}

	public File getSharedPrefsDir() {
		// The path is resolved relative to the app's files directory. mkdirs creates the folder if
		// it does not exist.
		File prefsDir = new File(context.getFilesDir(), "../shared_prefs");
		prefsDir.mkdirs();
		return prefsDir;
	}

    public int getRequestHeight() {
        // Integer math truncates; for example, a screen height of 1081 at 50 percent gives 54050 /
        // 100 = 540. The stored REQ_HEIGHT is used only when this product is zero or less, for
        // example when the screen height is not yet known.
        int temp = GlobalData.getInstance().getScreenHeight() * getRequestFramePercent() / 100;
        if (temp <= 0) {
            try {
                temp = Integer.parseInt(context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getString("REQ_HEIGHT", "960"));
            } catch (Exception e) {
                e.printStackTrace();
                PrefsWriter.putString(context, "Brilanex_preferences", "REQ_HEIGHT", "960");
                temp = 960;
            }
        }
        return temp;
	}

	/**
	 * Starts at 50, and getIntSetting may replace it with the override or the stored value. A
	 * parse failure writes "50" to Brilanex_preferences and returns 50. No range check is applied
	 * here.
	 */
	public int getRequestFramePercent() {
        int temp = 50;
        try {
            temp = getIntSetting(50, "REQ_FRAME_PERCENT");
        } catch (Exception e) {
            e.printStackTrace();
            PrefsWriter.putString(context, "Brilanex_preferences", "REQ_FRAME_PERCENT", "50");
        }
        return temp;
    }

    public int getRequestWidth() {
        // Mirrors getRequestHeight, using the screen width and a fallback of 540 from REQ_WIDTH.
        int temp = GlobalData.getInstance().getScreenWidth() * getRequestFramePercent() / 100;
        if (temp <= 0) {
            try {
                temp = Integer.parseInt(context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).getString("REQ_WIDTH", "540"));
            } catch (Exception e) {
                e.printStackTrace();
                PrefsWriter.putString(context, "Brilanex_preferences", "REQ_WIDTH", "540");
                temp = 540;
            }
        }
        return temp;
	}

	/**
	 * Reads only Persistent_preferences. An unknown name is logged and Normal is returned, but the
	 * stored text is not rewritten.
	 */
	public SettingsHelper$ScannerViewMode getViewMode() {
		SharedPreferences preferences = context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE);
		String vmString = preferences.getString("view_mode", SettingsHelper$ScannerViewMode.Normal.name());
		SettingsHelper$ScannerViewMode viewMode = SettingsHelper$ScannerViewMode.Normal;
		try {
			viewMode = SettingsHelper$ScannerViewMode.valueOf(vmString);
		} catch (Exception e) {
			Log.e(tag, "getScannerViewMode: ScannerViewMode." + vmString + " doesn't exist", e);
		}
		return viewMode;

	}
	/** Whether detections and content views are sent to the events collector. */
	public boolean isEventLoggingEnabled() {
		return getBooleanSetting("event_logging_enabled", true);
	}

	/** Whether the settings have been read since the scanner started. */
	public boolean isDataReady() {
		return settingsLoaded;
	}

	public boolean isSettingsUpdateEnabled() {
		// Both conditions must hold, and the persistent flag defaults to true when it has never
		// been written.
		return getViewMode() != SettingsHelper$ScannerViewMode.DeviceTester &&
				context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE).getBoolean("settings_update_enabled", true);
	}

	/**
	 * Returns label/value pairs in a fixed order, built mainly from SavedPrefsInfo. Timestamps of
	 * 0 or less show "Never", a SCORE of Integer.MAX_VALUE shows "Perfect match", and the version
	 * code is shown as stored.
	 */
	public ArrayList getDiagnosticsInfo() {
		ArrayList diagnosticsInfo = new ArrayList<Pair<String, String>>();


		diagnosticsInfo.add(new Pair<String, String>("Application_name", GlobalData.getInstance().getApplicationName()));
		diagnosticsInfo.add(new Pair<String, String>("Package_name", context.getPackageName()));

		Date date;
		long time;
		String timeStr = "Never";
		time = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).getLong("CMS_VERSION_CHECK", 0);
		if (time > 0) {
			date = new Date(time);
			timeStr = GlobalData.DateFormatForViews.format(date);
		}
		diagnosticsInfo.add(new Pair<String, String>("Last_CMS_database_check", timeStr));


		String defPrefsFileName = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).
				getString("FILE_NAME_DEFAULT_SETTINGS", "None");
		diagnosticsInfo.add(new Pair<String, String>("Downloaded_default_file_name", defPrefsFileName));

		time = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).getLong("TIMESTAMP_DEFAULT_SETTINGS", 0);
		timeStr = "Never";
		if (time > 0) {
			date = new Date(time);
			timeStr = GlobalData.DateFormatForViews.format(date);
		}
		diagnosticsInfo.add(new Pair<String, String>("Default Timestamp", timeStr));


		time = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).getLong("DOWNLOAD_TIME", 0);
		timeStr = "Never";
		if (time > 0) {
			date = new Date(time);
			timeStr = GlobalData.DateFormatForViews.format(date);
		}
		diagnosticsInfo.add(new Pair<String, String>("Download_time", timeStr));

		String prefsFileName = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).
				getString("FILE_NAME", "None");
		diagnosticsInfo.add(new Pair<String, String>("Downloaded_file_name", prefsFileName));


		time = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).getLong("TIMESTAMP", 0);
		timeStr = "Never";
		if (time > 0) {
			date = new Date(time);
			timeStr = GlobalData.DateFormatForViews.format(date);
		}
		diagnosticsInfo.add(new Pair<String, String>("Timestamp", timeStr));

		int devNameScore = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).
				getInt("SCORE", 0);
		String devName = (devNameScore == Integer.MAX_VALUE) ? "Perfect match" : String.valueOf(devNameScore);
		diagnosticsInfo.add(new Pair<String, String>("Device_name_compare_score", devName));

		devName = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).
				getString("DEVICE_NAME", "None");
		diagnosticsInfo.add(new Pair<String, String>("Saved_device_name", devName));

		devName = Devices.getSimpleName();
		diagnosticsInfo.add(new Pair<String, String>("Current_device_name", devName));

		long currentVersion = context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).
				getLong("VERSION_CODE", 0);
		diagnosticsInfo.add(new Pair<String, String>("Application_version_code", String.valueOf(currentVersion)));

		return diagnosticsInfo;
	}

	/**
	 * Unlike getCmsType, this goes through getStringSetting, so an override applies. Bad text logs
	 * the error, writes the PROD ordinal to Brilanex_preferences and returns PROD; a bad override,
	 * however, is still consulted on the next call.
	 */
	public SettingsHelper$BrilanexAdEnv getBrilanexAdEnv() {
		SettingsHelper$BrilanexAdEnv env = SettingsHelper$BrilanexAdEnv.PROD;
		String envStr = getStringSetting("webad_env", String.valueOf(env.ordinal()));
		try {
			env = SettingsHelper$BrilanexAdEnv.values()[Integer.valueOf(envStr)];
		} catch (Exception e) {
			Log.e(tag, "getBrilanexAdEnv: BrilanexAdEnv." + envStr + " doesn't exist", e);
			context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE).edit().putString("webad_env", String.valueOf(env.ordinal())).apply();
		}
		return env;
	}

	public CameraContainer$WhiteBalanceMode getWhiteBalanceMode() {
		CameraContainer$WhiteBalanceMode whiteBalanceMode;
        String key;
        if (getBooleanSetting("c2_api_enabled", false)) {
            key = "c2_white_balance";
        } else {
            key = "white_balance";
        }

		int index = 0;

			try {
				SharedPreferences preferences = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE);
				// A parse failure leaves the index at 0 and writes "0" back.
				index = Integer.parseInt(preferences.getString(key, "0"));

			} catch (Exception e) {
				e.printStackTrace();
				PrefsWriter.putString(context, "Brilanex_preferences", key, "0");
			}

		// Indexes 0 to 7 map to the listed modes. Any other number, for example 9, gives auto
		// without rewriting the stored value.
		switch (index) {
			case 0:  whiteBalanceMode = CameraContainer$WhiteBalanceMode.auto; break;
			case 1:  whiteBalanceMode = CameraContainer$WhiteBalanceMode.daylight; break;
			case 2:  whiteBalanceMode = CameraContainer$WhiteBalanceMode.cloudy_daylight; break;
			case 3:  whiteBalanceMode = CameraContainer$WhiteBalanceMode.fluorescent; break;
			case 4:  whiteBalanceMode = CameraContainer$WhiteBalanceMode.warm_fluorescent; break;
			case 5:  whiteBalanceMode = CameraContainer$WhiteBalanceMode.incandescent; break;
			case 6:  whiteBalanceMode = CameraContainer$WhiteBalanceMode.shade; break;
			case 7:  whiteBalanceMode = CameraContainer$WhiteBalanceMode.twilight; break;
			default: whiteBalanceMode = CameraContainer$WhiteBalanceMode.auto; break;

		}
		return whiteBalanceMode;
	}

	/**
	 * The default is 1 under Camera2 and 8 under Camera1. A stored value at or below the camera's
	 * maximum zoom is returned as is; for example, under Camera2 with a maximum of 5, a stored 3.5
	 * gives 3.5. A stored 7 is replaced by the default: it returns 1 and stores "1.0". Any
	 * exception is swallowed, and the default is returned.
	 */
	public float getCameraZoom() {
        float temp;
        String key = getBooleanSetting("c2_api_enabled", false)? "c2_camera_zoom" : "camera_zoom";
		if (getBooleanSetting("c2_api_enabled", false)) {
            temp = 1;
        }
        else {
            temp = 8;
        }

        try {
			SharedPreferences preferences = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE);
			float zoom = Float.parseFloat(preferences.getString(key, temp + ""));

			if (zoom <= CameraContainer.getInstance().getMaxZoom()) temp = zoom;
			else setCameraZoom(temp);
		} catch (Exception e) { }

		return temp;
	}

	/**
	 * Set once by getInstance and shared by every caller afterwards.
	 */
	public static ScannerPreferences instance = null;
}
