/*
 * An ArrayAdapter that reports one item fewer than it holds, so the last array entry is never
 * listed; an empty array reports 0, not -1.
 */
package com.brilanex.app_sdk.activities;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A spinner adapter whose last item is the hint shown before a choice: it is not in the list.
 */
public final class HintSpinnerAdapter extends ArrayAdapter<String> {
    public HintSpinnerAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : count;
    }
}
