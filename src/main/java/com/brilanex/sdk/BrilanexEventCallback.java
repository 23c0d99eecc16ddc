/*
 * A listener for event names with their parameters as JSON text.
 */
package com.brilanex.sdk;

/**
 * Receives each event the SDK logs, by name, with its parameters as JSON text.
 */
public interface BrilanexEventCallback {
    void onBrilanexEvent(String name, String json);
}
