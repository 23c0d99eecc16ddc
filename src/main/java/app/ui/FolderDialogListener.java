/*
 * Wraps another FileSelectionListener for a folder dialog. On a pick it dismisses the dialog,
 * stores the file's parent directory under last_browsing_path in Persistent_preferences, and then
 * forwards the file. Denied directories are only forwarded. A null inner listener is allowed: the
 * dialog still closes and the path is still saved.
 */
package app.ui;

import android.app.AlertDialog;

import com.brilanex.app_sdk.data.ScannerPreferences;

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
        // the next folder dialog starts where this file was picked
        ScannerPreferences.getInstance().context.getSharedPreferences("Persistent_preferences", 0).edit()
                .putString("last_browsing_path", file.getParent()).apply();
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
