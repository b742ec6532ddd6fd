/*
 * Reads a team's games and attaches the list's single team to each one.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.schedule.data.Team;

import java.util.ArrayList;

/** The team's last games, {@code <ScheduleList><Team Id TriCode/><Game .../>...</ScheduleList>}, most recent first. */
public class ScheduleGameList
{
    public ArrayList<ScheduleGame> lastNGames = new ArrayList<>();

    public ScheduleGameList(Node node)
    {
        for (Node gameNode : node.getChildrenWithName("Game"))
        {
            ScheduleGame game = new ScheduleGame(gameNode);
            // The Team node is parsed again for each game, so every game gets its own Team object
            // rather than a shared one.
            game.team = new Team(node.getChildWithName("Team"));
            lastNGames.add(game);
        }
    }
}
