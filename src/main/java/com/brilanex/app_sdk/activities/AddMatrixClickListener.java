/*
 * Turns the editor fields in the activity's container into a new color matrix, makes it the active
 * one, puts it at the front of the saved list and refreshes the list.
 */
package com.brilanex.app_sdk.activities;

import android.view.View;

import com.brilanex.app_sdk.data.ColorMatrixContainer;

public final class AddMatrixClickListener implements View.OnClickListener
{
	public final ColorMatrixSettingsActivity activity;

	public AddMatrixClickListener(ColorMatrixSettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		ColorMatrixContainer.ColorMatrix colorMatrix = new ColorMatrixContainer.ColorMatrix();
		colorMatrix.fromView(activity.container);

		activity.colorMatrixContainer.setActiveColorMatrix(colorMatrix);
		// add first drops any entry equal to this one by name and cells, so saving unchanged
		// fields moves that entry to the top instead of duplicating it.
		activity.colorMatrixContainer.add(colorMatrix);
		activity.adapter.notifyDataSetChanged();
	}
}
