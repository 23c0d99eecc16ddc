/*
 * Immutable pairing of an image's size with its ExifInfo, set once in the constructor.
 */
package decoding;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * An image file's size and its EXIF orientation.
 */
public class ImageFileInfo {
    public final ImageSize imageSize;
    public final ExifInfo exif;

    public ImageFileInfo(ImageSize imageSize, ExifInfo exif) {
        this.imageSize = imageSize;
        this.exif = exif;
    }
}
