/*
 * Binds a preference screen to the Brilanex_preferences file and keeps it in step with the stored
 * values. On creation, each action key found on the screen gets a SettingsClickListener that
 * carries its index. While the fragment is resumed, a change listener refreshes the summary of the
 * entry that changed. Results from started screens either import a picked settings file or refresh
 * the whole tree. An import copies the picked file into a temporary preferences file, moves its
 * values over the live settings, reloads them and swaps in a new instance of this fragment.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.loggers.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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
    /**
     * The temporary export copy; once the share screen returns with request code 50 it is deleted
     * and cleared, whatever the result code.
     */
    public File mExportFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the XML is inflated, so that the entries read and write
        // Brilanex_preferences rather than the default preferences file.
        getPreferenceManager().setSharedPreferencesName("Brilanex_preferences");
        addPreferencesFromResource(R.xml.brilanex_preferences);
        // The index i is what SettingsClickListener acts on, so the order of ACTION_KEYS must
        // match its cases; a key absent from the XML is skipped and its index goes unused.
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
        // The listener is registered only while the screen is resumed and is removed before
        // super.onPause, so no summary is updated for a screen that is not showing.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The key is null when the platform reports a clear of the whole file; in that case no
        // summary changes.
        Preference preference = key == null ? null : findPreference(key);
        if (preference != null) {
            mSettingsHelper.updatePreferenceSummary(preference);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 50 needs the host to be an AppActivity; the progress dialog is closed whatever the
        // result code.
        if (requestCode == 50) {
            // the exported copy has been shared
            ((AppActivity) getActivity()).getProgressDialog().dismiss();
            if (mExportFile != null) {
                mExportFile.delete();
                mExportFile = null;
            }
        }
        if (requestCode == 51 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            importSettings(data.getData());
            // Returns early because the fragment built by the import already shows fresh values; a
            // cancelled or empty pick falls through to the refresh below.
            return;
        }
        // colour matrices (40) or a scanned file (80) may change what the entries show
        mSettingsHelper.refreshPreferenceTree(getPreferenceScreen());
    }

    /**
     * A picked settings file (the form the export shares) is read as a preferences file, its
     * values go over the current settings and the screen is built again to show them.
     */
    private void importSettings(Uri uri) {
        // The timestamp gives each import a new preferences name, so a preferences object the
        // process cached under an earlier name is never read in place of the new file.
        String name = "imported$" + System.currentTimeMillis() + "$Brilanex_preferences";
        // The file is named the way the platform names a preferences file, so
        // getSharedPreferences(name, 0) below opens this copy.
        File file = new File(mSettingsHelper.getSharedPrefsDir(), name + ".xml");
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(mLogTag, "Error importing settings", e);
            Toast.makeText(getActivity(), "Error importing settings", Toast.LENGTH_LONG).show();
            // Any failure while opening or copying returns here, before the live settings are
            // touched.
            return;
        }
        mSettingsHelper.copyPreferences(getActivity().getSharedPreferences(name, 0).getAll(), "Brilanex_preferences");
        file.delete();
        mSettingsHelper.loadSettings();
        SettingsActivity activity = (SettingsActivity) getActivity();
        // Needs a SettingsActivity host; the new fragment runs onCreate again and so rebuilds
        // every entry and listener from the imported values.
        activity.getFragmentManager().beginTransaction().remove(this)
                .add(activity.viewId, new SettingsFragment(), SettingsFragment.class.getName()).commit();
    }
}
