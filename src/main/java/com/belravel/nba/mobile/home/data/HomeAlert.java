package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/** An alert of the home feed (nothing reads its fields yet). */
public class HomeAlert
{
    public HomeAlert(Node node)
    {
    }
}
