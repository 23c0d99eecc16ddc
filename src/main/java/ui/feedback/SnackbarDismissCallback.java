package ui.feedback;

import com.google.android.material.snackbar.Snackbar;
import actions.Action;

/**
 * Dismissals by timeout, action click or a direct dismiss call never run the action.
 */
public final class SnackbarDismissCallback extends Snackbar.Callback {
    public final Action action;

    public SnackbarDismissCallback(Action action) {
        this.action = action;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // Run the action only when dismissed by swipe or replaced by another snackbar
        if (event == DISMISS_EVENT_SWIPE || event == DISMISS_EVENT_CONSECUTIVE) {
            action.run();
        }
    }
}
