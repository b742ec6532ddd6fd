/*
 * Parses the radio feed node into Stream objects in feed order and keeps InHomeMarket as the raw
 * attribute string. The helpers filter the list again on every call instead of caching, so they
 * reflect later additions or removals.
 */
package com.belravel.common.android.radio;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The radio feed: its Stream children, and whether the user is in the home market
 * (InHomeMarket: "I" in, "O" out, "U" or "" unknown).
 */
public class RadioData extends ArrayList<Stream>
{
    private final String inHomeMarket;

    public RadioData(Node node)
    {
        inHomeMarket = node.getAttributeWithName("InHomeMarket");
        for (Node stream : node.getChildrenWithName("Stream"))
            add(new Stream(stream));
    }

    public String getInHomeMarket()
    {
        return inHomeMarket;
    }

    public boolean hasStreamShowOnHome()
    {
        for (Stream s : this)
            if (s.show_on_home)
                return true;
        return false;
    }

    /**
     * Builds a new list on each call and keeps feed order. The count and first-stream helpers each
     * rebuild it.
     */
    public ArrayList<Stream> getEnabledStreams()
    {
        ArrayList<Stream> enabled = new ArrayList<>();
        for (Stream s : this)
            if (s.is_enabled)
                enabled.add(s);
        return enabled;
    }

    public int getEnabledStreamCount()
    {
        return getEnabledStreams().size();
    }

    public Stream getFirstEnabledStream()
    {
        ArrayList<Stream> enabled = getEnabledStreams();
        // Null when no stream is enabled, which includes an empty feed.
        return enabled.isEmpty() ? null : enabled.get(0);
    }
}
