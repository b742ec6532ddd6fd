/*
 * Adds the side menu's fields to a parsed menu entry and answers the platform and device filters
 * used to decide where it shows.
 */
package com.belravel.common.android.ui.menu;

import com.belravel.common.android.xml.Node;

/**
 * An entry of the side menu: besides the menu entry, its URL group (GroupId), icon (IconUrl),
 * name (Title), the platforms (Platforms, e.g. "Android,iOS") and devices (Devices, "Mobile",
 * "Tablet") it is shown on (all when not given), and the icon tint in the 3-D menu (Tint3d).
 */
public class NavigationSideMenuEntry extends NavigationMenuEntry
{
    public String group_id, icon_uri, name;
    private final String platforms, devices, tint3d;

    public NavigationSideMenuEntry(Node node)
    {
        super(node);
        group_id = node.getAttributeWithName("GroupId");
        icon_uri = node.getAttributeWithName("IconUrl");
        // Copies the title read by the superclass; after that the two fields are separate.
        name = title;
        platforms = node.getAttributeWithName("Platforms");
        devices = node.getAttributeWithName("Devices");
        tint3d = node.getAttributeWithName("Tint3d");
    }

    private static boolean lists(String list, String item)
    {
        // Substring test on the lowercased list, not a split on commas, and a missing or empty
        // list matches everything. For example, Devices "Tablet" makes isTabletEntry true and
        // isMobileEntry false.
        return list == null || list.isEmpty() || list.toLowerCase().contains(item);
    }

    public boolean isAndroidEntry() { return lists(platforms, "android"); }

    public boolean isMobileEntry() { return lists(devices, "mobile"); }

    public boolean isTabletEntry() { return lists(devices, "tablet"); }

    public String getTintColorWhenIn3d() { return tint3d; }
}
