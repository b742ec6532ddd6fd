/*
 * Draws mCount dots centered in a row, with the dot at mActive in white. setIndicators also resets
 * the active dot to the first, and both setters redraw. A position outside 0 to count-1 leaves
 * every dot grey.
 */
package com.selrodor.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots: the active one is white, the others grey.
 */
public class IndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCount;
    private int mActive;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicators(int count) {
        mCount = count;
        mActive = 0;
        invalidate();
    }

    public void setActive(int position) {
        mActive = position;
        invalidate();
    }

    public int getActive() {
        return mActive;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount == 0) {
            return;
        }
        // Each dot's diameter is half the view height, and centers sit two diameters apart, which
        // leaves a gap of one diameter.
        final float radius = getHeight() / 4f;
        final float step = radius * 4;
        // This sets the first center. For example, width 200, height 20 and 3 dots give radius 5,
        // step 20 and centers at 80, 100 and 120.
        float x = (getWidth() - step * (mCount - 1)) / 2f;
        for (int i = 0; i < mCount; i++, x += step) {
            mPaint.setColor(i == mActive ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, getHeight() / 2f, radius, mPaint);
        }
    }
}
