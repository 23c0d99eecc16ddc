/*
 * On click, clears the scan activity's file name and image and repaints the marker grid display
 * from a grid built on a fresh zeroed array. It then opens a folder picker whose ScanCallback gets
 * false for mode 0 and true for any other mode.
 */
package com.brilanex.app_sdk.activities;

import android.view.View;

import com.brilanex.analyzer.MarkerInfo$InputArrayType;
import marker.MarkerGrid;

public final class FileScanClickListener implements View.OnClickListener
{
	public final int mode;
	public final FileScanActivity activity;

	public FileScanClickListener(FileScanActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Both branches do the same work and differ only in the flag handed to ScanCallback.
		switch (mode)
		{
			case 0:
				activity.mFileNameTextView.setText("");
				activity.mImageView.setImageDrawable(null);
				MarkerGrid emptyGrid = new MarkerGrid(new int[33], MarkerInfo$InputArrayType.Full4CVPs32bytes);
				emptyGrid.applyColors(activity.mContainer);
				DialogFactory.createFolderDialog(activity.getContext(),
						null, new ScanCallback(activity, false)).show();
				break;

			default:
				activity.mFileNameTextView.setText("");
				activity.mImageView.setImageDrawable(null);
				MarkerGrid emptyGrid2 = new MarkerGrid(new int[33], MarkerInfo$InputArrayType.Full4CVPs32bytes);
				emptyGrid2.applyColors(activity.mContainer);
				DialogFactory.createFolderDialog(activity.getContext(),
						null, new ScanCallback(activity, true)).show();
				break;
		}
	}
}
