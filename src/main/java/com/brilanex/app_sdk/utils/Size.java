/*
 * Width and height pair with two orderings: a comparator by area, and a natural order that ranks a
 * size first only when both its long and short sides are larger. equals and hashCode use the exact
 * width and height.
 */
package com.brilanex.app_sdk.utils;

import java.util.Comparator;

public class Size implements Comparable<Size> {

    public static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // The products are taken as long, so large sides such as 50000 x 50000 (2.5 billion)
            // do not overflow int before the sign is taken.
            return Long.signum((long) lhs.mWidth * lhs.mHeight -
                    (long) rhs.mWidth * rhs.mHeight);
        }
    }

    public int mWidth;
    public int mHeight;

    @Override
    public int compareTo(Size another) {
        // Bigger sizes sort first, and orientation is ignored: 1920x1080 against 1280x720 gives
        // -1, 1920x1080 against 1080x1920 gives 0, and 2000x500 against 1000x1000 gives 0 because
        // one side is larger and the other smaller. So 0 here does not imply equals.
        if (Math.max(mWidth, mHeight) > Math.max(another.mWidth, another.mHeight) &&
                Math.min(mWidth, mHeight) > Math.min(another.mWidth, another.mHeight)) {
            return -1;
        } else if (Math.max(mWidth, mHeight) < Math.max(another.mWidth, another.mHeight) &&
                Math.min(mWidth, mHeight) < Math.min(another.mWidth, another.mHeight)) {
            return 1;
        }
        return 0;
    }

    public Size(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Size)) {
            return false;
        }
        Size otherSize = (Size) obj;
        return mWidth == otherSize.mWidth && mHeight == otherSize.mHeight;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields equals compares, so equal sizes always share a hash.
        return mWidth * 32713 + mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
