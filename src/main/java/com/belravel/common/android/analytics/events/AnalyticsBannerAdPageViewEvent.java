/*
 * Immutable bus payload for one banner ad shown. All four values are fixed at construction.
 */
package com.belravel.common.android.analytics.events;

/** An ad was shown: its id, where a tap leads, its image and its analytics name. */
public class AnalyticsBannerAdPageViewEvent
{
    public final String id;
    public final String clickUrl;
    public final String imageUrl;
    public final String analyticsName;

    /**
     * Any value may be null, since nothing is checked.
     */
    public AnalyticsBannerAdPageViewEvent(String id, String clickUrl, String imageUrl, String analyticsName)
    {
        this.id = id;
        this.clickUrl = clickUrl;
        this.imageUrl = imageUrl;
        this.analyticsName = analyticsName;
    }
}
