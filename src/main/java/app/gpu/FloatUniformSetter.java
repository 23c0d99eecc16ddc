/*
 * A queued GL task that sets one float uniform at a fixed location, once the target program is in
 * use.
 */
package app.gpu;

import android.opengl.GLES20;

public final class FloatUniformSetter implements Runnable {
    public final int location;
    public final float value;

    public FloatUniformSetter(int location, float value) {
        this.location = location;
        this.value = value;
    }

    @Override
    public final void run() {
        GLES20.glUniform1f(this.location, this.value);
    }
}
