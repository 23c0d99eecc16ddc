/*
 * Gives each Rotation constant a fixed case number (ROTATION_90 1, ROTATION_180 2, ROTATION_270 3,
 * NORMAL 4) at the constant's ordinal. Switches can then branch on an array lookup.
 */
package app.rotation;

import com.brilanex.analyzer.gpu.Rotation;

// Ordinal lookup table used by switches over Rotation
public abstract class RotationMapping {
    public static final int[] $SwitchMap$com$brilanex$analyzer$gpu$Rotation = new int[Rotation.values().length];

    static {
        // Each assignment has its own try. A constant missing at run time leaves only its own slot
        // at 0, and the rest are still filled.
        try {
            $SwitchMap$com$brilanex$analyzer$gpu$Rotation[Rotation.ROTATION_90.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brilanex$analyzer$gpu$Rotation[Rotation.ROTATION_180.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brilanex$analyzer$gpu$Rotation[Rotation.ROTATION_270.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$brilanex$analyzer$gpu$Rotation[Rotation.NORMAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
