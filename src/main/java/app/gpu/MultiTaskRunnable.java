package app.gpu;

import android.opengl.GLES20;

/**
 * Type 0 sets a 4x4 matrix uniform (intValue is its location, payload the floats) on the GL thread.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int type;
    public final int intValue;
    public final Object payload;

    /**
     * Argument order is (intValue, type, payload). Type 0 expects a float[] of at least 16
     * entries.
     */
    public MultiTaskRunnable(int value, int type, Object colorMatrix) {
        this.type = type;
        this.intValue = value;
        this.payload = colorMatrix;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                GLES20.glUniformMatrix4fv(this.intValue, 1, false, (float[]) this.payload, 0);
                return;
            default:
                return;
        }
    }
}
