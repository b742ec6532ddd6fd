/*
 * Holds one parsed XML element, which NodeFactory builds: its name, its attributes in document
 * order, its child elements and its trimmed text. Only an element without children has text.
 * Lookups by child name scan the children in order, and a missing child yields a fresh empty node,
 * so chained lookups never meet null. The typed getters parse the attribute or child text and fall
 * back to false or the given default when it is missing or malformed.
 */
package com.belravel.common.android.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One element of a parsed XML feed: its name, attributes, text and child elements. A child that
 * is asked for by name and is missing reads as an empty node, so lookups can be chained.
 */
public class Node implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * These fields are package-private so that NodeFactory can fill them while it parses.
     */
    String name = "";
    public String text = "";
    /**
     * LinkedHashMap keeps attributes in the order the parser reported them.
     */
    final Map<String, String> attributes = new LinkedHashMap<>();
    final ArrayList<Node> children = new ArrayList<>();

    public Node()
    {
    }

    public String getText()
    {
        return text;
    }

    /** Null when the element has no such attribute. */
    public String getAttributeWithName(String attribute)
    {
        return attributes.get(attribute);
    }

    public boolean hasAttributeWithName(String attribute)
    {
        return attributes.containsKey(attribute);
    }

    public boolean getBooleanAttributeWithName(String attribute)
    {
        // Counts as true only for "true" in any case or "1", after trimming, so " TRUE " is true
        // while "yes" or a missing attribute is false.
        return parseBoolean(attributes.get(attribute));
    }

    public int getIntAttributeWithName(String attribute, int defaultValue)
    {
        return parseInt(attributes.get(attribute), defaultValue);
    }

    /** The first child with this name, or an empty node. */
    public Node getChildWithName(String childName)
    {
        // This is a linear scan, and the first match in document order wins.
        for (Node child : children)
        {
            if (child.name.equals(childName))
                return child;
        }
        // The empty node is not attached to this element, so writing to it does not change the
        // tree.
        return new Node();
    }

    public ArrayList<Node> getChildrenWithName(String childName)
    {
        ArrayList<Node> list = new ArrayList<>();
        for (Node child : children)
        {
            if (child.name.equals(childName))
                list.add(child);
        }
        return list;
    }

    public int countChildrenWithName(String childName)
    {
        return getChildrenWithName(childName).size();
    }

    public boolean hasChildWithName(String childName)
    {
        for (Node child : children)
        {
            if (child.name.equals(childName))
                return true;
        }
        return false;
    }

    /** The text of the first child with this name; empty when there is none. */
    public String getTextForChild(String childName)
    {
        return getChildWithName(childName).text;
    }

    public boolean getBooleanChildWithName(String childName)
    {
        return parseBoolean(getTextForChild(childName));
    }

    public int getIntChildWithName(String childName, int defaultValue)
    {
        return parseInt(getTextForChild(childName), defaultValue);
    }

    public long getLongChildWithName(String childName, long defaultValue)
    {
        try
        {
            // Missing children have text "", which throws NumberFormatException and so yields the
            // default.
            return Long.parseLong(getTextForChild(childName).trim());
        } catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    private static boolean parseBoolean(String value)
    {
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    private static int parseInt(String value, int defaultValue)
    {
        try
        {
            // A missing value throws NullPointerException and bad text throws
            // NumberFormatException, and both give the default; for example, " 42 " gives 42 while
            // "4.2" gives the default.
            return Integer.parseInt(value.trim());
        } catch (NullPointerException | NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
