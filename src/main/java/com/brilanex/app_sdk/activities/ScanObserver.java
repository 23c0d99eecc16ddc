/*
 * Declares an empty interface with no methods, so implementing it adds no behavior.
 */
package com.brilanex.app_sdk.activities;

public interface ScanObserver {
}
