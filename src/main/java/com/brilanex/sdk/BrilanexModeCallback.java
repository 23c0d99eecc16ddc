/*
 * A host listener given both the previous and the new view mode.
 */
package com.brilanex.sdk;

import com.brilanex.app_sdk.data.SettingsHelper$ScannerViewMode;

/**
 * Told when the scanner's view mode changes.
 */
public interface BrilanexModeCallback {
    void onModeChange(SettingsHelper$ScannerViewMode oldMode, SettingsHelper$ScannerViewMode newMode);
}
