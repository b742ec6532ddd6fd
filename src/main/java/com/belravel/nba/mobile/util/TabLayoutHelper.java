/*
 * Picks fixed or scrollable tab mode by comparing the sum of the tabs' natural widths with the
 * bar's width, checked once after layout; the pager passed in is not kept.
 */
package com.belravel.nba.mobile.util;

import android.view.View;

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
        // Posting makes the check run after the bar is laid out, since before that its width is 0
        // and any tabs would count as too wide; passing false changes nothing.
        if (enabled)
            tabLayout.post(this::adjustTabMode);
    }

    private void adjustTabMode()
    {
        int tabsWidth = 0;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            TabLayout.TabView tabView = tabLayout.getTabAt(i).view;
            tabView.measure(unspecified, unspecified);
            tabsWidth += tabView.getMeasuredWidth();
        }
        // Example: tabs of 120, 130 and 140 px sum to 390, so a 360 px bar scrolls, a 400 px bar
        // stays fixed, and an equal sum stays fixed.
        tabLayout.setTabMode(tabsWidth > tabLayout.getWidth() ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
    }
}
