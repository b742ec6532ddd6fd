/*
 * The constructor reads every Tag child in document order into a Tag and adds it, so the list
 * keeps feed order; other children are ignored.
 */
package com.belravel.nba.mobile.c2dm;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The push notification tags the user may follow, from the push tags feed:
 * {@code <Tags><Tag Id Description EnabledByDefault Hidden/>...</Tags>}; enabled is the user's choice.
 */
public class NotificationTags extends ArrayList<NotificationTags.Tag> {

    public static class Tag {
        public String tag_id;
        public String description;
        public boolean enabled;
        public boolean enabled_by_default;
        public boolean hidden;
    }

    public NotificationTags(Node node) {
        for (Node child : node.getChildrenWithName("Tag")) {
            Tag tag = new Tag();
            tag.tag_id = child.getAttributeWithName("Id");
            tag.description = child.getAttributeWithName("Description");
            tag.enabled_by_default = child.getBooleanAttributeWithName("EnabledByDefault");
            tag.hidden = child.getBooleanAttributeWithName("Hidden");
            // enabled starts as the default, and BetterC2DMManager overwrites it from the followed
            // set once the feed has loaded.
            tag.enabled = tag.enabled_by_default;
            add(tag);
        }
    }
}
