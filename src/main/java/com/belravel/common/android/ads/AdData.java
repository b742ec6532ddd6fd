/*
 * Names the ad kinds the feed's "type" string may hold, with a tolerant lookup.
 */
package com.belravel.common.android.ads;

/**
 * Kinds of ad the ads feed names in an ad's "type".
 */
public class AdData
{
    public enum Type
    {
        DOUBLECLICK, WEB_ADVIEW, WEBPAGE, VIDEO, AUDIO, YOUTUBE, UNKNOWN;

        /** The type a feed's type string names (case ignored); UNKNOWN for none. */
        public static Type fromString(String type)
        {
            // A null or unmatched string gives UNKNOWN. For example, "web_adview" matches
            // WEB_ADVIEW because case is ignored.
            if (type != null)
                for (Type t : values())
                    if (t.name().equalsIgnoreCase(type))
                        return t;
            return UNKNOWN;
        }
    }
}
