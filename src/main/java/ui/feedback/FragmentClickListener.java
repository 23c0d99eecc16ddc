/*
 * Handles a click according to the kind fixed at construction, casting target to the type that
 * kind expects.
 */
package ui.feedback;

import android.view.View;

import androidx.fragment.app.Fragment;

import actions.Action;

/**
 * Kind 0 runs its action; kinds 1 and 2 (the About and Contact Us toolbars) go back from their
 * fragment.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public FragmentClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Anything but 0 takes the back path, so target must then be a fragment attached to an
        // activity; requireActivity throws IllegalStateException otherwise.
        if (kind == 0) {
            ((Action) target).run();
        } else {
            ((Fragment) target).requireActivity().onBackPressed();
        }
    }
}
