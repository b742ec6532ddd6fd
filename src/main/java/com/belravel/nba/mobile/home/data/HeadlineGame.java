package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/** A game of the headline strip, {@code <Game Id Default/>}. */
public class HeadlineGame implements Headline
{
    private final boolean isDefault;

    public HeadlineGame(Node node)
    {
        isDefault = node.getBooleanAttributeWithName("Default");
    }

    @Override
    public boolean isDefault()
    {
        return isDefault;
    }
}
