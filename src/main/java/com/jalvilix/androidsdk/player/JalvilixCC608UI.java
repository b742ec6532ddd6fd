/*
 * Shows closed captions as a fixed grid of 15 text rows and fans each styling call out to every
 * row. The constructors inflate the grid once and fill two parallel arrays, the row containers and
 * their text views, and every later method assumes both are fully populated. Container-level calls
 * such as setBackgroundColor go to the row layouts, text-level calls go to the EnhancedTextView
 * rows, and setTextSize maps a number to one of three platform text appearances.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.EnhancedTextView;

public class JalvilixCC608UI extends LinearLayout {

    private static final String TAG = JalvilixCC608UI.class.getSimpleName();

    /**
     * Index i here and in rowLayouts refers to the same caption row; inflateLayout fills both
     * arrays together.
     */
    private EnhancedTextView[] rows = new EnhancedTextView[15];
    private RelativeLayout[] rowLayouts = new RelativeLayout[15];

    private LinearLayout layout;

    /**
     * Kept for setTextAppearance, which needs a Context for each row.
     */
    private Context context;

    public JalvilixCC608UI(Context context) {
        super(context);
        inflateLayout(context);
    }

    public JalvilixCC608UI(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public JalvilixCC608UI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = (LinearLayout) inflater.inflate(R.layout.closed_caption_608, null);

        // The inflated layout must hold at least 15 RelativeLayout children, each with an
        // EnhancedTextView as its first child; otherwise a cast or child lookup here throws.
        for (int i = 0; i < 15; i++) {
            rowLayouts[i] = (RelativeLayout) layout.getChildAt(i);
            rows[i] = (EnhancedTextView) rowLayouts[i].getChildAt(0);
        }
        // Only from here on is the inflated grid part of this view's hierarchy.
        addView(layout);
    }

    public void addOuterShadow(int shadowSize, int radius, int dx, int dy) {
        for (int i = 0; i < 15; i++) {
            rows[i].addOuterShadow(shadowSize, radius, dx, dy);
        }
    }

    public void clearOuterShadows() {
        for (int i = 0; i < 15; i++) {
            rows[i].clearOuterShadows();
        }
    }

    /**
     * Returns the internal array itself, so changing its entries changes the rows this view
     * styles.
     */
    public RelativeLayout[] getLayouts() {
        return rowLayouts;
    }

    public LinearLayout getParentLayout() {
        return layout;
    }

    public TextView[] getRows() {
        return rows;
    }

    /**
     * Does not call the superclass, so this view's own background is left unchanged; the color
     * goes to each row container instead.
     */
    @Override
    public void setBackgroundColor(int color) {
        for (int i = 0; i < 15; i++) {
            rowLayouts[i].setBackgroundColor(color);
        }
    }

    /**
     * Colors each text view behind its glyphs, whereas setBackgroundColor colors the whole row
     * container.
     */
    public void setHighlightColor(int color) {
        for (int i = 0; i < 15; i++) {
            rows[i].setBackgroundColor(color);
        }
    }

    public void setStroke(int width, int color) {
        for (int i = 0; i < 15; i++) {
            rows[i].setStroke(width, color);
        }
    }

    public void setStroke(int width, int color, Paint.Join linejoin, int miterLimit) {
        for (int i = 0; i < 15; i++) {
            rows[i].setStroke(width, color, linejoin, miterLimit);
        }
    }

    public void setTextAppearance(int resId) {
        for (int i = 0; i < 15; i++) {
            rows[i].setTextAppearance(context, resId);
        }
    }

    public void setTextColor(int color) {
        for (int i = 0; i < 15; i++) {
            rows[i].setTextColor(color);
        }
    }

    /**
     * Picks one of three fixed platform appearances, not an exact size: 30 gives Large, 20 gives
     * Medium (the band is 18 to 23), and 10 or anything below 18 gives Small.
     */
    public void setTextSize(int textSize) {
        if (textSize >= 24) {
            setTextAppearance(android.R.style.TextAppearance_Large);
        } else if (textSize >= 18) {
            setTextAppearance(android.R.style.TextAppearance_Medium);
        } else {
            setTextAppearance(android.R.style.TextAppearance_Small);
        }
    }

    public void setTypeface(Typeface face) {
        for (int i = 0; i < 15; i++) {
            rows[i].setTypeface(face);
        }
    }

}
