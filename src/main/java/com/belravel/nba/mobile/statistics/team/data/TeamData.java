/*
 * Builds the stats screen's model in one pass, filling plain public fields and lists in the
 * constructor, each list in feed order. The constructor relies on the Leaders, Categories and
 * Standings children all being present, since it reads each of them unconditionally. Apart from
 * the leader heading, every attribute keeps whatever getAttributeWithName returns.
 */
package com.belravel.nba.mobile.statistics.team.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A team's stats feed, {@code <TeamStats Id LeaderHeading><Leaders><Player Id Name StatLine ImageUrl/>...</Leaders>
 * <Categories><Category Name/>...</Categories><Standings Heading><Team Rank Name TriCode Wins Losses Ties Pct
 * GamesBack/>...</Standings></TeamStats>}: its stat leaders, its leader categories and its division's standings.
 */
public class TeamData
{
    /**
     * One row of the leaders list, its stat line given as ready-made text.
     */
    public static class TeamLeader
    {
        public String id, name, statLineText, imageUrl;

        /**
         * Only code in this package can build a leader; here it is built in TeamData's
         * constructor.
         */
        TeamLeader(Node node)
        {
            id = node.getAttributeWithName("Id");
            name = node.getAttributeWithName("Name");
            statLineText = node.getAttributeWithName("StatLine");
            imageUrl = node.getAttributeWithName("ImageUrl");
        }
    }

    /** A team's line in the standings. */
    public static class StandingsTeam
    {
        /**
         * All are kept as the feed's text, so sorting or arithmetic needs parsing first: as text,
         * "10" sorts before "2".
         */
        public String rank, name, triCode, wins, losses, ties, pct, gamesBack;

        StandingsTeam(Node node)
        {
            rank = node.getAttributeWithName("Rank");
            name = node.getAttributeWithName("Name");
            triCode = node.getAttributeWithName("TriCode");
            wins = node.getAttributeWithName("Wins");
            losses = node.getAttributeWithName("Losses");
            ties = node.getAttributeWithName("Ties");
            pct = node.getAttributeWithName("Pct");
            gamesBack = node.getAttributeWithName("GamesBack");
        }
    }

    public static class Category
    {
        public String name;

        Category(Node node)
        {
            name = node.getAttributeWithName("Name");
        }
    }

    public String id, leaderHeading;
    public ArrayList<TeamLeader> teamLeaders = new ArrayList<>();
    public ArrayList<Category> categories = new ArrayList<>();
    public String standingsHeading;
    public ArrayList<StandingsTeam> standings = new ArrayList<>();

    public TeamData(Node node)
    {
        id = node.getAttributeWithName("Id");
        leaderHeading = node.getAttributeWithName("LeaderHeading");
        // An absent LeaderHeading becomes "", so a label can take it directly.
        if (leaderHeading == null)
            leaderHeading = "";
        for (Node player : node.getChildWithName("Leaders").getChildrenWithName("Player"))
            teamLeaders.add(new TeamLeader(player));
        for (Node category : node.getChildWithName("Categories").getChildrenWithName("Category"))
            categories.add(new Category(category));
        // The heading comes from the Standings element itself, not from the root as leaderHeading
        // does.
        standingsHeading = node.getChildWithName("Standings").getAttributeWithName("Heading");
        for (Node team : node.getChildWithName("Standings").getChildrenWithName("Team"))
            standings.add(new StandingsTeam(team));
    }
}
