/*
 * An immutable pair; the constructor stores the rectangle and weight as given, with no range
 * check, so callers keep the weight in range.
 */
package com.brilanex.app_sdk.utils;

import android.graphics.Rect;

/**
 * A focus or metering area of the preview and its weight (1..1000).
 */
public final class Area {
    public final Rect rect;
    public final int weight;

    public Area(Rect rect, int weight) {
        this.rect = rect;
        this.weight = weight;
    }
}
