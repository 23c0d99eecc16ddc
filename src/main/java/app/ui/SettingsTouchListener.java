/*
 * Touch listener that tracks a hidden gesture on the panel's shared touchCount. kind picks the
 * role of the touched view: 0 acts as left, 1 as right and any other value as center.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.brilanex.app_sdk.loggers.Log;

/**
 * Counts touches on the left, right and center views. A left touch starts the count, each
 * following right touch raises it, and when it reaches 4 the settings button is toggled.
 * A center touch resets the count.
 */
public final class SettingsTouchListener implements View.OnTouchListener {
    public final int kind;
    public final SettingsPanel owner;

    public SettingsTouchListener(SettingsPanel owner, int selection) {
        this.kind = selection;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
            // The listener always returns false, so it never consumes the touch and the views'
            // normal click and touch handling still runs.
            boolean locallyConsumed = false;
            switch (kind) {
                case 0: { // Left
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Left sets the count to 1 rather than adding to it, so a fresh left touch
                        // restarts a sequence already in progress.
                        owner.touchCount = 1;
                        Log.d("ViewSettingsViewer",
                                "Left touch. Counter = " + owner.touchCount);
                    }
                    break;
                }
                case 1: { // Right
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Right touches count only after a left one. The count goes 1, 2, 3, 4 for
                        // a left touch followed by three rights, and the toggle fires on the third
                        // right.
                        if (owner.touchCount > 0) {
                            owner.touchCount++;
                            Log.d("ViewSettingsViewer",
                                    "Right touch. Counter = " + owner.touchCount);

                            // Toggle the stored settings button flag once the counter reaches this number.
                            if (owner.touchCount == 4) {
                                boolean showIt = !owner.settings.getBooleanSetting("show_settings_button", false);
                                // The flag is written before refresh, which resets the count to 0
                                // and sets the button's visibility from the stored flag.
                                prefs.PrefsWriter.putBoolean(owner.settings.context, "Brilanex_preferences", "show_settings_button", showIt);
                                owner.refresh();
                            }
                        }
                    }
                    break;
                }
                default: { // Center
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        owner.touchCount = 0;
                    }
                    break;
                }
            }

            return locallyConsumed;
    }
    }
