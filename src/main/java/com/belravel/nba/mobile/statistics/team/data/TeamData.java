package com.belravel.nba.mobile.statistics.team.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A team's stats feed, {@code <TeamStats Id LeaderHeading><Leaders><Player Id Name StatLine ImageUrl/>...</Leaders>
 * <Categories><Category Name/>...</Categories></TeamStats>}: its stat leaders and its leader categories.
 */
public class TeamData
{
    public static class TeamLeader
    {
        public String id, name, statLineText, imageUrl;

        TeamLeader(Node node)
        {
            id = node.getAttributeWithName("Id");
            name = node.getAttributeWithName("Name");
            statLineText = node.getAttributeWithName("StatLine");
            imageUrl = node.getAttributeWithName("ImageUrl");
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

    public TeamData(Node node)
    {
        id = node.getAttributeWithName("Id");
        leaderHeading = node.getAttributeWithName("LeaderHeading");
        if (leaderHeading == null)
            leaderHeading = "";
        for (Node player : node.getChildWithName("Leaders").getChildrenWithName("Player"))
            teamLeaders.add(new TeamLeader(player));
        for (Node category : node.getChildWithName("Categories").getChildrenWithName("Category"))
            categories.add(new Category(category));
    }
}
