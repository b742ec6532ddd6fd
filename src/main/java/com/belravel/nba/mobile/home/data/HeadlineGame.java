/*
 * Reads a headline game from its node: the game id and whether the strip opens on it.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/** A game of the headline strip, {@code <Game Id Default/>}. */
public class HeadlineGame implements Headline
{
    private final boolean isDefault;
    private final String gameId;

    public HeadlineGame(Node node)
    {
        isDefault = node.getBooleanAttributeWithName("Default");
        // Id stays null when the node lacks the attribute.
        gameId = node.getAttributeWithName("Id");
    }

    public String getGameId()
    {
        return gameId;
    }

    @Override
    public boolean isDefault()
    {
        return isDefault;
    }
}
