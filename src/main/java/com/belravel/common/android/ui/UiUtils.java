/*
 * Static helpers for views. The two dip conversions differ: pixelsFromDips uses the given
 * context's display metrics, while dpToPixels uses the system resources. dpToPixels therefore
 * needs no context, which lets AbsoluteIconView call it in a field initialiser.
 */
package com.belravel.common.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Unit and colour helpers for views.
 */
public class UiUtils
{
    public static int pixelsFromDips(int dips, Context context)
    {
        // Rounded to the nearest pixel; for example, 10 dips at density 2.75 is 27.5, which gives
        // 28.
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
            // Color.parseColor takes #RRGGBB, #AARRGGBB and some colour names. A null, empty or
            // malformed string throws a RuntimeException and falls back to the resource.
            return Color.parseColor(hex);
        } catch (RuntimeException e)
        {
            return ContextCompat.getColor(context, defaultColorResId);
        }
    }

    /** A size in pixels. */
    public static class HeightWidth
    {
        /**
         * Kept as floats, though getEntireScreenDimensions fills them from whole pixel counts.
         */
        private final float heightPixels, widthPixels;

        public HeightWidth(float heightPixels, float widthPixels)
        {
            this.heightPixels = heightPixels;
            this.widthPixels = widthPixels;
        }

        public float getHeightPixels() { return heightPixels; }

        public float getWidthPixels() { return widthPixels; }
    }

    /** The whole display's size, system bars included. */
    public static HeightWidth getEntireScreenDimensions(Activity activity)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics measures the whole display rather than the app's window.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return new HeightWidth(metrics.heightPixels, metrics.widthPixels);
    }
}
