/*
 * Tapping a list row copies that matrix's name and cells into the editor view, leaving the active
 * matrix and the saved list unchanged.
 */
package com.brilanex.app_sdk.activities;

import android.view.View;
import android.widget.AdapterView;

//--------------------//
//--- Color Matrix ---//
//--------------------//
public final class MatrixItemClickListener implements AdapterView.OnItemClickListener
{
	public final ColorMatrixSettingsActivity activity;

	public MatrixItemClickListener(ColorMatrixSettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.colorMatrixContainer.get(position).updateView(activity.container);
	}
}
