/*
 * A one-method callback that passes the mode switcher header's new visibility value.
 */
package com.belravel.nba.mobile.home;

/** The home fragment's part in the home screen: it shows or hides its header with the mode switcher. */
public interface NBAHomeActivityListener
{
    void OnModeSwitcherVisibilityChanged(int visibility);
}
