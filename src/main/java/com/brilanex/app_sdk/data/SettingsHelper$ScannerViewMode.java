package com.brilanex.app_sdk.data;

/**
 * Enum represents the view mode of the scanner view
 */

public enum SettingsHelper$ScannerViewMode {
    /**
     * A plain enum with no attached values; its ordinals follow this declaration order.
     */
    Normal,
    Troubleshoot,
    DeviceTester
}
