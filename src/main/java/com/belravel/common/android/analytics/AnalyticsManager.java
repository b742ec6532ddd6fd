package com.belravel.common.android.analytics;

/**
 * The app's analytics state: the team (mode) id that every reported event carries.
 */
public class AnalyticsManager
{
    private static String teamId;

    public static void setTeamId(String id)
    {
        teamId = id;
    }
}
