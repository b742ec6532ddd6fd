/*
 * Renders each arc view into a 200-pixel-square bitmap and reads single pixels on its rings to
 * check which colour covers which angle. draw fixes the view's size with exact measure specs and
 * lays it out before drawing, and at turns a radius and angle around the bitmap's centre into a
 * pixel. The outer ring is probed at half the side minus 3 dips, and the inner ring a further 12
 * dp in.
 */
package com.belravel.common.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The arc views draw their arcs where the given percentage and angles put them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArcViewsTest
{
    /**
     * The side length shared by the measure specs, the layout bounds, the bitmap and the centre
     * used by at.
     */
    private static final int SIDE = 200;

    private static Bitmap draw(View view)
    {
        // EXACTLY specs force a 200 by 200 size, whatever size the view itself would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(SIDE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIDE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIDE, SIDE);
        // A new ARGB_8888 bitmap starts fully transparent, so a 0 read back means nothing was
        // drawn at that pixel.
        Bitmap bitmap = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel on the circle of this radius at this angle (0 = 3 o'clock, clockwise). */
    private static int at(Bitmap bitmap, double radius, double degrees)
    {
        double r = Math.toRadians(degrees);
        // For example, radius 90 at 315 degrees gives x = 100 + 63.6 and y = 100 - 63.6, which
        // floor to pixel (163, 36), up and to the right because y grows downward.
        return bitmap.getPixel((int) Math.floor(SIDE / 2.0 + radius * Math.cos(r)),
                (int) Math.floor(SIDE / 2.0 + radius * Math.sin(r)));
    }

    @Test
    public void percentArcFillsItsShareFromTheTop()
    {
        CustomPercentArcView view = new CustomPercentArcView(RuntimeEnvironment.getApplication());
        view.setRightArcColor(Color.RED);
        view.setLeftArcColor(Color.BLUE);
        // With a quarter filled, red should cover the first quarter clockwise from 12 o'clock and
        // blue the rest of the ring.
        view.setPercentage(0.25f);
        Bitmap bitmap = draw(view);
        double radius = SIDE / 2.0 - UiUtils.pixelsFromDips(3, RuntimeEnvironment.getApplication());

        assertEquals(Color.RED, at(bitmap, radius, 315));   // 275..360: the full quarter
        assertEquals(Color.BLUE, at(bitmap, radius, 180));  // 265 back to 10: the empty rest
        assertEquals(Color.BLUE, at(bitmap, radius, 45));
        // 45 degrees is lower right, outside the filled quarter, so it must not be red.
        assertNotEquals(Color.RED, at(bitmap, radius, 45));
    }

    @Test
    public void shootingArcsSweepTheirAnglesOnTwoRings()
    {
        NBAShootingStatsArcView view = new NBAShootingStatsArcView(RuntimeEnvironment.getApplication());
        view.setOuterArcColor(Color.RED);
        view.setInnerArcColor(Color.BLUE);
        // The outer ring gets 90 degrees and the inner ring 180, both measured from 12 o'clock.
        view.setPercentage(90f, 180f);
        Bitmap bitmap = draw(view);
        double outer = SIDE / 2.0 - UiUtils.pixelsFromDips(3, RuntimeEnvironment.getApplication());
        double inner = outer - UiUtils.dpToPixels(12);

        assertEquals(Color.RED, at(bitmap, outer, 315));     // 90 degrees from 12 o'clock
        // 45 degrees is lower right, outside the outer ring's sweep from 12 to 3 o'clock, so
        // nothing is drawn there.
        assertEquals(0, at(bitmap, outer, 45));
        assertEquals(Color.BLUE, at(bitmap, inner, 45));     // 180 degrees: the right half
        // 9 o'clock lies outside the right half, so the inner ring leaves it transparent.
        assertEquals(0, at(bitmap, inner, 180));
    }
}
