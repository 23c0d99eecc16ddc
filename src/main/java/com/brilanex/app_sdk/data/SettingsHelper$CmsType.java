package com.brilanex.app_sdk.data;

/**
 * Different types of CMS used by the application
 */
public enum SettingsHelper$CmsType {
    /**
     * The ordinal comparisons below depend on this declaration order.
     */
    OldServer,
    S3AllMarkers,           // CMS using S3 offline files
    S3OnLine;               // CMS using S3 online files

    /**
     * True for OldServer and S3AllMarkers, while isS3 is true for both S3 types, so S3AllMarkers
     * is both.
     */
    public boolean isOffline() {
        return ordinal() <= SettingsHelper$CmsType.S3AllMarkers.ordinal();
    }

    public boolean isS3() {
        return ordinal() >= SettingsHelper$CmsType.S3AllMarkers.ordinal();
    }
}
