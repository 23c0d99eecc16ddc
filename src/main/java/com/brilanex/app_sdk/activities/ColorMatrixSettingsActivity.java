/*
 * Screen for editing the color matrices held by the shared ScannerPreferences instance. onCreate
 * fills the editing views from the active matrix and wires the list and button listeners. onPause
 * reads the views back into a new matrix and makes it active, so edits are kept whenever the
 * screen leaves the foreground.
 */
package com.brilanex.app_sdk.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.data.ColorMatrixContainer;
import com.brilanex.app_sdk.data.ScannerPreferences;

/**
 * Allows to edit color matrices
 */
public class ColorMatrixSettingsActivity extends AppActivity {
	public final ColorMatrixContainer colorMatrixContainer = ScannerPreferences
			.getInstance().colorMatrixContainer;
	public ViewGroup container;
	public ColorMatrixAdapter adapter;
	public ListView listView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_color_matrix_settings);

		container = (ViewGroup) findViewById(R.id.color_matrix);

		colorMatrixContainer.getActiveColorMatrix().updateView(container);

		/* Color matrices list view */
		adapter = new ColorMatrixAdapter(this);
		listView = (ListView) findViewById(R.id.color_matrix_list);

		listView.setOnTouchListener(new HideKeyboardOnTouchListener(this));
		listView.setOnItemClickListener(new MatrixItemClickListener(this));
		listView.setOnItemLongClickListener(new MatrixLongClickListener(this));
		listView.setAdapter(adapter);

		/* UI click listeners */
		findViewById(R.id.add_matrix_button).setOnClickListener(
				new AddMatrixClickListener(this));
		findViewById(R.id.top_bar_right_button).setOnClickListener(
				new ToolbarClickListener(this, 1));
	}

	@Override
	public final void onPause() {
		// A fresh matrix is built from the views instead of changing the current one, so the
		// active matrix is replaced as a whole on every pause, even when nothing was edited.
		ColorMatrixContainer.ColorMatrix newMatrix = new ColorMatrixContainer.ColorMatrix();
		newMatrix.fromView(container);
        colorMatrixContainer.setActiveColorMatrix(newMatrix);
        super.onPause();
    }
}
