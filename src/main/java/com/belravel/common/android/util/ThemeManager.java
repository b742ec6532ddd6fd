/*
 * Checks the URL id against the configured dark-themed list with equals; a null id is never dark.
 */
package com.belravel.common.android.util;

import com.belravel.common.android.util.config.BaseConfig;

import java.util.Arrays;

/** Which of the app's URL ids (apps with several themes) use the dark theme. */
public class ThemeManager
{
    public static boolean darkThemed(String urlId)
    {
        return urlId != null && Arrays.asList(BaseConfig.DARK_THEMED_URL_IDS).contains(urlId);
    }
}
