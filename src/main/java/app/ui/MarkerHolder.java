/*
 * Inflates the view_fast_decoding layout with no parent and adds it to host, so the inflated root
 * gets default layout params from addView instead of those in the layout file.
 */
package app.ui;

import com.brilanex.app_sdk.R;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Inflates a layout and adds it to the given host view.
 */
public final class MarkerHolder {
    public final ViewGroup view;

    public MarkerHolder(ViewGroup host) {
        LayoutInflater inflater = LayoutInflater.from(host.getContext());
        view = (ViewGroup) inflater.inflate(R.layout.view_fast_decoding,null);
        host.addView(view);
    }
}
