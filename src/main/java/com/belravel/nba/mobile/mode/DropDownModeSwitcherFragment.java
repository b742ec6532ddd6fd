/*
 * Adds only a factory, and all switching comes from ModeSwitcherFragment. Each newInstance call
 * returns a new fragment with no arguments.
 */
package com.belravel.nba.mobile.mode;

import com.belravel.common.android.fragment.ModeSwitcherFragment;

/** The home screen's mode switcher, dropped down under the title bar: the modes' logos, a tap switches. */
public class DropDownModeSwitcherFragment extends ModeSwitcherFragment
{
    public static DropDownModeSwitcherFragment newInstance()
    {
        return new DropDownModeSwitcherFragment();
    }
}
