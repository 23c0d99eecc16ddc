/*
 * Hides the given settings activity's keyboard whenever a touch begins on the view this listener
 * is attached to.
 */
package com.brilanex.app_sdk.activities;

import android.view.MotionEvent;
import android.view.View;

public final class HideKeyboardOnTouchListener implements View.OnTouchListener {
    public final ColorMatrixSettingsActivity activity;
    public HideKeyboardOnTouchListener(ColorMatrixSettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.hideKeyboard();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
