/*
 * Shows the activity's matrix container as list rows; every query reads the container directly, so
 * code that changes the container must call notifyDataSetChanged afterwards.
 */
package com.brilanex.app_sdk.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

//-------------//
//--- Adepter ---//
//-------------//
public final class ColorMatrixAdapter extends BaseAdapter
{
	public final ColorMatrixSettingsActivity activity;

	public ColorMatrixAdapter(ColorMatrixSettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public int getCount()
	{
		return activity.colorMatrixContainer.size();
	}

	@Override
	public Object getItem(int position)
	{
		return activity.colorMatrixContainer.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rawView;

		// A recycled row is reused as it is, and a new one is inflated by MatrixItemViewHolder and
		// tagged with it; either way updateView rewrites the name and all 16 cells from the matrix
		// at this position.
		if (null == convertView)
		{
			MatrixItemViewHolder holder = new MatrixItemViewHolder(this);
			rawView = holder.rowView;
			rawView.setTag(holder);
		}
		else
		{
			rawView = convertView;
		}

		activity.colorMatrixContainer.get(position).updateView(rawView);
		return rawView;
	}
}
