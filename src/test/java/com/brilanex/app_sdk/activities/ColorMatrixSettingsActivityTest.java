/*
 * Robolectric tests of the colour matrix screen, each starting from a reset SDK and a freshly
 * set-up activity. One test edits, adds, selects and deletes matrices and checks what is saved on
 * pause. The other loads a CSV file through the folder dialog and checks that it becomes the
 * active matrix.
 */
package com.brilanex.app_sdk.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.FolderView;
import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.data.ColorMatrixContainer;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.sdk.Brilanex;
import com.valvotro.brilanex.BrilanexScannerActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ColorMatrixSettingsActivityTest {
    private ActivityController<ColorMatrixSettingsActivity> controller;
    private ColorMatrixSettingsActivity activity;

    @Before
    public void open() throws Exception {
        // Resetting before init keeps matrices saved by an earlier test out of this one.
        BrilanexScannerActivityTest.resetSdk();
        Brilanex.init(RuntimeEnvironment.getApplication(), 0, null, null);
        // setup runs create, start and resume, so the editor shows the default matrix at once.
        controller = Robolectric.buildActivity(ColorMatrixSettingsActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void editorMatricesAreAddedShownDeletedAndTheEditedOneStaysActive() {
        assertEquals(ColorMatrixContainer.ColorMatrix.DefaultMatrixName, editorName().getText().toString());
        edit("Warm", "1.2");
        // Each add stores the editor's current name and first cell as a new entry.
        activity.findViewById(R.id.add_matrix_button).performClick();
        edit("Cold", "0.8");
        activity.findViewById(R.id.add_matrix_button).performClick();
        ColorMatrixContainer matrices = ScannerPreferences.getInstance().colorMatrixContainer;
        // The default matrix plus two added ones gives 3 list rows.
        assertEquals(3, list().getAdapter().getCount());
        // each added matrix keeps its own values
        assertEquals(0.8f, matrices.get(0).getFloatMatrix()[0], 0f);
        assertEquals(1.2f, matrices.get(1).getFloatMatrix()[0], 0f);

        // a tap shows the matrix in the editor
        shadowOf(list()).performItemClick(1);
        // Row 1 shows Warm, so the list order matches the container's.
        assertEquals("Warm", editorName().getText().toString());

        // a long press asks, and yes deletes
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list().getAdapter().getCount());
        // After the deletion Cold stays at index 0, which shows that Warm was the one removed.
        assertEquals("Cold", matrices.get(0).getName());

        // what the editor holds on leaving is the active matrix, kept in the settings
        edit("Leaving", "0.5");
        // Pausing stores the editor's content as the active matrix and persists it.
        controller.pause();
        assertEquals("Leaving", matrices.getActiveColorMatrix().getName());
        // A new container loaded from storage shows that the value reached the saved settings, not
        // just memory.
        ColorMatrixContainer saved = new ColorMatrixContainer();
        saved.load();
        assertEquals(0.5f, saved.getActiveColorMatrix().getFloatMatrix()[0], 0f);
    }

    @Test
    public void aCsvFilePickedInTheFolderDialogBecomesTheActiveMatrix() throws Exception {
        File folder = Files.createTempDirectory("matrices").toFile();
        // Three rows and a comment line starting with #; the fourth row is left for the
        // unit-matrix default to fill.
        Files.write(new File(folder, "sunset.csv").toPath(),
                "0.9,0.1,0,0\n# sunset, warm\n0,1,0,0\n0,0,1.1,0\n".getBytes(StandardCharsets.UTF_8));
        // A non-CSV file that the folder listing should leave out.
        Files.write(new File(folder, "notes.txt").toPath(), "-".getBytes(StandardCharsets.UTF_8));
        // The dialog opens at the remembered path, set to the parent of the temp folder, so the
        // folder itself must be tapped.
        activity.getSharedPreferences("Persistent_preferences", 0).edit()
                .putString("last_browsing_path", folder.getParent()).commit();

        activity.findViewById(R.id.top_bar_right_button).performClick();
        FolderView folderView = (FolderView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ListView files = folderView.findViewById(R.id.home_view);
        // Folder entries carry a trailing slash in names.
        shadowOf(files).performItemClick(folderView.names.indexOf(folder.getName() + "/"));
        // the root and parent entries, then only the CSV file
        assertEquals("sunset.csv", folderView.names.get(folderView.names.size() - 1));
        assertEquals(3, folderView.names.size());
        // Index 2 is sunset.csv, after the root and parent entries.
        shadowOf(files).performItemClick(2);
        // Picking the file remembers its folder as the next browsing path.
        assertEquals(folder.getPath(), activity.getSharedPreferences("Persistent_preferences", 0)
                .getString("last_browsing_path", null));

        ColorMatrixContainer.ColorMatrix loaded = ScannerPreferences.getInstance().colorMatrixContainer.getActiveColorMatrix();
        // The matrix name is the file name without its .csv suffix.
        assertEquals("sunset", loaded.getName());
        // the comment line is skipped and the missing fourth row stays as in the unit matrix
        assertArrayEquals(new float[] {0.9f, 0.1f, 0, 0, 0, 1, 0, 0, 0, 0, 1.1f, 0, 0, 0, 0, 1}, loaded.getFloatMatrix(), 0f);
        assertEquals("sunset", editorName().getText().toString());
        // The default matrix plus the loaded one gives 2 rows.
        assertEquals(2, list().getAdapter().getCount());
    }

    private TextView editorName() {
        // The editor views live under activity.container rather than directly in the activity's
        // content.
        return activity.container.findViewById(R.id.colorMatrixName);
    }

    private ListView list() {
        return activity.findViewById(R.id.color_matrix_list);
    }

    /** Types a name and a first cell into the editor. */
    private void edit(String name, String firstCell) {
        editorName().setText(name);
        // The first child of the first row is the top-left cell, index 0 of the float matrix.
        ViewGroup rows = activity.container.findViewById(R.id.matrixLayout);
        ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).setText(firstCell);
    }
}
