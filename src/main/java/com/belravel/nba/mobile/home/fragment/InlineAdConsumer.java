/*
 * Receives each batch of inline ads from an InlineAdsProvider through setAdData.
 */
package com.belravel.nba.mobile.home.fragment;

import com.belravel.common.android.ads.AdsData;

/** A list that mixes in the inline ads its provider hands it. */
public interface InlineAdConsumer
{
    void setAdData(AdsData.InlineAds data);
}
