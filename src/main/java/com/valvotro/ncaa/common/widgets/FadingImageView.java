package com.valvotro.ncaa.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fades at most one edge, chosen with setFadeDirection.
 */
public class FadingImageView extends AppCompatImageView {

    private FadeSide mFadeSide;
    private Context context;

    public FadingImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return true;
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        // Only the chosen side returns a strength and the rest return 0. The bottom fade is
        // lighter, 0.2 against 0.5 for the other sides.
        return mFadeSide.equals(FadeSide.BOTTOM_SIDE) ? 0.2F : 0.0f;
    }

    @Override
    public float getLeftFadingEdgeStrength() {
        return mFadeSide.equals(FadeSide.LEFT_SIDE) ? 0.5F : 0.0f;
    }

    @Override
    public float getRightFadingEdgeStrength() {
        return mFadeSide.equals(FadeSide.RIGHT_SIDE) ? 0.5F : 0.0f;
    }

    @Override
    public float getTopFadingEdgeStrength() {
        return mFadeSide.equals(FadeSide.TOP_SIDE) ? 0.5F : 0.0f;
    }

    private int getPixels(int unit) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, unit,
                context.getResources().getDisplayMetrics());
    }

    /**
     * init method is called from the constructors
     */
    private void init() {
        // Both directions stay enabled so any side can be chosen later. The strength getters
        // decide which edge actually fades.
        setVerticalFadingEdgeEnabled(true);
        setHorizontalFadingEdgeEnabled(true);
        // Starting at NONE keeps mFadeSide non-null, since every strength getter calls equals on
        // it.
        setFadeDirection(FadeSide.NONE);
    }


    /**
     * To set Fade edges on sides of image
     *
     * @param side enum of type FadeSide
     */
    public void setFadeDirection(FadeSide side) {
        // Passing null here makes the strength getters throw a NullPointerException.
        mFadeSide = side;
    }

    public enum FadeSide {
        RIGHT_SIDE, // Fade at right side of image
        LEFT_SIDE, // Fade at left side of image
        TOP_SIDE, //Fade at top side of image
        BOTTOM_SIDE, //Fade at bottom side of image
        NONE // No fade
    }
}
