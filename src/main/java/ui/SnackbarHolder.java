/*
 * An immutable pair of a shown snackbar and a kind tag; whoever holds the instance can dismiss
 * that snackbar later.
 */
package ui;

import com.google.android.material.snackbar.Snackbar;

/**
 * Holds the snackbar that a permission request is showing, so that it can be dismissed.
 */
public final class SnackbarHolder {
    public final Snackbar snackbar;
    public final int kind;

    public SnackbarHolder(Snackbar snackbar, int kind) {
        this.snackbar = snackbar;
        this.kind = kind;
    }
}
