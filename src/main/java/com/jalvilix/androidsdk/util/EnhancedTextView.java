/*
 * Draws a TextView's text several times per frame: once per stored shadow, once as an outline,
 * then a normal fill on top. The add and set methods only store settings and invalidate, and
 * onDraw applies them in that fixed order.
 */
package com.jalvilix.androidsdk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/** A TextView that draws outer shadows and an outline stroke behind its text (caption edges); the outline is drawn in the text colour. */
public class EnhancedTextView extends TextView {
    /**
     * Each entry is radius, dx, dy and colour, with the colour stored as a float and cast back
     * when drawn.
     */
    private final ArrayList<float[]> shadows = new ArrayList<>();
    private float strokeWidth;
    private Paint.Join strokeJoin = Paint.Join.MITER;
    private float strokeMiter = 10f;

    public EnhancedTextView(Context context) {
        super(context);
    }

    public EnhancedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        shadows.add(new float[]{radius, dx, dy, color});
        invalidate();
    }

    public void clearOuterShadows() {
        shadows.clear();
        invalidate();
    }

    public void setStroke(float width, int color) {
        setStroke(width, color, Paint.Join.MITER, 10f);
    }

    public void setStroke(float width, int color, Paint.Join join, float miter) {
        strokeWidth = width;
        strokeJoin = join;
        strokeMiter = miter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (float[] s : shadows) {
            setShadowLayer(s[0], s[1], s[2], (int) s[3]);
            super.onDraw(canvas);
        }
        // Clears the shadow so the outline and final fill don't repeat the last shadow.
        setShadowLayer(0, 0, 0, 0);
        if (strokeWidth > 0) {
            Paint paint = getPaint();
            // The paint is the view's own, so the stroke pass uses the current text colour and the
            // style must be reset to FILL afterwards.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
        }
        // Drawn last so the fill covers the inner half of the stroke and only the outline beyond
        // the glyphs shows.
        super.onDraw(canvas);
    }
}
