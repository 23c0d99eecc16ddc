/*
 * A Runnable that does one of two unrelated jobs, chosen by type. Type 0 uploads a 4×4 float
 * matrix uniform, and type 2 reports an EmojiCompat load result to a list of init callbacks. Any
 * other type does nothing.
 */
package app.gpu;

import android.opengl.GLES20;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

import java.util.ArrayList;
import java.util.List;

public final class MultiTaskRunnable implements Runnable {
    public final int type;
    public final int intValue;
    public final Object payload;

    /**
     * For type 0, value is the uniform location and colorMatrix is a float[] of at least 16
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
                // With a count of 1 and transpose false, 16 floats are read from index 0 as one
                // column-major matrix.
                GLES20.glUniformMatrix4fv(this.intValue, 1, false, (float[]) this.payload, 0);
                return;
            case 2:
                List<EmojiCompat.InitCallback> list = (List) this.payload;
                int size = list.size();
                // intValue 1 calls onInitialized() on every entry, and any other value onFailed();
                // the throwable is not kept, so the callbacks get none.
                if (this.intValue != 1) {
                    for (int i = 0; i < size; i++) {
                        list.get(i).onFailed(null);
                    }
                    return;
                }
                for (int j = 0; j < size; j++) {
                    list.get(j).onInitialized();
                }
                return;
            default:
                return;
        }
    }

    public MultiTaskRunnable(List callbacks, int loadState, Throwable throwable) {
        this.type = 2;
        // A null list fails here with this message before anything is stored.
        Preconditions.checkNotNull(callbacks, "initCallbacks cannot be null");
        // Copying fixes the set of callbacks at construction, so later changes to the caller's
        // list do not change who is notified.
        this.payload = new ArrayList<>(callbacks);
        this.intValue = loadState;
    }
}
