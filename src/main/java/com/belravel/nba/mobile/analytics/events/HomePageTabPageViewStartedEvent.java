/*
 * Both values are final and set once by the constructor, so a receiver gets the tab and its key
 * together from one posted object.
 */
package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.home.data.FilterBarTab;

/** Bus event for analytics: a home screen tab's page view started (the fragment's page view key). */
public class HomePageTabPageViewStartedEvent {
    public final FilterBarTab tab;
    public final String pageViewKey;

    public HomePageTabPageViewStartedEvent(FilterBarTab tab, String pageViewKey) {
        this.tab = tab;
        this.pageViewKey = pageViewKey;
    }
}
