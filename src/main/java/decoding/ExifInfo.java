/*
 * Immutable orientation value; the no-argument constructor means no rotation and no mirroring.
 */
package decoding;

/**
 * An image's EXIF rotation in degrees and whether it is mirrored.
 */
public class ExifInfo {
    public final int rotation;
    public final boolean flipHorizontal;

    public ExifInfo() {
        this(0, false);
    }

    public ExifInfo(int rotation, boolean flipHorizontal) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
    }
}
