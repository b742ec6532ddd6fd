/*
 * Reads one stats group's primary column index from its node and keeps the colour the caller gives
 * it.
 */
package com.belravel.common.android.util.tablet;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * One group of a StatsGroups node: the index of its primary column (attribute Primary) and the
 * colour it is shown in.
 */
public class StatsGroup implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int primary;
    public String color;

    public StatsGroup(Node node, String color)
    {
        this.color = color;
        // A missing or non-numeric Primary attribute gives 0.
        this.primary = node.getIntAttributeWithName("Primary", 0);
    }
}
