package app.camera;

/**
 * The completion callback of a Camera1 focus-mode change (a ScannerModeCallback).
 */
public interface FocusResetMarker {
}
