/*
 * Environment choices, each carrying a name. PROD's name is "PRODUCTION", and the other names
 * match their constant names.
 */
package com.brilanex.app_sdk.data;

/**
 * Enum represents the available env types
 */
public enum SettingsHelper$BrilanexAdEnv {
    QA("QA"),
    PROD("PRODUCTION"),
    NATIVE("NATIVE"),
    DEV("DEV");

    private String name;

    SettingsHelper$BrilanexAdEnv(String name) {
        this.name = name;
    }

    public String getName() {
       return name;
    }
}
