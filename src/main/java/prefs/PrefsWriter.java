/*
 * Each call opens the named private preferences file, writes one key and commits it with apply.
 * Memory is updated at once and the disk write happens in the background, so reads through the
 * same name see the value immediately.
 */
package prefs;

import android.content.Context;

/**
 * Writes one value into a named SharedPreferences file; a null string removes the key.
 */
public final class PrefsWriter {
    private PrefsWriter() {
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
