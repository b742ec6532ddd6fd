/*
 * Holds one region's ready-made text lines and made fraction in final fields, which are set once
 * by the constructor.
 */
package com.belravel.nba.mobile.gamestats.shottracker.data;

/** A shooting line worked out for a region: "made/attempted", the percentage text and the fraction made. */
public class ShotRegion
{
    public final String line1, line2;
    public final float pct;

    public ShotRegion(String line1, String line2, float pct)
    {
        this.line1 = line1;
        this.line2 = line2;
        this.pct = pct;
    }
}
