/*
 * Four orientations in quarter-turn order, where NORMAL means no turn.
 */
package com.brilanex.analyzer.gpu;

/**
 * The turn of the camera image on screen, in quarter turns clockwise.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
