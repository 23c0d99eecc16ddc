/*
 * Dismiss listener that reports every dismissal to the optional callback with a null result and a
 * null error, however the dialog was closed.
 */
package app.ui;

import android.content.DialogInterface;

import com.brilanex.app_sdk.data.ResultCallback;

/**
 * Notifies the callback when the dialog is dismissed.
 */
public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final ResultCallback callback;

    public DismissCallbackListener(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ResultCallback resultCallback = callback;
        if (resultCallback != null) {
            resultCallback.onResult(null, null);
        }
    }
}
