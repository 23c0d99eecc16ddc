/*
 * Two callbacks, onStart and then onFinish, that bracket a task.
 */
package callback;

/**
 * Told when a task starts and when it ends.
 */
public interface TaskCallback {
    void onStart();

    void onFinish();
}
