/*
 * Picks the API host from the environment stored in ScannerPreferences. The setting is read on
 * every call, so a changed setting applies to the next URL built.
 */
package network;

import com.brilanex.app_sdk.data.ScannerPreferences;

/**
 * The SDK's content API, by the environment chosen in its settings.
 */
public final class ServerUrls {
    private ServerUrls() {
    }

    public static String getBaseUrl() {
        // Any environment value other than QA and DEV gets the default host.
        switch (ScannerPreferences.getInstance().getBrilanexAdEnv()) {
            case QA:
                return "https://api-qa.vendor.example";
            case DEV:
                return "https://api-dev.vendor.example";
            default:
                return "https://api.vendor.example";
        }
    }
}
