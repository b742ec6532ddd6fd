/*
 * Checks that Config and BaseConfig give the app-kind switches, league, feature flags, app id,
 * server URLs and primary colour held in the app's settings. The single test reads static
 * accessors only, so it needs no screen or network.
 */
package com.belravel.nba.mobile.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.belravel.common.android.util.config.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Config, as the Application loads it, answers the app-kind switches and server URLs from the app's settings (values/common.xml). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest
{
    @Test
    public void appKindAndServersComeFromTheSettings()
    {
        assertTrue(Config.isNFLApp());
        assertFalse(Config.isNBAApp() || Config.isAFLApp() || Config.isWNBAApp() || Config.isNHLApp());
        assertEquals("NFL", Config.getLeague());
        assertTrue(Config.isNFLFeature());
        assertTrue(Config.isCardsStyleApp());
        assertFalse(Config.isRootDetectionEnabled());
        assertEquals("TITANS", Config.APP_ID);

        assertEquals("http://127.0.0.1:8765/app", Config.getBaseUrl());
        assertEquals("http://127.0.0.1:8765/cards", Config.getCardsBaseUrl());
        assertEquals("http://127.0.0.1:8765/config", Config.BASE_CONFIG_URL);
        // An unknown URL id still yields the app's base URL, the same value getBaseUrl() returns,
        // so a lookup by id falls back to it rather than failing.
        assertEquals("http://127.0.0.1:8765/app", BaseConfig.getBaseUrl("no such url id"));
        assertEquals("#0C2340", BaseConfig.getPrimaryColor());
    }
}
