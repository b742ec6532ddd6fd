/*
 * The fields are package-visible so BarChart can read value directly; the setters are the way in
 * from other packages.
 */
package com.belravel.nba.mobile.barchart;

/** A bar of a bar chart: its value, its colour and a tag its owner may set. */
public class BarChartModel
{
    int value;
    int color;
    Object tag;

    public void setBarValue(int value)
    {
        this.value = value;
    }

    public void setBarColor(int color)
    {
        this.color = color;
    }

    public void setBarTag(Object tag)
    {
        this.tag = tag;
    }
}
