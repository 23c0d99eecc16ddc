/*
 * Eight white-balance presets, from auto to twilight, with lower-case names.
 */
package com.brilanex.analyzer.camera;

public enum CameraContainer$WhiteBalanceMode {
	auto,
	daylight,
	cloudy_daylight,
	fluorescent,
	warm_fluorescent,
	incandescent,
	shade,
	twilight
}
