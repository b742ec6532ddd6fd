/*
 * Turns all-caps team names into initial caps for display.
 */
package com.belravel.nba.mobile.gamestats.shottracker;

import java.util.Locale;

/** What the shot chart reads of the shot tracker: team names as shown. */
public class ShotTrackerActivity
{
    /** "NEW YORK GIANTS" as "New York Giants". */
    public static String upperCaseToInitialCase(String text)
    {
        StringBuilder result = new StringBuilder();
        // Lowercasing with Locale.US keeps the result the same on devices whose default locale is
        // different.
        for (String word : text.toLowerCase(Locale.US).split(" "))
        {
            if (result.length() > 0)
                result.append(' ');
            // Empty words come from repeated or leading spaces. A repeated space keeps its
            // separator, so "A  B" keeps both spaces. A leading space is dropped because result is
            // still empty at that point.
            if (!word.isEmpty())
                result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }
}
