/*
 * Two constants, Camera1 and Camera2, select the camera API variant.
 */
package com.brilanex.analyzer.camera;

public enum CameraContainer$ApiType {
	Camera1 ,
	Camera2
}
