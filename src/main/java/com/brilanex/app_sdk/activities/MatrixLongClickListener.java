/*
 * A long press on a row opens a confirmation dialog before that matrix is deleted. The dialog's
 * answer goes to a MatrixDeleteCallback that holds the row position. Returning true consumes the
 * long press, so no item click follows it.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.ui.ConfirmClickListener;

public final class MatrixLongClickListener implements AdapterView.OnItemLongClickListener
{
    public final ColorMatrixSettingsActivity activity;

    public MatrixLongClickListener(ColorMatrixSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The message names the matrix at the pressed position, for example "Delete matrix warm?".
        String message = "Delete matrix " + activity.colorMatrixContainer.get(position).getName() + "?";
        DialogFactory.getInstance();
        Context context = activity.getActivity();
        MatrixDeleteCallback callback = new MatrixDeleteCallback(this, position);

        // Confirmation dialog; both buttons report to the delete callback
        String title = context.getString(R.string.brilanex_dialog_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Back presses and outside taps do not close the dialog, so only a button ends it.
        builder.setCancelable(false);
        ConfirmClickListener buttonListener = new ConfirmClickListener(callback, 1);
        builder.setPositiveButton(R.string.brilanex_yes, buttonListener);
        builder.setNegativeButton(R.string.brilanex_no, buttonListener);
        builder.create().show();
        return true;
    }
}
