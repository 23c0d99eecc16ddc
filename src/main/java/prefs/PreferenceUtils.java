/*
 * Parses a float from a string preference on every call; nothing is cached.
 */
package prefs;

import android.content.SharedPreferences;

/**
 * Reads a number that the preferences keep as text.
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    /** The stored text as a float, the default text when the key is absent. */
    public static float readFloat(SharedPreferences prefs, String key, String defaultValue) {
        // A key stored as non-text throws ClassCastException, and text that is not a number throws
        // NumberFormatException.
        return Float.parseFloat(prefs.getString(key, defaultValue));
    }
}
