/*
 * A WebChromeClient subclass overriding nothing, so every default callback applies.
 */
package com.brilanex.app_sdk.activities;

import android.webkit.WebChromeClient;

public final class EmptyWebChromeClient extends WebChromeClient {}
