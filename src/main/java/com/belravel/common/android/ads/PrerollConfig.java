/*
 * Pre-roll settings parsed by Gson from the ads feed, with field names matching the JSON keys.
 */
package com.belravel.common.android.ads;

/**
 * The video pre-roll settings the ads feed carries (its "config.preroll" block), handed to the
 * screen's PrerollConfigListener.
 */
public class PrerollConfig
{
    /** The ad unit and size an ad request names. */
    public String ad_unit_id, size;
    /** How many plays apart a pre-roll plays, by ad channel; default_interval for other channels (0: never). */
    public java.util.Map<String, Integer> channel_interval;
    /**
     * Applies to every channel missing from channel_interval.
     */
    public int default_interval;
    /** Whether the play count is kept across launches; the first pre-roll then plays after initial_grace_period plays. */
    public boolean persist_counter;
    /**
     * Counted in plays.
     */
    public int initial_grace_period;
}
