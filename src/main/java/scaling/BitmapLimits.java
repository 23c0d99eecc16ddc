/*
 * One shared 2048 by 2048 bound, kept as a static constant that callers read instead of repeating
 * the size.
 */
package scaling;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * The largest bitmap decoded at once.
 */
public final class BitmapLimits {
    public static final ImageSize maxSize = new ImageSize(2048, 2048);

    private BitmapLimits() {
    }
}
