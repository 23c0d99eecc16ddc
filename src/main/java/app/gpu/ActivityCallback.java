package app.gpu;

/**
 * A render client of GPUImage: each frame the renderer reads back goes to the scanner activity
 * that the client holds.
 */
public interface ActivityCallback {
}
