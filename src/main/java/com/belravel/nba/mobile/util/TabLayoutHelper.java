package com.belravel.nba.mobile.util;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Keeps a tab bar's mode to its tabs: with auto adjust on, the tabs fill the bar (fixed) while they fit
 * and scroll when they would not.
 */
public class TabLayoutHelper
{
    private final TabLayout tabLayout;

    public TabLayoutHelper(TabLayout tabLayout, ViewPager viewPager)
    {
        this.tabLayout = tabLayout;
    }

    public void setAutoAdjustTabModeEnabled(boolean enabled)
    {
        if (enabled)
            tabLayout.post(this::adjustTabMode);
    }

    private void adjustTabMode()
    {
        int tabsWidth = 0;
        for (int i = 0; i < tabLayout.getTabCount(); i++)
            tabsWidth += tabLayout.getTabAt(i).view.getMeasuredWidth();
        tabLayout.setTabMode(tabsWidth > tabLayout.getWidth() ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
    }
}
