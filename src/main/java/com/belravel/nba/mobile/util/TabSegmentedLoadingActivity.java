/*
 * populateViews inflates the layout, finds the pager and the tab bar, and hooks page changes to
 * currentPosition and per-tab analytics. The tabs are then built at once or left for populate(),
 * which runs when the feed has loaded. Each showTabs() call asks the subclass for a fresh adapter
 * and keeps the current page across rebuilds. load() skips reloading after the first load unless
 * it is forced or refresh on resume is on.
 */
package com.belravel.nba.mobile.util;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.nfl.titans.R;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

/**
 * A loading screen whose content is a row of tabs over a pager of pages (the layout getLayoutId(),
 * with the tab_segmented_tabs TabLayout and the tab_segmented_view_pager ViewPager). The pages come
 * from getFragmentPagerAdapter(), made when the screen is made or, with createsTabsFromWebCall(),
 * once its feed has loaded; the pager opens at startingPosition and currentPosition follows it.
 * The feed is loaded again on resume only with shouldRefreshOnResume().
 */
public abstract class TabSegmentedLoadingActivity extends LoadingActivity
{
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected FragmentStatePagerAdapter adapter;
    protected int startingPosition;
    protected int currentPosition;
    /**
     * Set by the first populate() and never cleared, so it tells load() that a feed has arrived at
     * least once.
     */
    private boolean loaded;

    protected abstract FragmentStatePagerAdapter getFragmentPagerAdapter();

    /** Whether the tabs are made from the loaded feed. */
    protected boolean createsTabsFromWebCall() { return false; }

    protected int getLayoutId() { return R.layout.tab_segmented_loading_activity; }

    protected boolean shouldRefreshOnResume() { return true; }

    /** Whether the screen's one page view stands for its tabs; otherwise each tab shown gets its own. */
    protected boolean usesSimpleAnalytics() { return false; }

    /** Adobe variables of the loaded screen (nothing reports them: the Adobe service is off). */
    public HashMap<String, String> getLoadedAdobeExtraVars() { return null; }

    @Override
    protected void populateViews()
    {
        super.populateViews();
        setContentView(getLayoutId());
        viewPager = findViewById(R.id.tab_segmented_view_pager);
        tabLayout = findViewById(R.id.tab_segmented_tabs);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                currentPosition = position;
                // With simple analytics the per-tab event is skipped; a null page title is sent as
                // the text "null".
                if (!usesSimpleAnalytics())
                    registerTabChange(String.valueOf(adapter.getPageTitle(position)));
            }
        });
        if (!createsTabsFromWebCall())
            showTabs();
    }

    @Override
    protected void populate()
    {
        loaded = true;
        if (createsTabsFromWebCall())
            showTabs();
    }

    private void showTabs()
    {
        // The first build, with no adapter yet, opens at startingPosition; a rebuild after a
        // reload keeps the user's page, so tab 2 stays on tab 2 instead of jumping back to
        // startingPosition 0.
        int position = adapter == null ? startingPosition : currentPosition;
        adapter = getFragmentPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(position);
        // Read back because ViewPager clamps the position to the new adapter's pages, so 5 with
        // three pages becomes 2.
        currentPosition = viewPager.getCurrentItem();
    }

    @Override
    protected void load(boolean force)
    {
        // The first load always goes through; later loads run only when forced or when the
        // subclass keeps refresh on resume on.
        if (force || !loaded || shouldRefreshOnResume())
            super.load(force);
    }

    /** Turns the refresh button once. */
    protected void animateRefreshButton()
    {
        // Does nothing when the screen has no refresh button.
        if (refreshButton != null)
            refreshButton.animate().rotationBy(360f).setDuration(500);
    }
}
