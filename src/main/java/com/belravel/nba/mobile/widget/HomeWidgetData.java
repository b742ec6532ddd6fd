/*
 * The constructor takes the parsed node and keeps nothing from it.
 */
package com.belravel.nba.mobile.widget;

import com.belravel.common.android.xml.Node;

/** The home feed's widget section (nothing reads its fields yet). */
public class HomeWidgetData
{
    public HomeWidgetData(Node node)
    {
    }
}
