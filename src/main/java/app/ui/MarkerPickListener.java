/*
 * Choice listener for a list dialog. After the dialog is dismissed, which is used as the adapter
 * position, the item there must be a Marker, and its toString text is passed to host as the result
 * with a null error.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.brilanex.app_sdk.activities.ResultCallback;
import com.brilanex.app_sdk.data.cms_objects.Marker;

/**
 * Dismisses the dialog and passes the text of the picked marker to the callback.
 */
public final class MarkerPickListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;
    public final ResultCallback host;
    public MarkerPickListener(ArrayAdapter adapter, ResultCallback owner) {
        this.adapter = adapter;
        this.host = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Marker item = (Marker) adapter.getItem(which);
        String code = item.toString();
        host.onResult(code, null);
    }
}
