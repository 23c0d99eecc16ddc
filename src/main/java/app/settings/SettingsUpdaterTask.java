/*
 * Picks, fetches and applies the preferences file that best fits this device in the background,
 * then refreshes the application-wide config. syncSettings fetches the version list, stores
 * account properties and builds candidate names. Names come from the server in Online mode,
 * otherwise from files unpacked from a packaged zip. It ranks candidates by SettingsFile score and
 * passes the best match and the default to applySettings. That method downloads files when needed,
 * merges device values over default values into Brilanex_preferences and records what it applied
 * in SavedPrefsInfo. Failures are kept in error and reported with appliedFileName to the listener
 * in onPostExecute.
 */
package app.settings;

import android.content.Context;
import android.os.AsyncTask;

import com.brilanex.app_sdk.asyncTask.SettingsUpdaterAsyncTask$Mode;
import com.brilanex.app_sdk.data.ApplicationSettings;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.ConfigVersionsData;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.MarkerResultCallback;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.Devices;
import com.brilanex.sdk.R;
import com.brilanex.sdk.Brilanex;

import network.NetworkClient;
import prefs.PrefsWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import network.ResponseBuffer;

public final class SettingsUpdaterTask extends AsyncTask<Void, Void, Void> {

    /**
     * Decides where candidate names come from and whether downloads happen. After a completed
     * offline apply it is switched to Online.
     */
    public SettingsUpdaterAsyncTask$Mode mode;
    /**
     * Set only when applySettings reaches the end; it stays null when nothing new was applied or
     * the sync failed.
     */
    public String appliedFileName;
    public MarkerResultCallback listener;

    /**
     * A null mode becomes OfflineThenOnline: packaged files first, then a server pass.
     */
    public SettingsUpdaterTask(SettingsUpdaterAsyncTask$Mode mode, MarkerResultCallback listener) {
        SettingsUpdaterAsyncTask$Mode resolvedMode = mode;
        if (resolvedMode == null) {
            resolvedMode = SettingsUpdaterAsyncTask$Mode.OfflineThenOnline;
        }
        this.mode = resolvedMode;
        this.listener = listener;
        this.settingsManager = ScannerPreferences.getInstance();
    }

    @Override
    public final Void doInBackground(Void... params) {
        updateSettings();
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onResult(this.appliedFileName, this.error);
        }
        // Fields are cleared after the single callback, so the finished task no longer holds the
        // listener or the preferences object.
        this.listener = null;
        this.error = null;
        this.settingsManager = null;
        this.appliedFileName = null;
    }

    public final void updateSettings() {
        // String literals are interned, so every instance locks the same object and updates run
        // one at a time. The nested updateSettings call made from applySettings re-enters this
        // monitor without blocking.
        synchronized ("SettingsUpdaterAsyncTask") {
            syncSettings();
            downloadAppConfig();
        }
    }

    public final void syncSettings() {
        try {
            // The offline pass also needs this server response for base_url and the account
            // properties. A fetch failure ends the sync with error set and applies nothing.
            ConfigVersionsData configVersionsData = fetchConfigVersions();
            saveAccountProperties(configVersionsData);
            String[] filesList = mode == SettingsUpdaterAsyncTask$Mode.Online ? configVersionsData.filesList : extractPackagedFiles();
            // treeSet.last() is taken as the best match, so this comparator's order decides the
            // ranking. Candidates it ranks equal are kept only once.
            TreeSet treeSet = new TreeSet(new com.brilanex.app_sdk.utils.OrderComparator(5));
            SettingsFile settingsFile = null;
            for (String listedName : filesList) {
                SettingsFile candidate = new SettingsFile(listedName, this.deviceName, this.deviceSimpleName);
                // Only names with at least three '$' parts are considered. With several "default"
                // entries the last one listed wins, and zero-score names are dropped.
                if (candidate.nameParts.length >= 3) {
                    if (candidate.nameParts[0].equalsIgnoreCase("default")) {
                        settingsFile = candidate;
                    } else if (candidate.score > 0) {
                        treeSet.add(candidate);
                    }
                }
            }
            if (!treeSet.isEmpty()) {
                SettingsFile bestMatch = (SettingsFile) treeSet.last();
                // With no default entry listed, the best match serves as its own default.
                if (settingsFile == null) {
                    settingsFile = bestMatch;
                }
                // The trailing '/' lets applySettings append the file name directly to the base
                // URL.
                bestMatch.baseUrl = configVersionsData.base_url + "/";
                settingsFile.baseUrl = configVersionsData.base_url + "/";
                applySettings(bestMatch, settingsFile);
            } else if (settingsFile == null || settingsFile.nameParts.length < 3) {
                throw new Exception("defaultFilename not found");
            } else {
                settingsFile.baseUrl = configVersionsData.base_url + "/";
                applySettings(settingsFile, settingsFile);
            }
            // After the merge, the per-file XML copies named in the list are deleted from the
            // preferences directory. This also runs after the nested online pass.
            for (File file : this.settingsManager.getSharedPrefsDir().listFiles()) {
                for (String listedName : filesList) {
                    if (listedName.equals(file.getName())) {
                        file.delete();
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            this.error = e;
            Log.e("SettingsUpdaterAsyncTask", "doInBackground failed", e);
        }
    }

    /**
     * Copies each .xml zip entry whose name contains "Brilanex_preferences" into the preferences
     * directory, with "_packaged" inserted after that text. This keeps the copy apart from the
     * live Brilanex_preferences file. Example: "Brilanex_preferences_a.xml" becomes
     * "Brilanex_preferences_packaged_a.xml". On an error the names copied so far are returned.
     */
    public final String[] extractPackagedFiles() {
        ArrayList arrayList = new ArrayList();
        ZipInputStream zipInputStream = new ZipInputStream(GlobalData.getInstance().getContext().getResources().openRawResource(R.raw.brilanex_local_content));
        try {
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                String name = nextEntry.getName();
                if (name.endsWith(".xml") && name.contains("Brilanex_preferences")) {
                    String replace = name.replace("Brilanex_preferences", "Brilanex_preferences_packaged");
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(this.settingsManager.getSharedPrefsDir(), replace));
                    byte[] bArr = new byte[1024];
                    while (true) {
                        int read = zipInputStream.read(bArr);
                        // read returns -1 at the end of the current entry, which ends the copy of
                        // that entry.
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, read);
                    }
                    zipInputStream.closeEntry();
                    fileOutputStream.close();
                    arrayList.add(replace);
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            Log.w("SettingsUpdaterAsyncTask", "Failed to extract local settings files zip", e);
        }
        return (String[]) arrayList.toArray(new String[0]);
    }

    /**
     * Applies settingsFile layered over defaultSettingsFile. Passing the same object for both
     * applies one file alone. Part 1 of each name must parse as a long timestamp, or an exception
     * is thrown before anything is written.
     */
    public final void applySettings(SettingsFile settingsFile, SettingsFile defaultSettingsFile) throws Exception {
        long parseLong;
        try {
            parseLong = Long.parseLong(settingsFile.nameParts[1]);
        } catch (Exception e) {
            Log.e("SettingsUpdaterAsyncTask", "parsing configFileName failed", e);
            throw new Exception("parsing configFileName failed", e);
        }
        // -1 stands for "no separate default" and is what gets stored as
        // TIMESTAMP_DEFAULT_SETTINGS in that case.
        long defaultTimestamp = -1;
        if (settingsFile != defaultSettingsFile) {
            try {
                defaultTimestamp = Long.parseLong(defaultSettingsFile.nameParts[1]);
            } catch (Exception e) {
                Log.e("SettingsUpdaterAsyncTask", "parsing configFileName failed", e);
                throw new Exception("parsing configFileName failed", e);
            }
        }
        // Missing entries read as 0 and "None", so on a first run every listed file counts as new.
        long savedTimestamp = settingsManager.context.getSharedPreferences("SavedPrefsInfo", 0).getLong("TIMESTAMP", 0);
        long savedDefaultTimestamp = settingsManager.context.getSharedPreferences("SavedPrefsInfo", 0).getLong("TIMESTAMP_DEFAULT_SETTINGS", 0);
        String deviceName = settingsManager.context.getSharedPreferences("SavedPrefsInfo", 0).getString("DEVICE_NAME", "None");
        final String string = settingsFile.fileName;
        final File file = resolvePrefsFile(settingsManager.getSharedPrefsDir(), string);
        // null when the device settings already saved are up to date
        Object downloadXmlResult = (settingsFile.nameParts[0].equals(deviceName) && parseLong <= savedTimestamp) ? null : 1;
        // Only Online mode downloads. Offline mode uses the file already present, such as one
        // unpacked from the packaged zip.
        if (downloadXmlResult != null && mode == SettingsUpdaterAsyncTask$Mode.Online) {
            if (!NetworkClient.download(file, settingsFile.baseUrl + string)) {
                String message = "Failed to get settings file from server: " + string + " using http";
                Log.e("SettingsUpdaterAsyncTask", message);
                throw new Exception(message);
            }
        }
        final String defaultFilename = defaultSettingsFile.fileName;
        File file2 = resolvePrefsFile(settingsManager.getSharedPrefsDir(), defaultFilename);
        // The default is refreshed only when its timestamp is newer than the saved one. When
        // neither file needs work, the method returns before writing anything, which also skips
        // the online rerun below.
        if (settingsFile != defaultSettingsFile && defaultTimestamp > savedDefaultTimestamp) {
            Log.d("SettingsUpdaterAsyncTask", "Trying to update default settings");
            if (mode == SettingsUpdaterAsyncTask$Mode.Online && !NetworkClient.download(file2, defaultSettingsFile.baseUrl + defaultFilename)) {
                String message = "Failed to get default settings file from server: " + defaultFilename + " using http";
                Log.e("SettingsUpdaterAsyncTask", message);
                throw new Exception(message);
            }
        } else if (downloadXmlResult == null) {
            return;
        }
        final Context context = GlobalData.getInstance().getContext();
        // The file name without ".xml" is opened as a SharedPreferences, so its values come from
        // the XML placed in the preferences directory above.
        final HashMap<String, ?> map = (HashMap) context.getSharedPreferences(file.getName().replace(".xml", ""), 0).getAll();
        final HashMap hashMap;
        if (settingsFile != defaultSettingsFile) {
            // Device-specific values override the defaults
            hashMap = new HashMap((HashMap) context.getSharedPreferences(file2.getName().replace(".xml", ""), 0).getAll());
            // Keys present in both maps keep the device-specific value, because the device entries
            // are put last.
            for (String str : map.keySet()) {
                hashMap.put(str, map.get(str));
            }
        } else {
            hashMap = new HashMap(map);
        }
        settingsManager.copyPreferences(hashMap, "Brilanex_preferences");
        settingsManager.context.getSharedPreferences("SavedPrefsInfo", 0).edit().putLong("TIMESTAMP", parseLong).apply();
        PrefsWriter.putString(settingsManager.context, "SavedPrefsInfo", "DEVICE_NAME", settingsFile.nameParts[0]);
        PrefsWriter.putString(settingsManager.context, "SavedPrefsInfo", "FILE_NAME", string);
        final ScannerPreferences settings = settingsManager;
        final long timeInMillis = Calendar.getInstance().getTimeInMillis();
        settings.context.getSharedPreferences("SavedPrefsInfo", 0).edit().putLong("DOWNLOAD_TIME", timeInMillis).apply();
        settingsManager.context.getSharedPreferences("SavedPrefsInfo", 0).edit().putInt("SCORE", settingsFile.score).apply();
        appliedFileName = string;
        // Stored even when settingsFile is the default, in which case the value is -1.
        settingsManager.context.getSharedPreferences("SavedPrefsInfo", 0).edit().putLong("TIMESTAMP_DEFAULT_SETTINGS", defaultTimestamp).apply();
        PrefsWriter.putString(settingsManager.context, "SavedPrefsInfo", "FILE_NAME_DEFAULT_SETTINGS", defaultFilename);
        Log.d("SettingsUpdaterAsyncTask", "New settings applied. Source: " + mode.name());
        // Only an exact device-name match clears device_settings_comments.
        if (settingsFile.score == Integer.MAX_VALUE) {
            PrefsWriter.putString(settingsManager.context, "Brilanex_preferences", "device_settings_comments", "");
        }
        // A completed offline apply immediately reruns the whole update in Online mode on this
        // thread. In that case downloadAppConfig runs once inside the nested call and again in the
        // outer one, and the nested pass can overwrite error.
        if (mode == SettingsUpdaterAsyncTask$Mode.OfflineThenOnline) {
            mode = SettingsUpdaterAsyncTask$Mode.Online;
            updateSettings();
        }
    }

    /**
     * Resolves name inside dir and throws when the canonical path leaves it. Example: dir
     * "/d/prefs" with name "../a.xml" resolves to "/d/a.xml", which does not start with
     * "/d/prefs/". The appended separator keeps a sibling such as "/d/prefs2" from passing the
     * prefix test.
     */
    private static File resolvePrefsFile(File dir, String name) throws Exception {
        File file = new File(dir, name);
        String dirPath = dir.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
            throw new Exception("Invalid settings file name: " + name);
        }
        return file;
    }

    /**
     * Copies two account properties and the ignore_markers list into Persistent_preferences. A
     * missing ignore_markers entry makes the HashSet constructor throw, which ends the sync before
     * any file is applied.
     */
    public final void saveAccountProperties(ConfigVersionsData configVersionsData) {
        settingsManager.context.getSharedPreferences("Persistent_preferences", 0).edit().putString("contentDistribution", configVersionsData.accountProperties.get("contentDistribution")).apply();
        settingsManager.context.getSharedPreferences("Persistent_preferences", 0).edit().putString("organization_uuid", configVersionsData.accountProperties.get("organization_uuid")).apply();
        Set<String> hashSet = new HashSet<String>((ArrayList) configVersionsData.appConfig.get("ignore_markers"));
        settingsManager.context.getSharedPreferences("Persistent_preferences", 0).edit().putStringSet("ignore_markers", hashSet).apply();
    }

    /**
     * Picks the host from the ad environment (QA, DEV, otherwise production). It builds the URL
     * with /v1/ and rewrites it to /v2/ before fetching. A network error raises a user-facing
     * error and throws, and an empty filesList also throws.
     */
    public final ConfigVersionsData fetchConfigVersions() throws Exception {
        final ResponseBuffer response = new ResponseBuffer();
        String str = "https://static-prod.vendor.example";
        switch (settingsManager.getBrilanexAdEnv()) {
            case QA:
                str = "https://static-qa.vendor.example";
                break;
            case DEV:
                str = "https://static-dev.vendor.example";
                break;
        }
        // The app key comes from getApplicationKey in a non-native ad environment, otherwise from
        // the application context id.
        String url = str + "/rest/api/v1/ConfigData.json?appKey=" + (settingsManager.isNonNativeAdEnv() ? settingsManager.getApplicationKey() : ScannerPreferences.getInstance().getApplicationContextId()) + "&platform=android";
        NetworkClient.fetch(response, url.replace("/v1/", "/v2/"));
        if (response.error != null && response.error.length() > 0) {
            Brilanex.getInstance().raiseError(R.string.error_network_communication, true);
            throw new Exception(response.error);
        }
        ConfigVersionsData configVersionsData = NetworkClient.getGson().fromJson(response.body, ConfigVersionsData.class);
        if (configVersionsData.filesList.length != 0) {
            return configVersionsData;
        }
        throw new Exception("Error: configVersionsData is empty (probably a parsing problem)");
    }

    /**
     * Failures are only logged and never set error. A null parse result leaves the current
     * application settings in place.
     */
    public static void downloadAppConfig() {
        try {
            ResponseBuffer response = new ResponseBuffer();
            NetworkClient.fetch(response, "https://content.vendor.example/ApplicationConfig/ConfigApplicationData.json");
            if (response.error != null && response.error.length() > 0) {
                throw new Exception(response.error);
            }
            ApplicationSettings applicationSettings = NetworkClient.getGson().fromJson(response.body, ApplicationSettings.class);
            if (applicationSettings != null) {
                ScannerPreferences.getInstance().applicationSettings = applicationSettings;
                applicationSettings.save();
            }
        } catch (Exception e) {
            Log.e("SettingsUpdaterAsyncTask", "Error downloading ConfigApplicationData.json", e);
        }
    }

    /**
     * Read once when the task is created. Candidates are scored against both names for an exact
     * match, but only deviceSimpleName is used for segment scoring.
     */
    public final String deviceName = Devices.getName();
    public ScannerPreferences settingsManager;
    public Throwable error;
    public final String deviceSimpleName = Devices.getSimpleName();

}
