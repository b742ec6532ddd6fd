/*
 * Holds one filter-bar tab, built either from a list type alone or from a feed List node, whose
 * text gives the list type and whose attributes fill in the rest. The action is set separately
 * after construction.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;

/**
 * A tab of the home screen's filter bar: its list type (the tab's id), title and the paths of its
 * lists; from the home feed's {@code <List Title Path League MediaPath CardPath Default>TYPE</List>}.
 */
public class FilterBarTab
{
    public String id, title, path, league, mediaPath, card_path, accessibilityText;
    public boolean isDefault;
    public HomeData.ListType list_type;
    private YCUrl action;

    public FilterBarTab(HomeData.ListType listType)
    {
        list_type = listType;
        // The id always derives from the list type, so two tabs of the same type share an id.
        id = HomeData.ListType.getId(listType);
    }

    public FilterBarTab(Node listNode)
    {
        // The node's text picks the list type through fromString, and that type then gives the id.
        this(HomeData.ListType.fromString(listNode.text));
        title = listNode.getAttributeWithName("Title");
        path = listNode.getAttributeWithName("Path");
        league = listNode.getAttributeWithName("League");
        mediaPath = listNode.getAttributeWithName("MediaPath");
        card_path = listNode.getAttributeWithName("CardPath");
        isDefault = listNode.getBooleanAttributeWithName("Default");
    }

    public YCUrl getAction()
    {
        return action;
    }

    public void setAction(YCUrl action)
    {
        this.action = action;
    }
}
