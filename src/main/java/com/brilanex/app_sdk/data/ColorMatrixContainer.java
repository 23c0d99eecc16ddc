package com.brilanex.app_sdk.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanex.app_sdk.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Persisted under "Brilanex_preferences". Holds the list of matrices plus the active one, and every
 * mutator below calls save().
 */
public class ColorMatrixContainer extends PreferencesObject<ColorMatrixContainer> implements Serializable
{
    /**
     * Changing this makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -3523677282074963142L;

    public static class ColorMatrix implements Serializable
    {
        private static final long serialVersionUID = -6660525944698492490L;

        public static final String DefaultMatrixName = "All device generic CM";
        public static final String UnitMatrixName = "UnitMatrix";
        public static final float[][] DefaultMatrix = {{1f, 0f, 0f, 0f}, {0f, 1f, 0f, 0f}, {-0.1f, -0.4f, 1.5f, 0f}, {0f, 0f, 0f, 1f}};
        public static final float[][] UnitMatrix = {{1f, 0f, 0f, 0f}, {0f, 1f, 0f, 0f}, {0f, 0f, 1f, 0f}, {0f, 0f, 0f, 1f}};

        private String mName;
        private float[][] mMatrix;

        public ColorMatrix()
        {
            mMatrix = DefaultMatrix;
            mName = DefaultMatrixName;
        }

        public ColorMatrix(String name, float[][] matrix)
        {
            mMatrix = matrix;
            mName = name;
        }

        /**
         * This overloads rather than overrides Object.equals, so list lookups such as contains()
         * ignore it. That is why remove(ColorMatrix) loops by hand. Two matrices match only when
         * the names match and every cell matches. Null gives false. The loop bounds come from this
         * matrix, so the other one must be at least as large.
         */
        public boolean equals(ColorMatrix colorMatrix)
        {
            boolean result = false;

            if (null != colorMatrix && colorMatrix.mName.equals(mName))
            {
                result = true;

                for (int i = 0; i < mMatrix.length; i++)
                {
                    for (int j = 0; j < mMatrix[i].length; j++)
                    {
                        if (colorMatrix.mMatrix[i][j] != mMatrix[i][j])
                        {
                            result = false;
                            break;
                        }
                    }

                    if (!result)
                    {
                        break;
                    }
                }
            }

            return result;
        }

        /**
         * Reads the name and a 4x4 grid of cells from the view. Cells are written into the current
         * mMatrix array in place. A parse failure stops partway, leaving the earlier cells already
         * updated.
         */
        public void fromView(ViewGroup rawView)
        {
            mName = ((TextView) rawView.findViewById(R.id.colorMatrixName)).getText().toString();
            ViewGroup matrixView = (ViewGroup) rawView.findViewById(R.id.matrixLayout);

            ViewGroup row;
            TextView cell;

            try
            {
                for (int i = 0; i < 4; i++)
                {
                    row = (ViewGroup) matrixView.getChildAt(i);
                    for (int j = 0; j < 4; j++)
                    {
                        cell = (TextView) row.getChildAt(j);
                        mMatrix[i][j] = Float.parseFloat(cell.getText().toString());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Flattens the matrix row-major, so cell [i][j] lands at index i*4+j; for example, [2][0]
         * goes to index 8.
         */
        public float[] getFloatMatrix()
        {
            int k = 0;
            float[] mColorMatrix = new float[16];

            for (int i = 0; i < mMatrix.length; i++)
            {
                for (int j = 0; j < mMatrix[i].length; j++)
                {
                    mColorMatrix[k++] = mMatrix[i][j];
                }
            }

            return mColorMatrix;
        }

        /**
         * Each cell is followed by ", ", and only the final space is trimmed. A unit row therefore
         * reads "{ 1.0, 0.0, 0.0, 0.0,}" and the whole string ends with ",}".
         */
        public String getMatrixString()
        {
            StringBuilder matrixStringBuilder = new StringBuilder(64);

            try
            {
                matrixStringBuilder.append("{ ");

                for (int i = 0; i < 4; i++)
                {
                    matrixStringBuilder.append("{ ");

                    for (int j = 0; j < 4; j++)
                    {
                        matrixStringBuilder.append(mMatrix[i][j] + ", ");
                    }
                    matrixStringBuilder.delete(matrixStringBuilder.length() - 1, matrixStringBuilder.length());
                    matrixStringBuilder.append("}, ");
                }

                matrixStringBuilder.delete(matrixStringBuilder.length() - 1, matrixStringBuilder.length());
                matrixStringBuilder.append("}");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return matrixStringBuilder.toString();
        }

        public String getName()
        {
            return mName;
        }

        /**
         * Replaces this matrix's values with the given array before rendering.
         */
        public View getView(float[][] matrix, Context context)
        {
            this.mMatrix = matrix;
            View matrixView = LayoutInflater.from(context).inflate(R.layout.settings_matrix_row, null);
            updateView(matrixView);
            return matrixView;
        }

        public void setName(String name)
        {
            this.mName = name;
        }

        /**
         * Expects the settings_matrix_row layout, with four rows of four TextViews. A failure
         * partway leaves the remaining cells showing their old text.
         */
        public void updateView(View rawView)
        {
            ((TextView) rawView.findViewById(R.id.colorMatrixName)).setText(mName);
            ViewGroup matrixView = (ViewGroup) rawView.findViewById(R.id.matrixLayout);

            ViewGroup row;
            TextView cell;

            try
            {
                for (int i = 0; i < 4; i++)
                {
                    row = (ViewGroup) matrixView.getChildAt(i);
                    for (int j = 0; j < 4; j++)
                    {
                        cell = (TextView) row.getChildAt(j);
                        cell.setText(mMatrix[i][j] + "");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //**************************************//
    //********** Members ************//
    //**************************************//

    private ArrayList<ColorMatrix> mColorMatrixArray = new ArrayList<ColorMatrix>();
    private ColorMatrix mActiveColorMatrix = new ColorMatrix();

    public ColorMatrixContainer()
    {
        super("Brilanex_preferences");
        // The list never starts empty; it begins with the default matrix, which is also the active
        // one.
        mColorMatrixArray.add(mActiveColorMatrix);
    }

    /**
     * Takes the source's list and active matrix by reference, not as copies. A null or empty
     * source list keeps the current one.
     */
    @Override
    public void copy(ColorMatrixContainer object)
    {
        if (null == object)
        {
            return;
        }

        if (null != object.mColorMatrixArray && !object.mColorMatrixArray.isEmpty())
        {
            mColorMatrixArray = object.mColorMatrixArray;
        }

        if (null != object.mActiveColorMatrix)
        {
            mActiveColorMatrix = object.mActiveColorMatrix;
        }
    }

    //**************************************//
    //********** Public Methods ************//
    //**************************************//

    public void add(ColorMatrix colorMatrix)
    {
        // Removing an equal entry first keeps at most one copy with the same name and values. The
        // newest entry always goes to index 0. The removal also triggers its own save.
        remove(colorMatrix);
        mColorMatrixArray.add(0, colorMatrix);
        save();
    }

    public ColorMatrix get(int index)
    {
        return mColorMatrixArray.get(index);
    }

    public ColorMatrix getActiveColorMatrix()
    {
        return mActiveColorMatrix;
    }

    public void setActiveColorMatrix(ColorMatrix mActiveColorMatrix)
    {
        this.mActiveColorMatrix = mActiveColorMatrix;
        save();
    }

    public int size()
    {
        return mColorMatrixArray.size();
    }

    public ColorMatrix remove(int index)
    {
        ColorMatrix result = mColorMatrixArray.remove(index);
        save();
        return result;
    }

    /**
     * Removes only the first match and returns it, or returns null if none matches.
     */
    public ColorMatrix remove(ColorMatrix matrix)
    {
        ColorMatrix result = null;

        for (int i = 0; i < mColorMatrixArray.size(); i++)
        {
            if (mColorMatrixArray.get(i).equals(matrix))
            {
                result = remove(i);
                break;
            }
        }

        return result;
    }
}
