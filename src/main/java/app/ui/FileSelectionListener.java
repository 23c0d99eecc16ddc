package app.ui;

import java.io.File;

/** Callback interface to respond to selections in {@link FolderView}. */
public interface FileSelectionListener {

	/** Picked a file */
	void onFileSelected(File file);

	/** Picked a directory that cannot be read */
	void onDirectoryDenied(File dir);
}
