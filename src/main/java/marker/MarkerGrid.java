/*
 * Builds a nine-cell grid of small integers from a marker's raw values, turns it into a numeric
 * code and paints it into a view hierarchy. The constructor fills cells from four eight-value
 * groups for Full4CVPs32bytes or copies nine values for Short3x3Marker; other types leave cells
 * null. createOriented builds a grid and, when the orientation from SensorOrientationChecker
 * differs from the grid's, permutes the cells with one of the fixed order tables. toCode and
 * applyColors only read cells.
 */
package marker;

import android.view.View;
import android.view.ViewGroup;

import com.brilanex.analyzer.MarkerInfo$InputArrayType;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.SensorOrientationChecker;

import java.util.ArrayList;
import java.util.Arrays;

public final class MarkerGrid {
    /**
     * Row-major, as applyColors paints cell i onto the i-th view across rows; each value indexes
     * colors.
     */
    public int[] cells;
    /**
     * Starts at 0; only createOriented changes it.
     */
    public int orientation;
    public static final int[] colors = {
            0, -65536, -16711936, -256, -16776961, -65281, -16711681
    };
    public static final int[] identityOrder = {
            0, 1, 2, 3, 4, 5, 6, 7, 8
    };
    /**
     * For each new position, the old index to copy: new cell 0 takes old cell 6, so the left
     * column read upward becomes the top row, a clockwise quarter turn.
     */
    public static final int[] rotate90Order = {
            6, 3, 0, 7, 4, 1, 8, 5, 2
    };
    public static final int[] rotate180Order = {
            8, 7, 6, 5, 4, 3, 2, 1, 0
    };
    public static final int[] rotate270Order = {
            2, 5, 8, 1, 4, 7, 0, 3, 6
    };
    public static final int[] sampleOffsets = {
            3, 6, 4, 7, 4, 7, 5, 8, 0, 3, 1, 4, 1, 4, 2, 5
    };
    /**
     * Traced through sampleOffsets these positions pick cells 0 to 8 in order, so cells
     * 1,2,3,4,5,6,0,1,2 give "33123456012" when every cell is one digit.
     */
    public static final int[] codeOrder = {
            8, 10, 14, 9, 11, 15, 1, 5, 7
    };

    public MarkerGrid(int[] input, MarkerInfo$InputArrayType type) {
        int[] newCells;
        switch (type) {
            case Full4CVPs32bytes:
                int minVariance = input[32];
                ColorChallengePoint[] colorChallengePoints = new ColorChallengePoint[4];
                for (int i = 0; i < 4; i++) {
                    // Values 0-7, 8-15, 16-23 and 24-31 each become one ColorChallengePoint.
                    int[] full4CVP = Arrays.copyOfRange(input, i * 8, (i * 8) + 8);
                    colorChallengePoints[i] = new ColorChallengePoint(full4CVP);
                }

                int[] rgbExtractedFromCVPs = new int[16];
                for (int i = 0; i < 4; i++) {
                    // take the first four values of each color challenge point, divided by 32
                    for (int j = 0; j < 4; j++) {
                        // Integer division by 32 maps 0-31 to 0, 32-63 to 1, so 100 becomes 3.
                        rgbExtractedFromCVPs[(i * 4) + j] = colorChallengePoints[i].data[j] / 32;
                    }
                }

                newCells = new int[9];
                this.cells = newCells;
                try {
                    // Only nine of the sixteen values are used: the top row comes from points 2
                    // and 3, the lower rows from points 0 and 1.
                    newCells[0] = rgbExtractedFromCVPs[8];
                    newCells[1] = rgbExtractedFromCVPs[10];
                    newCells[2] = rgbExtractedFromCVPs[14];
                    newCells[3] = rgbExtractedFromCVPs[0];
                    newCells[4] = rgbExtractedFromCVPs[2];
                    newCells[5] = rgbExtractedFromCVPs[6];
                    newCells[6] = rgbExtractedFromCVPs[1];
                    newCells[7] = rgbExtractedFromCVPs[3];
                    newCells[8] = rgbExtractedFromCVPs[7];
                } catch (Exception e) {
                    Log.e("MarkerInfo", "Error converting values to colors");
                }
                break;
            case Short3x3Marker:
                this.cells = new int[9];
                // copyOfRange pads with zeros, so a six-value input gives three trailing zero
                // cells.
                this.cells = Arrays.copyOfRange(input, 0, 9);
                return;
            default:
                return;
        }
    }

    /**
     * A new grid's orientation is 0, so a reading of 90 triggers a reorder while 0 keeps the cells
     * as built.
     */
    public static MarkerGrid createOriented(int[] input, MarkerInfo$InputArrayType type) {
        int[] newCells;
        MarkerGrid grid = new MarkerGrid(input, type);
        int currentOrientation = SensorOrientationChecker.getInstance().getOrientation();
        int[] oldCells = grid.cells;
        newCells = new int[9];
        for (int i = 0; i < 9; i++) {
            // Each cell must be 0 to 6 here, since it indexes colors.
            newCells[i] = colors[oldCells[i]];
        }
        if (grid.orientation != currentOrientation) {
            int[] rearrangementOrder;
            switch (currentOrientation) {
                case 90:
                    rearrangementOrder = rotate90Order;
                    break;
                case 180:
                    rearrangementOrder = rotate180Order;
                    break;
                case 270:
                    rearrangementOrder = rotate270Order;
                    break;
                default:
                    rearrangementOrder = identityOrder;
                    break;
            }
            // Writing into a fresh array keeps oldCells intact while it is read; with 180, new
            // cell 0 takes old cell 8.
            newCells = new int[9];
            for (int i = 0; i < 9; i++) {
                newCells[i] = oldCells[rearrangementOrder[i]];
            }
            grid.cells = newCells;
            grid.orientation = currentOrientation;
        }
        return grid;
    }

    public final String toCode() {
        int[] sampledCells = new int[16];
        for (int i = 0; i < 16; i++) {
            sampledCells[i] = this.cells[sampleOffsets[i]];
        }
        StringBuilder markerPattern = new StringBuilder(16);
        for (int sampledCell : sampledCells) {
            markerPattern.append(sampledCell);
        }
        String original = markerPattern.toString();
        StringBuilder code = new StringBuilder(11).append("33");
        for (int index : codeOrder) {
            code.append(original.charAt(index));
        }
        return code.toString();
    }

    /**
     * Each direct child of grid is cast to ViewGroup as a row; views are collected row by row and
     * the first nine are colored.
     */
    public final void applyColors(ViewGroup grid) {
        int[] newCells = this.cells;
        int[] newColorCells = new int[9];
        for (int i = 0; i < 9; i++) {
            newColorCells[i] = colors[newCells[i]];
        }
        ArrayList<View> cellViews = new ArrayList<>(9);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                cellViews.add(row.getChildAt(j));
            }
        }
        for (int i = 0; i < 9; i++) {
            cellViews.get(i).setBackgroundColor(newColorCells[i]);
        }
    }
}
