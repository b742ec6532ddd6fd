package com.belravel.common.android.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Unit and colour helpers for views.
 */
public class UiUtils
{
    public static int pixelsFromDips(int dips, Context context)
    {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics()));
    }

    /** Dips to pixels at the screen's density. */
    public static int dpToPixels(int dips)
    {
        return Math.round(dips * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The colour a hex string names, or the colour resource when the string is empty or bad. */
    public static int colorFromHex(Context context, String hex, int defaultColorResId)
    {
        try
        {
            return Color.parseColor(hex);
        } catch (RuntimeException e)
        {
            return ContextCompat.getColor(context, defaultColorResId);
        }
    }
}
