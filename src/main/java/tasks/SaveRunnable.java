package tasks;

/**
 * Holds the values of one colour challenge point of a marker result.
 */
public final class SaveRunnable {
    public final Object data;

    public SaveRunnable(int[] data) {
        this.data = data;
    }
}
