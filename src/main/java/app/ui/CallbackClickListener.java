/*
 * Click listener whose kind picks both the type that callback is cast to and how the dialog is
 * handled, so the object passed in must implement the type its kind expects or the cast throws.
 */
package app.ui;

import com.brilanex.app_sdk.R;

import android.content.DialogInterface;

import app.camera.ScannerModeCallback;
import com.brilanex.app_sdk.activities.ResultCallbackHandler;
import com.brilanex.app_sdk.data.ResultCallback;

/**
 * Handles dialog button clicks and forwards the result to the callback.
 */
public final class CallbackClickListener implements DialogInterface.OnClickListener {
    public final ResultCallback callback;
    public final int kind;
    public CallbackClickListener(ResultCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                Error error = null;
                // Only the negative button cancels and reports an error. Any other button reports
                // the dialog_confirmed string id with a null error, and the id is passed in both
                // cases.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.cancel();
                    error = new Error("Canceled");
                }
                ScannerModeCallback resultCallback = (ScannerModeCallback) callback;
                resultCallback.onResult(R.string.dialog_confirmed, error);
                break;
            }
            case 1: {
                // Kind 1 neither dismisses nor cancels the dialog and needs a non-null callback.
                ResultCallbackHandler resultCallback = (ResultCallbackHandler) callback;
                resultCallback.onResult(null, null);
                break;
            }
            default: {
                dialog.dismiss();
                com.brilanex.app_sdk.activities.ResultCallback resultCallback =
                        (com.brilanex.app_sdk.activities.ResultCallback) callback;
                if (resultCallback != null) {
                    resultCallback.onResult(null, null);
                }
                break;
            }
        }
    }
}
