/*
 * Builds a static table indexed by focus-mode ordinal that maps auto to 1 and infinity to 2; other
 * ordinals stay 0. Each entry's NoSuchFieldError guard keeps a missing constant from failing class
 * initialization.
 */
package app.camera;

import com.brilanex.analyzer.camera.CameraContainer$FocusMode;

public abstract class FocusModeSwitchMap
{
    public static final int[] $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$FocusMode;

    static{
        int modeCount = CameraContainer$FocusMode.values().length;
        $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$FocusMode = new int[modeCount];

        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$FocusMode[CameraContainer$FocusMode.auto.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$FocusMode[CameraContainer$FocusMode.infinity.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

    }
}
