/*
 * Parses the tab style case-insensitively; anything but ICON, including null, gives TEXT.
 */
package com.belravel.nba.mobile.home.data;

/** How the home screen's filter bar shows its tabs: as text or as icons. */
public enum FilterBarTabType
{
    TEXT, ICON;

    public static FilterBarTabType fromString(String text)
    {
        return "ICON".equalsIgnoreCase(text) ? ICON : TEXT;
    }
}
