/*
 * Reads one menu entry from its node into public fields. The app-launch fields are read for every
 * entry, whatever its type. Type is matched ignoring case, and a missing or unknown type becomes
 * LINK, so any entry still opens as a link.
 */
package com.belravel.common.android.ui.menu;

import com.belravel.common.android.xml.Node;

/**
 * One entry of the menu feed: an Entry node with Id, Title, Url, Type and, for an entry that
 * launches another app, AppLaunchMessage, AppLaunchAppName, AppLaunchDownloadButtonText,
 * AppLaunchCancelButtonText, AppLaunchPackageName and AppLaunchTest.
 */
public class NavigationMenuEntry
{
    public enum EntryType
    {
        LINK, RADIO, VENUE_HOME, APP_DL_LAUNCH;

        /**
         * Package-private. It compares each constant's name ignoring case, so "radio" gives RADIO,
         * while null or "video" matches nothing and gives LINK.
         */
        static EntryType fromString(String type)
        {
            for (EntryType t : values())
                if (t.name().equalsIgnoreCase(type))
                    return t;
            return LINK;
        }
    }

    public String id, url, title;
    public EntryType type;
    public String app_launch_message, app_launch_app_name, app_launch_download_button_text,
            app_launch_cancel_button_text, app_launch_package_name;
    public boolean app_launch_test;

    /**
     * Each field takes its attribute exactly as the node returns it; nothing here checks that a
     * field fits the entry's type.
     */
    public NavigationMenuEntry(Node node)
    {
        id = node.getAttributeWithName("Id");
        title = node.getAttributeWithName("Title");
        url = node.getAttributeWithName("Url");
        type = EntryType.fromString(node.getAttributeWithName("Type"));
        app_launch_message = node.getAttributeWithName("AppLaunchMessage");
        app_launch_app_name = node.getAttributeWithName("AppLaunchAppName");
        app_launch_download_button_text = node.getAttributeWithName("AppLaunchDownloadButtonText");
        app_launch_cancel_button_text = node.getAttributeWithName("AppLaunchCancelButtonText");
        app_launch_package_name = node.getAttributeWithName("AppLaunchPackageName");
        app_launch_test = node.getBooleanAttributeWithName("AppLaunchTest");
    }
}
