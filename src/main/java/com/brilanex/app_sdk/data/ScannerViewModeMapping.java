/*
 * Maps each ScannerViewMode ordinal to a fixed case number: DeviceTester 1, Troubleshoot 2, Normal
 * 3, and any other constant 0. Each entry is filled in its own try, so a missing constant skips
 * only that entry and leaves it at 0.
 */
package com.brilanex.app_sdk.data;

public abstract class ScannerViewModeMapping {
    public static final int[] $SwitchMap$com$brilanex$app_sdk$data$SettingsHelper$ScannerViewMode = new int[SettingsHelper$ScannerViewMode.values().length];

    static {
        try {
            $SwitchMap$com$brilanex$app_sdk$data$SettingsHelper$ScannerViewMode[SettingsHelper$ScannerViewMode.DeviceTester.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brilanex$app_sdk$data$SettingsHelper$ScannerViewMode[SettingsHelper$ScannerViewMode.Troubleshoot.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brilanex$app_sdk$data$SettingsHelper$ScannerViewMode[SettingsHelper$ScannerViewMode.Normal.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
