/*
 * A field-only holder; actionType maps to an action through Enums.ActionID.get.
 */
package com.brilanex.app_sdk.data.cms_objects;

import java.util.Map;

/**
 * An action of a content page: its type (an Enums.ActionID ordinal), parameters, destination and
 * usage.
 */
public class WebAdAction {
    public int actionType;
    public Map<String, Object> params;
    public String destination;
    public String usage;
}
