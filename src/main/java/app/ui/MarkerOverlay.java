/*
 * Displays recognized markers. The constructor collects the cell views two levels below root in
 * row order. updateMarkers parses multi-line text into MarkerGrid objects, paints one grid per
 * cell in order, hides the remaining cells and shows the detection count. The cell list is fixed
 * at construction, so cells added to the layout later are never used.
 */
package app.ui;

import com.brilanex.app_sdk.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanex.analyzer.MarkerInfo$InputArrayType;
import com.brilanex.app_sdk.loggers.Log;

import marker.MarkerGrid;

import java.util.ArrayList;

/**
 * Shows parsed markers in a grid of views, together with the number of detections.
 */
public final class MarkerOverlay {
    private static final String TAG = "ViewMultipleMarkers";
    public final ViewGroup root;
    public final ArrayList<ViewGroup> markerViews;
    public final TextView countText;

    public MarkerOverlay(ViewGroup root) {
        this.root = root;
        markerViews = new ArrayList<>(9);
        // Only ViewGroup children count at either level, so plain views such as labels are skipped
        // and never receive a grid.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (!(root.getChildAt(i) instanceof ViewGroup))
                continue;
            ViewGroup row = (ViewGroup) root.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (!(row.getChildAt(j) instanceof ViewGroup))
                    continue;
                ViewGroup cell = (ViewGroup) row.getChildAt(j);
                markerViews.add(cell);
            }
        }
        countText = (TextView) root.findViewById(R.id.msg_markers_description);
    }

    public final void updateMarkers(String recognizedMarkers) {
        String[] rows = recognizedMarkers.split("\n");
        ArrayList<MarkerGrid> markerGrids = new ArrayList<>(rows.length);
        for (int row = 0; row < rows.length; row++) {
            try {
                int startIndex = rows[row].indexOf("ID-");
                int endIndex = rows[row].lastIndexOf(",");
                // A row is used only if it contains ID-, has a comma and ends in the digit 0;
                // other rows are skipped without a log entry.
                if (startIndex < 0 || endIndex <= 0 || rows[row].lastIndexOf("0") != rows[row].length() - 1)
                    continue;

                // The text between ID- and the last comma is taken, which drops the final field,
                // so ID-1,0,1,1,0,0,1,0,1,0 yields the nine values 1,0,1,1,0,0,1,0,1.
                String markerID = rows[row].substring(startIndex + 3, endIndex);
                String[] cellTexts = markerID.split(",");
                int[] cells = new int[cellTexts.length];
                for (int i = 0; i < cellTexts.length; i++) {
                    cells[i] = Integer.parseInt(cellTexts[i]);
                }
                MarkerGrid markerGrid = MarkerGrid.createOriented(cells, MarkerInfo$InputArrayType.Short3x3Marker);
                markerGrids.add(markerGrid);
                Log.d(TAG, "");
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse row: " + rows[row], e);
            }
        }

        int index;
        for (index = 0; index < markerGrids.size() && index < markerViews.size(); index++) {
            ViewGroup markerView = markerViews.get(index);
            markerGrids.get(index).applyColors(markerView);
            markerView.setVisibility(View.VISIBLE);
        }

        // Unused cells are set INVISIBLE, not GONE, so the grid keeps its layout.
        for (int j = index; j < markerViews.size(); j++) {
            ViewGroup markerView = markerViews.get(j);
            markerView.setVisibility(View.INVISIBLE);
        }

        // The count covers every parsed grid, including any beyond the number of cells that could
        // show it.
        String str = "Detections: " + markerGrids.size();
        countText.setText(str);
    }
}
