/*
 * Two focus mode constants: auto and infinity.
 */
package com.brilanex.analyzer.camera;

public enum CameraContainer$FocusMode {
	auto,
	infinity
}
