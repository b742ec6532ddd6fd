/*
 * Each populate call rebuilds the children from scratch. It adds one white 20sp TextView for the
 * title, then one 14sp TextView for each string the HomeDraftData yields when iterated, stacked
 * vertically.
 */
package com.belravel.nba.mobile.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.nba.mobile.draft.results.data.HomeDraftData;

/** The draft's headline page: the draft's title, then a line a pick. */
public class DraftHeadlineView extends LinearLayout
{
    public DraftHeadlineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void populate(HomeDraftData draft)
    {
        // Clearing first keeps repeated populate calls from piling new lines under old ones.
        removeAllViews();
        addLine(draft.title, 20);
        for (String pick : draft)
            addLine(pick, 14);
    }

    private void addLine(String text, float size)
    {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextSize(size);
        // An ARGB int with every channel at 0xFF, which is opaque white.
        line.setTextColor(0xFFFFFFFF);
        addView(line);
    }
}
