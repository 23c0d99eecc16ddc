/*
 * A GPUImageFilter subclass that adds a 4×4 colour matrix uniform and an intensity uniform.
 * initialize finds both uniform locations after the base program is linked. onOutputSizeChanged
 * then queues their uploads so they run on the GL thread at the next draw.
 */
package app.gpu;

import android.opengl.GLES20;

public final class GPUImageColorMatrixFilter extends GPUImageFilter {
    /**
     * Must hold at least 16 floats before the queued upload runs, because it is read as one
     * column-major 4×4 matrix.
     */
    public float[] colorMatrix;
    public int colorMatrixLocation;
    public float intensity;
    public int intensityLocation;

    public GPUImageColorMatrixFilter(String str) {
        super(str);
    }

    @Override
    public final void initialize() {
        super.initialize();
        // Looked up after super.initialize because the locations belong to the linked program.
        this.colorMatrixLocation = GLES20.glGetUniformLocation(this.program, "colorMatrix");
        this.intensityLocation = GLES20.glGetUniformLocation(this.program, "intensity");
    }

    @Override
    public final void onOutputSizeChanged() {
        float value = this.intensity;
        this.intensity = value;
        int intensityLoc = this.intensityLocation;
        // The value and the location are captured now. So onOutputSizeChanged must follow
        // initialize, and later changes to the fields need another call.
        FloatUniformSetter floatUniformSetter = new FloatUniformSetter(intensityLoc, value);
        synchronized (this.runOnDraw) {
            this.runOnDraw.addLast(floatUniformSetter);
        }
        float[] colorMatrix = this.colorMatrix;
        int matrixLoc = this.colorMatrixLocation;
        MultiTaskRunnable multiTaskRunnable = new MultiTaskRunnable(matrixLoc, 0, colorMatrix);
        synchronized (this.runOnDraw) {
            this.runOnDraw.addLast(multiTaskRunnable);
        }
    }
}
