/*
 * Exercises the file-scan screen under Robolectric by writing PNG files into a temporary folder
 * that setup stores as the last browsing path, so the folder browser opens there. The pick helper
 * clicks a button, takes the FolderView from the newest alert dialog and clicks the list row whose
 * name matches. Analysis finishes asynchronously, so each check waits on the main looper with
 * awaitTrue. The first test covers the size error for a small image, a preview-sized result and
 * its core log line, and a second activity that brings back the last file. The second test checks
 * which folder a tap opens.
 */
package com.brilanex.app_sdk.activities;

import static com.valvotro.brilanex.BrilanexScannerActivityTest.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import app.ui.FolderView;
import com.brilanex.analyzer.JniConnector;
import com.brilanex.app_sdk.R;
import com.brilanex.sdk.Brilanex;
import com.valvotro.brilanex.BrilanexScannerActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FileScanActivityTest {
    private File folder;

    @Before
    public void startSdk() throws Exception {
        // Singletons from an earlier test would otherwise outlive their application, so they are
        // cleared before init builds new ones.
        BrilanexScannerActivityTest.resetSdk();
        Brilanex.init(RuntimeEnvironment.getApplication(), 0, null, null);
        // Each test gets its own folder; the 100x100 image is expected to fall below the preview
        // size, so analysing it raw yields only the size error.
        folder = Files.createTempDirectory("scans").toFile();
        ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "a-small.png"));
        // commit writes synchronously, so the path is stored before the activity is built and its
        // browser reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Persistent_preferences", 0).edit()
                .putString("last_browsing_path", folder.getPath()).commit();
    }

    @Test
    public void aPickedImageIsAnalysedInThePreviewSizeAndComesBackOnTheNextVisit() throws Exception {
        FileScanActivity activity = Robolectric.buildActivity(FileScanActivity.class).setup().get();
        // (the crop of a larger image makes a bitmap that Robolectric's legacy graphics can't copy out)
        ImageIO.write(new BufferedImage(activity.mPreviewWidth, activity.mPreviewHeight, BufferedImage.TYPE_INT_RGB),
                "png", new File(folder, "b-poster.png"));
        // For a 640x480 preview this is "Width>=640 and Height>=480", the suffix the file-name
        // view must end with after the small image fails.
        String expected = "Width>=" + activity.mPreviewWidth + " and Height>=" + activity.mPreviewHeight;

        // raw analysis of an image smaller than the preview: only the error shows
        pick(activity, R.id.testLayout_back, "a-small.png");
        // awaitTrue idles the main looper every 20 ms until the text matches, failing after 20
        // seconds.
        awaitTrue(() -> activity.mFileNameTextView.getText().toString().endsWith(expected));

        pick(activity, R.id.testLayout_load_file, "b-poster.png");
        awaitTrue(() -> activity.mImageView.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) activity.mImageView.getDrawable()).getBitmap();
        assertEquals(activity.mPreviewWidth, shown.getWidth());
        assertEquals(activity.mPreviewHeight, shown.getHeight());
        // The log starts with the processed size, so the engine got a frame exactly the preview's
        // width and height.
        assertTrue(JniConnector.getInstance().readCoreLog().startsWith(
                "processed " + activity.mPreviewWidth + "x" + activity.mPreviewHeight));

        // The connector is released before a new activity is built, as on a later visit; that
        // activity must show the stored file name at once and draw its image after a new analysis.
        JniConnector.getInstance().release();
        FileScanActivity again = Robolectric.buildActivity(FileScanActivity.class).setup().get();
        assertEquals("b-poster.png", again.mFileNameTextView.getText().toString());
        awaitTrue(() -> again.mImageView.getDrawable() != null);
        assertTrue(JniConnector.getInstance().readCoreLog().startsWith("processed"));
    }

    @Test
    public void aFolderTappedInTheBrowserIsTheOneOpened() {
        new File(folder, "team").mkdir();
        new File(folder, "team-b").mkdir();
        FileScanActivity activity = Robolectric.buildActivity(FileScanActivity.class).setup().get();
        // "team-b" shares the prefix of "team", so only an exact match on the name "team/"
        // (folders carry a trailing slash) opens the right folder.
        assertEquals(new File(folder, "team").getPath(), pick(activity, R.id.testLayout_load_file, "team/").currentDir);
    }

    /**
     * indexOf returns -1 for a name not in the list, so the row clicked is the one the caller
     * names only when it is present.
     */
    private static FolderView pick(FileScanActivity activity, int button, String name) {
        activity.findViewById(button).performClick();
        FolderView folderView = (FolderView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ListView files = folderView.findViewById(R.id.home_view);
        shadowOf(files).performItemClick(folderView.names.indexOf(name));
        return folderView;
    }
}
