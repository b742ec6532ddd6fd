/*
 * The one field is final and set by the constructor, so the reference cannot change after posting;
 * receivers must check it for null.
 */
package com.belravel.nba.mobile.analytics.events;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;

/** Bus event for analytics: a game's detail screen was left; data is null when it never loaded. */
public class AnalyticsEventGameDetail {
    public final BoxScoreData data;

    public AnalyticsEventGameDetail(BoxScoreData data) {
        this.data = data;
    }
}
