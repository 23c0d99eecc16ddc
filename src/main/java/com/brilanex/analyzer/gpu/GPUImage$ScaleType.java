/*
 * Two ways to scale an image: CENTER_INSIDE and CENTER_CROP.
 */
package com.brilanex.analyzer.gpu;

public enum GPUImage$ScaleType {
    CENTER_INSIDE,
    CENTER_CROP
}
