/*
 * One shared, mutable static period. DEFAULT_PERIOD is 60000 ms, one minute, and the screens read
 * AUTOUPDATE_PERIOD when they resume.
 */
package com.belravel.common.android.loading.autoupdate;

/** How often screens that update themselves reload their feed (ms); 0 or less turns it off. */
public class AutoupdateManager
{
    public static final long DEFAULT_PERIOD = 60 * 1000L;
    public static long AUTOUPDATE_PERIOD = DEFAULT_PERIOD;
}
