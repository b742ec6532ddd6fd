/*
 * Keeps a width-to-height ratio and, once one is set, derives its measured height from its
 * measured width.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that keeps the aspect ratio it is given, fitting the width it is measured with.
 */
public class AutoFitTextureView extends TextureView {
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // If either part is 0, as at start, the view keeps the size the parent offers.
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        } else {
            // A ratio of 3:4 at width 1080 gives height 1440; the offered height is not consulted.
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        }
    }
}
