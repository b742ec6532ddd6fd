/*
 * Builds one stream from its node, or a bare always-on audio stream from a URL and id. Enum
 * attributes are matched after upper-casing. A missing or unknown value falls back to ALWAYS,
 * SERVER or AUDIO, so a new value in the feed does not throw.
 */
package com.belravel.common.android.radio;

import com.belravel.common.android.xml.Node;

/**
 * One radio stream of the radio feed: a Stream node with the attributes Id, Label, Url,
 * IsEnabled, IsFenced, FenceType (SERVER or LOCAL), Type (ALWAYS, GAME, EVENT), StreamType
 * (AUDIO, or YCURL for a stream opened as an in-app link) and ShowOnHome.
 */
public class Stream
{
    public enum Type { ALWAYS, GAME, EVENT }

    public enum FenceType { SERVER, LOCAL }

    public enum StreamType { AUDIO, YCURL }

    public String id, label, url;
    public boolean is_enabled, is_fenced, show_on_home;
    public Type type;
    public FenceType fence_type;
    public StreamType streamType;

    /** A stream known only by its URL and id (an always-on audio stream). */
    public Stream(String url, String id)
    {
        this.url = url;
        this.id = id;
        type = Type.ALWAYS;
        fence_type = FenceType.SERVER;
        streamType = StreamType.AUDIO;
    }

    public Stream(Node node)
    {
        id = node.getAttributeWithName("Id");
        label = node.getAttributeWithName("Label");
        url = node.getAttributeWithName("Url");
        is_enabled = node.getBooleanAttributeWithName("IsEnabled");
        is_fenced = node.getBooleanAttributeWithName("IsFenced");
        show_on_home = node.getBooleanAttributeWithName("ShowOnHome");
        type = valueOf(Type.class, node.getAttributeWithName("Type"), Type.ALWAYS);
        fence_type = valueOf(FenceType.class, node.getAttributeWithName("FenceType"), FenceType.SERVER);
        streamType = valueOf(StreamType.class, node.getAttributeWithName("StreamType"), StreamType.AUDIO);
    }

    private static <E extends Enum<E>> E valueOf(Class<E> type, String name, E fallback)
    {
        try
        {
            // Upper-cases before the lookup, so "game" becomes GAME, while a name with no
            // constant, such as "radio", gives the fallback.
            return name == null ? fallback : Enum.valueOf(type, name.toUpperCase());
        }
        catch (IllegalArgumentException e)
        {
            return fallback;
        }
    }
}
