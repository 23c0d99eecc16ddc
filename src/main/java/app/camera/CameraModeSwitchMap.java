/*
 * Builds two static lookup tables, indexed by enum ordinal, that give each white-balance mode and
 * focus mode a fixed case number starting at 1. Code can switch on table[mode.ordinal()] instead
 * of on the enum itself. Ordinals without an entry keep the array default of 0.
 */
package app.camera;

import com.brilanex.analyzer.camera.CameraContainer$FocusMode;
import com.brilanex.analyzer.camera.CameraContainer$WhiteBalanceMode;

public abstract class CameraModeSwitchMap {
    public static final int[] $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode;
    public static final int[] $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$FocusMode;

    static {
        // Sized from values(), so every ordinal the enum defines has a slot.
        int modeCount = CameraContainer$WhiteBalanceMode.values().length;
        $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode = new int[modeCount];

        // Numbers are auto 1, daylight 2, cloudy_daylight 3, fluorescent 4, warm_fluorescent 5,
        // incandescent 6, shade 7 and twilight 8. Each entry sits in its own try. A
        // NoSuchFieldError for a constant absent from the enum then leaves only that slot at 0
        // instead of failing static initialization, and the remaining entries are still filled.
        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode[CameraContainer$WhiteBalanceMode.auto.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode[CameraContainer$WhiteBalanceMode.daylight.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode[CameraContainer$WhiteBalanceMode.cloudy_daylight.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode[CameraContainer$WhiteBalanceMode.fluorescent.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode[CameraContainer$WhiteBalanceMode.warm_fluorescent.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode[CameraContainer$WhiteBalanceMode.incandescent.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode[CameraContainer$WhiteBalanceMode.shade.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$WhiteBalanceMode[CameraContainer$WhiteBalanceMode.twilight.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
            ;
        }

        // The focus table maps auto to 1 and infinity to 2, with the same per-entry guard.
        $SwitchMap$com$brilanex$analyzer$camera$CameraContainer$FocusMode = new int[CameraContainer$FocusMode.values().length];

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
