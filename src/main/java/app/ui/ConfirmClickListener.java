/*
 * Dialog click listener with two behaviours chosen by kind: kind 0 only notifies the optional
 * callback, while any other kind dismisses the dialog and reports the button choice as a Boolean.
 */
package app.ui;

import android.content.DialogInterface;

import com.brilanex.app_sdk.data.ResultCallback;

/**
 * Forwards dialog clicks to the callback; in the default kind it passes whether
 * the positive button was clicked.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ResultCallback callback;
    public ConfirmClickListener(ResultCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                ResultCallback resultCallback = callback;
                if (resultCallback != null) {
                    resultCallback.onResult(null, null);
                }
                break;
            }
            default: {
                dialog.dismiss();
                // Here callback must be non-null; the negative or neutral button yields false.
                callback.onResult(which == DialogInterface.BUTTON_POSITIVE, null);
                break;
            }
        }
    }
}
