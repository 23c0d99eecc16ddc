/*
 * A single no-argument callback with no result, for the code that holds it to invoke.
 */
package actions;

/**
 * An action to run when something happens, such as a snackbar being dismissed.
 */
public interface Action {
    void run();
}
