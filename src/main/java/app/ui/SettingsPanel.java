/*
 * Wires the left, right and center views to touch listeners that share this panel's touchCount.
 * refresh applies the stored show_settings_button flag to the settings button, treating a missing
 * flag as hidden.
 */
package app.ui;

import com.brilanex.app_sdk.R;
import android.view.View;
import android.view.ViewGroup;

import com.brilanex.app_sdk.data.ScannerPreferences;

/**
 * Set up the logic required to make the 'secret' settings button visible / hidden.
 */
public final class SettingsPanel {
    public final View settingsButton;
    public int touchCount = 0;
    public final ScannerPreferences settings = ScannerPreferences.getInstance();

    public SettingsPanel(ViewGroup root) {
        settingsButton = root.findViewById(R.id.user_button);

        View left  = root.findViewById(R.id.menu_option_left);
        View right = root.findViewById(R.id.menu_option_right);
        View mid   = root.findViewById(R.id.menu_option_center);
        left .setOnTouchListener(new SettingsTouchListener(this,0));
        right.setOnTouchListener(new SettingsTouchListener(this,1));
        mid  .setOnTouchListener(new SettingsTouchListener(this,2));
    }

    public final void refresh() {
        // Resetting here means a sequence started before a refresh must begin again from a left
        // touch.
        touchCount = 0;
        boolean isShowing = settings.getBooleanSetting("show_settings_button", false);
        // INVISIBLE keeps the button's space in the layout while it is hidden.
        int visibility = isShowing ? View.VISIBLE : View.INVISIBLE;
        settingsButton.setVisibility(visibility);
    }
}
