/*
 * Reads the version check's two update flags from the node's attributes and its message text from
 * the Message child.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

/** The version check's answer, {@code <Version UpdateAvailable UpdateRequired><Message/></Version>}. */
public class VersionData
{
    public final boolean updateAvailable, updateRequired;
    public final String message;

    public VersionData(Node node)
    {
        updateAvailable = node.getBooleanAttributeWithName("UpdateAvailable");
        updateRequired = node.getBooleanAttributeWithName("UpdateRequired");
        message = node.getTextForChild("Message");
    }
}
