/*
 * The getter returns the public mutable field, so any assignment to NAVIGATION_ROOT_ID changes
 * what every later caller gets.
 */
package com.belravel.common.android.ui.menu.side;

/**
 * The side menu's settings: the id of the entry that leads back to the root (home) screen.
 */
public class SideNavigationMenu
{
    public static String NAVIGATION_ROOT_ID = "HOME";

    public static String getNavigationRootId()
    {
        return NAVIGATION_ROOT_ID;
    }
}
