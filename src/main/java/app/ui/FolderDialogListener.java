package app.ui;

import android.app.AlertDialog;

import java.io.File;

/**
 * Closes the folder dialog when a file is picked and passes the pick on.
 */
public final class FolderDialogListener implements FileSelectionListener {
    public final AlertDialog dialog;
    public final FileSelectionListener listener;

    public FolderDialogListener(AlertDialog dialog, FileSelectionListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onFileSelected(File file) {
        dialog.dismiss();
        if (listener != null) {
            listener.onFileSelected(file);
        }
    }

    @Override
    public void onDirectoryDenied(File dir) {
        if (listener != null) {
            listener.onDirectoryDenied(dir);
        }
    }
}
