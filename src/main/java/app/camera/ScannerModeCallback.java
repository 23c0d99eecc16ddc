/*
 * Result callback whose action depends on kind. Kind 0, as setFocusMode uses it, ignores the
 * result. Kind 1 sets the scanner view mode to Troubleshoot when no error is given and to Normal
 * when one is. Other kinds do nothing.
 */
package app.camera;

import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.ResultCallback;
import com.brilanex.app_sdk.data.SettingsHelper$ScannerViewMode;

public final class ScannerModeCallback implements ResultCallback, FocusResetMarker {
    public final int kind;

    public ScannerModeCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result, Throwable error) {

        switch(kind) {
            case 0:
                break;
            case 1:
                if (error == null) {
                    ScannerPreferences.getInstance().setViewMode(SettingsHelper$ScannerViewMode.Troubleshoot);
                } else {
                    ScannerPreferences.getInstance().setViewMode(SettingsHelper$ScannerViewMode.Normal);
                }
        }

    }
}
