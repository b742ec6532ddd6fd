/*
 * Blurs a bitmap by reading all its pixels into an int array, running a horizontal box pass and
 * then a vertical one, and writing the result into a new ARGB_8888 bitmap. The source bitmap is
 * only read.
 */
package com.belravel.nba.mobile.home;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs a picture: a box blur of the radius, across then down, on a copy. */
public class Blur
{
    public static Bitmap fastblur(Context context, Bitmap source, int radius)
    {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // In the first pass, step 1 moves along a row and lineStep w jumps to the next row. The
        // second pass swaps them so the average runs down each column.
        pixels = pass(pass(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each pixel with the radius pixels either side along one direction (step), line after line (lineStep). */
    private static int[] pass(int[] in, int w, int h, int radius, int step, int lineStep)
    {
        int[] out = new int[in.length];
        int length = step == 1 ? w : h, lines = step == 1 ? h : w;
        for (int line = 0; line < lines; line++)
            for (int i = 0; i < length; i++)
            {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Windows are clipped at the edges, and n counts the pixels actually summed.
                // Example: radius 2 averages 3 pixels at i 0 and 5 pixels in the middle.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++)
                {
                    int p = in[line * lineStep + k * step];
                    // The unsigned shift keeps alpha between 0 and 255 even though the sign bit is
                    // set for high alpha values.
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                // Integer division truncates each channel's average, and radius 0 copies pixels
                // unchanged.
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        return out;
    }
}
