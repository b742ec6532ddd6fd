/*
 * Callbacks a screen implements. The two status updates pass no values, and setAdSource hands over
 * the YinzMenuActivity.AdSource to use.
 */
package com.belravel.common.android.loading;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * What a screen that shows feed-driven content hears from the app: venue and market status
 * changes, and the ad source its ads come from.
 */
public interface YinzNodeListener
{
    void onVenueStatusUpdate();

    void onMarketStatusUpdate();

    void setAdSource(YinzMenuActivity.AdSource adSource);
}
