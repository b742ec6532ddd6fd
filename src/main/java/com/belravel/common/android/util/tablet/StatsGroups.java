/*
 * Builds a list of StatsGroup entries from the StatsGroup children of an XML node and records the
 * node's Heading attribute. Every entry gets the same colour. A settable index picks the current
 * entry, and the first entry supplies the primary column.
 */
package com.belravel.common.android.util.tablet;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A single StatsGroups holds the StatsGroup entries parsed from its node
 */
public class StatsGroups extends ArrayList<StatsGroup> implements Serializable
{
    private static final long serialVersionUID = 4395340283069028546L;

    public StatsGroups(Node node) 
    {
        this(node, "#FFFFFF");
    }
    
    public StatsGroups(Node node, String color) 
    {
    	// The colour is stored before the null check, so a null node still gives an empty list
    	// with this colour and a null heading.
    	this.color = color;
        if (node == null)
            return;
        
        heading = node.getAttributeWithName("Heading");
        
        for (Node groupNode : node.getChildrenWithName("StatsGroup")) 
            super.add(new StatsGroup(groupNode, color));
    }
    
    private int group;
    public String heading;
    public String color;
    
    public StatsGroup getCurrentGroup() 
    {
        // group starts at 0 and is never range-checked, so an empty list or an index past the end
        // throws IndexOutOfBoundsException.
        return super.get(group);
    }
    
    public void setCurrentGroup(int gp) 
    {
        group = gp;
    }
    
	public int getPrimaryColumn()
	{
		// An empty list gives -1 instead of failing; otherwise the result is the primary value of
		// entry 0.
		if(this.size() > 0)
		{
			StatsGroup firstRow = this.get(0);
			return firstRow.primary;
		}
		else return -1;
	}       
}
