/*
 * Click listener that closes the dialog on any click. buttonIndex is stored, but every case,
 * including the default, dismisses the same way and which is ignored, so the button pressed never
 * changes the outcome.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * Dismisses the dialog when one of its buttons is clicked.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int buttonIndex;

    public DismissClickListener(int buttonIndex) {
        this.buttonIndex = buttonIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (buttonIndex) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            case 2: {
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
                break;
            }
        }
    }
}
