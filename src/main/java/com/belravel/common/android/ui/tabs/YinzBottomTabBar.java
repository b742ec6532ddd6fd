/*
 * Rebuilds the horizontal bar on each setTabs call. A tap on an entry tab goes to the activity
 * when it implements NavigationMenuListener, and the More tab goes to the listener given to
 * setOnMoreButtonClickedListener.
 */
package com.belravel.common.android.ui.tabs;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.ui.menu.NavigationMenu;
import com.belravel.common.android.ui.menu.NavigationSideMenuEntry;

import java.util.List;

/**
 * The bottom tab bar: one tab per menu entry it is given, opening the entry through the screen
 * (its menu listener), and a "More" tab when entries are left over.
 */
public class YinzBottomTabBar extends LinearLayout
{
    public interface BottomTabListener
    {
        void moreTabClicked();
    }

    /** Set when the menu changed, so the tabs are set again. */
    public boolean needsRefresh;
    /**
     * Read at tap time, so it may be set before or after setTabs.
     */
    private BottomTabListener moreListener;

    public YinzBottomTabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnMoreButtonClickedListener(BottomTabListener listener)
    {
        moreListener = listener;
    }

    public void setTabs(final Activity activity, List<NavigationSideMenuEntry> tabs, boolean needsExtraElement)
    {
        // Old tabs are cleared, so each call lays out exactly the tabs it is given.
        removeAllViews();
        for (final NavigationSideMenuEntry entry : tabs)
        {
            // A null entry gets no tab.
            if (entry == null)
                continue;
            // Width 0 with weight 1 splits the bar evenly: four entry tabs plus More each get a
            // fifth of the width.
            addView(tab(entry.title), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            // The tab just added is the last child.
            getChildAt(getChildCount() - 1).setOnClickListener(v -> {
                // Checked at tap time; if the activity is not a menu listener, the tab does
                // nothing.
                if (activity instanceof NavigationMenu.NavigationMenuListener)
                    ((NavigationMenu.NavigationMenuListener) activity).navigationItemClicked(entry);
            });
        }
        if (needsExtraElement)
        {
            addView(tab("More"), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            getChildAt(getChildCount() - 1).setOnClickListener(v -> {
                if (moreListener != null)
                    moreListener.moreTabClicked();
            });
        }
        needsRefresh = false;
    }

    private TextView tab(String title)
    {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        return tab;
    }
}
