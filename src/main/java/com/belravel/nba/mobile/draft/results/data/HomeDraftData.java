package com.belravel.nba.mobile.draft.results.data;

import com.belravel.common.android.xml.Node;

/** The home feed's draft section (nothing reads its fields yet). */
public class HomeDraftData
{
    public HomeDraftData(Node node)
    {
    }
}
