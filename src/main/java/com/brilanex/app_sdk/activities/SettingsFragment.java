package com.brilanex.app_sdk.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.brilanex.app_sdk.data.ScannerPreferences;

import java.io.File;

/**
 * The SDK's settings screen over Brilanex_preferences: each edit updates its summary and the
 * stored settings, and the action entries run SettingsClickListener's jobs.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** The action entries' keys, by SettingsClickListener index. */
    static final String[] ACTION_KEYS = {"load_file_to_scan", "c2_api_enabled", "ColorMatrix", "test_mode_marker",
            "reload_settings", "export_settings", "import_settings", "forget_recent_scans", "settings_diagnostics",
            "device_info", "show_constants"};

    public final String mLogTag = SettingsFragment.class.getSimpleName();
    public final ScannerPreferences mSettingsHelper = ScannerPreferences.getInstance();
    public File mExportFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("Brilanex_preferences");
        addPreferencesFromResource(2132082697);
        for (int i = 0; i < ACTION_KEYS.length; i++) {
            Preference preference = findPreference(ACTION_KEYS[i]);
            if (preference != null) {
                preference.setOnPreferenceClickListener(new SettingsClickListener(this, i));
            }
        }
        mSettingsHelper.refreshPreferenceTree(getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Preference preference = key == null ? null : findPreference(key);
        if (preference != null) {
            mSettingsHelper.updatePreferenceSummary(preference);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50) {
            // the exported copy has been shared
            ((AppActivity) getActivity()).getProgressDialog().dismiss();
            if (mExportFile != null) {
                mExportFile.delete();
                mExportFile = null;
            }
        }
        // colour matrices (40), a scanned file (80) or a picked document (51) may change what
        // the entries show
        mSettingsHelper.refreshPreferenceTree(getPreferenceScreen());
    }
}
