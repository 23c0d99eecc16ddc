/*
 * Holds the version config as a preferences-backed object; copy takes another instance's values so
 * that versionConfig is never left null.
 */
package com.brilanex.app_sdk.data;

/**
 * The SDK's application config from the config server (ConfigApplicationData.json): which SDK
 * versions are still valid and which is current. Kept in Brilanex_preferences.
 */
public class ApplicationSettings extends PreferencesObject<ApplicationSettings> {
    public VersionConfig versionConfig = new VersionConfig();

    public ApplicationSettings() {
        super("Brilanex_preferences");
    }

    @Override
    public void copy(ApplicationSettings other) {
        // A null source, or a source with no config, gives a fresh empty VersionConfig; otherwise
        // the same VersionConfig instance is shared, not duplicated.
        versionConfig = other != null && other.versionConfig != null ? other.versionConfig : new VersionConfig();
    }

    /** Versions as "1.2.3" text; the SDK compares them with its own with the dots dropped. */
    public static class VersionConfig {
        public String MinAndroidValidVersion;
        public String CurrentAndroidVersion;
    }
}
