/*
 * A holder for one static flag, which starts false; the class cannot be instantiated.
 */
package com.brilanex.app_sdk.activities;

/**
 * Whether the SDK was started with Brilanex.init in this process.
 */
public final class BrilanexSession {
    public static boolean BrilanexInitialized;

    private BrilanexSession() {
    }
}
