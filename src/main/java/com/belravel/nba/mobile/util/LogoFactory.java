/*
 * Two static maps are filled by loadTeamColors from string-array resources and then only read.
 * Lookups made before loading find nothing, so colours come back grey and tri-codes null. Logo
 * URLs need no loading: they are built from the server base, the trimmed tri-code and the
 * background type's lower-case name.
 */
package com.belravel.nba.mobile.util;

import android.content.res.Resources;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Team logos and colours by tri-code: a logo is the app server's /Logos/TRICODE_light.png (or _dark,
 * for a dark background); a team's primary colour comes from the team_primary_colors setting
 * ("TRI #RRGGBB" entries), grey for a team it does not list.
 */
public class LogoFactory
{
    public enum BackgroundType { LIGHT, DARK }

    private static final Map<String, Integer> PRIMARY_COLORS = new HashMap<>();
    private static final Map<String, String> APP_TRICODES = new HashMap<>();

    /** The tri-code of an app's team (by its app id, from the app_team_tricodes setting); null for an app it does not list. */
    public static String getTeamTricode(String appId)
    {
        return APP_TRICODES.get(appId);
    }

    /** A dark colour is a dark background. */
    public static BackgroundType backgroundTypeForColor(int color)
    {
        // Luminance runs from 0 for black to 1 for white; below 0.5 counts as dark, so pure red,
        // about 0.21, gets the dark logo.
        return ColorUtils.calculateLuminance(color) < 0.5 ? BackgroundType.DARK : BackgroundType.LIGHT;
    }

    /** Null without a tri-code. */
    public static String logoUrl(String triCode, BackgroundType type)
    {
        if (triCode == null || triCode.trim().isEmpty())
            return null;
        // " XYZ " on a dark background gives the base plus "/Logos/XYZ_dark.png"; Locale.US keeps
        // "LIGHT" from lower-casing to a dotless i under a Turkish locale.
        return Config.getBaseUrl() + "/Logos/" + triCode.trim() + "_" + type.name().toLowerCase(Locale.US) + ".png";
    }

    public static int primaryColorIntForTriCode(String triCode)
    {
        // The input is trimmed, but it must then match the stored tri-code exactly, case included.
        Integer color = triCode == null ? null : PRIMARY_COLORS.get(triCode.trim());
        return color == null ? Color.GRAY : color;
    }

    /** Reads the team colours and the apps' teams settings (the app's configuration does, at start). */
    public static void loadTeamColors(Resources res)
    {
        for (String entry : res.getStringArray(R.array.team_primary_colors))
        {
            // Entries are trimmed, then split on single spaces, so one with a double space or any
            // other count of parts is skipped; a colour string that parseColor cannot read throws
            // and stops the loading.
            String[] parts = entry.trim().split(" ");
            if (parts.length == 2)
                PRIMARY_COLORS.put(parts[0], Color.parseColor(parts[1]));
        }
        for (String entry : res.getStringArray(R.array.app_team_tricodes))
        {
            String[] parts = entry.trim().split(" ");
            // A later duplicate overwrites an earlier one, and calling this again adds to both
            // maps instead of replacing them.
            if (parts.length == 2)
                APP_TRICODES.put(parts[0], parts[1]);
        }
    }
}
