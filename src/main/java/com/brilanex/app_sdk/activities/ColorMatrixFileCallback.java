/*
 * Reads a color matrix from a chosen text file of comma-separated rows and installs it in the
 * settings activity. The loaded matrix becomes active, goes to the front of the list and fills the
 * editor, and then the list refreshes. Cells the file does not supply keep their identity values.
 * Read and parse errors are shown as a toast and logged.
 */
package com.brilanex.app_sdk.activities;

import android.widget.Toast;

import app.ui.FileSelectionListener;

import com.brilanex.app_sdk.data.ColorMatrixContainer;
import com.brilanex.app_sdk.loggers.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

//-----------------//
//--- From file ---//
//-----------------//
public final class ColorMatrixFileCallback implements FileSelectionListener
{
	public final ToolbarClickListener owner;

	public ColorMatrixFileCallback(ToolbarClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onFileSelected(File file)
	{
		// A read or number-parse failure lands in the catch; nothing is added to the container
		// then.
		// The reader is closed on every way out of the try.
		try (BufferedReader br = new BufferedReader(new FileReader(file)))
		{
			String line;
			int lineIndex = 0;
			int colorIndex;
			int matrixLineSize = 4;
			float[][] matrix = {{1f, 0f, 0f, 0f}, {0f, 1f, 0f, 0f}, {0f, 0f, 1f, 0f}, {0f, 0f, 0f, 1f}};

			// Reading stops after four accepted rows even if the file has more lines.
			while ((null != (line = br.readLine())) && (lineIndex < matrixLineSize))
			{
				String[] row = line.split(",");

				// Lines with fewer than three fields are skipped without using up a row, so blank
				// or header lines do not shift the matrix; a three-field row leaves its fourth
				// cell at the identity value.
				if (row.length >= 3)
				{
					for (colorIndex = 0; colorIndex < row.length; colorIndex++)
					{
						// Fields past the fourth are dropped; for example, "0.5, 0, 0, 0, 9" fills
						// the row with 0.5, 0, 0, 0 and ignores the 9.
						if (colorIndex >= matrix[lineIndex].length)
						{
							break;
						}

						matrix[lineIndex][colorIndex] = Float.parseFloat(row[colorIndex].trim());
					}

					lineIndex++;
				}
			}

			br.close();
			// The name is the file name minus its last four characters, so "warm.csv" becomes
			// "warm"; a name shorter than four characters throws and lands in the catch.
			ColorMatrixContainer.ColorMatrix colorMatrix = new ColorMatrixContainer.ColorMatrix(file.getName().substring(0, file.getName().length() - 4), matrix);

			((ColorMatrixSettingsActivity) owner.activity).colorMatrixContainer.setActiveColorMatrix(colorMatrix);
			((ColorMatrixSettingsActivity) owner.activity).colorMatrixContainer.add(colorMatrix);
			// The editor is refreshed so it shows the values just loaded.
			colorMatrix.updateView(((ColorMatrixSettingsActivity) owner.activity).container);
			((ColorMatrixSettingsActivity) owner.activity).adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			Toast.makeText(((ColorMatrixSettingsActivity) owner.activity).getContext(), "Error reading file", Toast.LENGTH_LONG).show();
			Log.e(((ColorMatrixSettingsActivity) owner.activity).TAG, "Error reading file", e);
		}
	}

	@Override
	public void onDirectoryDenied(File directory)
	{
		// The toast names only the folder itself, not its full path.
		Toast.makeText(((ColorMatrixSettingsActivity) owner.activity).getActivity(), "[" + directory.getName() + "] folder can't be read!", Toast.LENGTH_LONG).show();
	}
}
