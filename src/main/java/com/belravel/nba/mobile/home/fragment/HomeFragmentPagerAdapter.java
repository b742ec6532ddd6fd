/*
 * Gives a view pager one page fragment per filter bar tab, chosen by the tab's list type, and uses
 * each tab's title as the page title. Pages are state-saving fragments, so a page that leaves the
 * pager is destroyed and its state kept.
 */
package com.belravel.nba.mobile.home.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belravel.nba.mobile.home.data.FilterBarTab;
import com.belravel.nba.mobile.home.data.HomeData;

import java.util.ArrayList;

/**
 * The pages of a waistband's tabs: an events tab lists its path's events as cards, any other tab is
 * the card list of its path, named by the tab's action link.
 */
public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter
{
    private final ArrayList<FilterBarTab> tabs;

    public HomeFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<FilterBarTab> tabs)
    {
        // Only the page on screen is resumed; the others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is held by reference, not copied.
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position)
    {
        FilterBarTab tab = tabs.get(position);
        if (tab.list_type == HomeData.ListType.EVENTS)
            return EventCardsListFragment.newInstance(tab.path);
        // The tab's action link supplies the request parameters; no analytics names are given.
        return CardListFragment.newInstance(tab.path, tab.getAction(), null, null);
    }

    @Override
    public int getCount()
    {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return tabs.get(position).title;
    }
}
