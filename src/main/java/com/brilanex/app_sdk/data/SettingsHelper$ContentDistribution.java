/*
 * Content distribution modes. Each exposes through getValue a string that is the same as its
 * constant name.
 */
package com.brilanex.app_sdk.data;

/**
 * Type of AppPlug content distribution
 */

public enum SettingsHelper$ContentDistribution {
    DIRECT("DIRECT"),
    CDN("CDN");

    private String contentDistribution;

    SettingsHelper$ContentDistribution(String contentDistribution) {
        this.contentDistribution = contentDistribution;
    }

    public String getValue(){
        return this.contentDistribution;
    }


}
