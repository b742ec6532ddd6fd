/*
 * Immutable bus payload carrying the market mode found for the user.
 */
package com.belravel.common.android.analytics.events;

import com.belravel.common.android.util.config.BaseConfig;

/** The user's market status has been found. */
public class AnalyticsInMarketStatus
{
    public final BaseConfig.MarketMode market;

    public AnalyticsInMarketStatus(BaseConfig.MarketMode market)
    {
        this.market = market;
    }
}
