/*
 * A field-only holder with no logic; any field absent from the source stays null, so readers must
 * check before use.
 */
package com.brilanex.app_sdk.data;

import java.util.Map;

/**
 * The config server's list of settings files (ConfigData.json): their names, where they are, the
 * account's properties and the app config (such as the marker ids to ignore).
 */
public class ConfigVersionsData {
    public String[] filesList;
    public String base_url;
    public Map<String, String> accountProperties;
    public Map<String, Object> appConfig;
}
