/*
 * Stores the given array itself, so its elements stay writable although the field is final.
 */
package marker;

/**
 * Holds the values of one colour challenge point of a marker result.
 */
public final class ColorChallengePoint {
    public final int[] data;

    public ColorChallengePoint(int[] data) {
        this.data = data;
    }
}
