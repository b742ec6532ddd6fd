/*
 * Sets an ImageView's layout size, scale type and bitmap in one step and reports the size it
 * applied.
 */
package com.belravel.common.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** Sizes an ImageView for a bitmap and shows it; returns the size it was given. */
public class ImageFormatter
{
    public static class ImageSpecs
    {
        public int width;
        public int height;
    }

    /** As wide as the screen, as tall as the bitmap's aspect ratio makes it. */
    public static ImageSpecs setFullWidthImage(Bitmap bitmap, ImageView view, Activity activity)
    {
        ImageSpecs specs = new ImageSpecs();
        specs.width = activity.getResources().getDisplayMetrics().widthPixels;
        // Height keeps the bitmap's aspect ratio: a 400×300 bitmap on a 1080-pixel-wide screen
        // gets 810; a bitmap of zero width gets 0.
        specs.height = bitmap.getWidth() > 0 ? Math.round(specs.width * (float) bitmap.getHeight() / bitmap.getWidth()) : 0;
        // FIT_XY stretches the bitmap to the computed box, which already has the bitmap's ratio.
        return show(bitmap, view, specs, ImageView.ScaleType.FIT_XY);
    }

    /** As wide as the screen and the given height, scaled as asked. */
    public static ImageSpecs setImageWithHeight(Context context, Bitmap bitmap, ImageView view, int height, ImageView.ScaleType scaleType)
    {
        ImageSpecs specs = new ImageSpecs();
        specs.width = context.getResources().getDisplayMetrics().widthPixels;
        specs.height = height;
        return show(bitmap, view, specs, scaleType);
    }

    private static ImageSpecs show(Bitmap bitmap, ImageView view, ImageSpecs specs, ImageView.ScaleType scaleType)
    {
        // A view not yet in a layout has no params; then its size is left alone, but the specs are
        // still returned.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null)
        {
            params.width = specs.width;
            params.height = specs.height;
            view.setLayoutParams(params);
        }
        view.setScaleType(scaleType);
        view.setImageBitmap(bitmap);
        // Made visible every time, so a view hidden while loading shows once the image is set.
        view.setVisibility(View.VISIBLE);
        return specs;
    }
}
