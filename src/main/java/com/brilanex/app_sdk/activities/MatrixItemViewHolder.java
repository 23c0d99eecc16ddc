/*
 * Inflates one list row from the settings_matrix_row layout and adds 20 px of top and bottom
 * padding. Its children are kept from taking focus, so row taps reach the list's item listeners.
 */
package com.brilanex.app_sdk.activities;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.data.GlobalData;

public final class MatrixItemViewHolder
{
	public final ViewGroup rowView;

	public MatrixItemViewHolder(ColorMatrixAdapter owner)
	{
		rowView = (ViewGroup) LayoutInflater.from(GlobalData.getInstance().getContext()).inflate(R.layout.settings_matrix_row, null);
		rowView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		rowView.setPadding(0, 20, 0, 20);
		owner.activity.setClickableAndFocusable(rowView, false);
	}
}
