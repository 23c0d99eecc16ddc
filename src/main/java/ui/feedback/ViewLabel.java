package ui.feedback;

import android.view.View;

/**
 * Pairs a view with a string resource id.
 */
public final class ViewLabel {
    public final View view;
    public int textId;

    public ViewLabel(View view) {
        this.view = view;
        // Labels show the platform OK string until textId is reassigned.
        this.textId = android.R.string.ok;
    }
}
