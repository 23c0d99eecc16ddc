/*
 * Handles the answer from the delete confirmation dialog: a true result removes the matrix at the
 * stored position, which saves the container, and then refreshes the list.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.data.ResultCallback;

public final class MatrixDeleteCallback implements ResultCallback
{
	public final MatrixLongClickListener owner;
	public final int position;

	public MatrixDeleteCallback(MatrixLongClickListener owner, int position)
	{
		this.owner = owner;
		// The position is taken when the dialog opens, so it refers to the list as it was at that
		// moment.
		this.position = position;
	}

	@Override
	public void onResult(Object resultData, Throwable exception)
	{
		if ((Boolean) resultData)
		{
			owner.activity.colorMatrixContainer.remove(position);
			owner.activity.adapter.notifyDataSetChanged();
		}
	}
}
