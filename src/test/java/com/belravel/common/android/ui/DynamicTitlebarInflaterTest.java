/*
 * Builds a title bar from a style node whose mid location type is TEXT and checks the result: the
 * background colour passed in, the title with its text colour, the given radio view placed in the
 * radio slot, and the left image hidden. Everything runs synchronously, so no looper draining is
 * needed.
 */
package com.belravel.common.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belravel.common.android.R;
import com.belravel.common.android.model.DynamicTitleBarData;
import com.belravel.common.android.xml.NodeFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A style node without title bar images gives a coloured bar with the title text and the radio button. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTitlebarInflaterTest
{
    @Test
    public void textTitlebarCarriesTitleColoursAndRadio()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The style node sets only the mid location type, so it carries no title bar images.
        DynamicTitleBarData data = new DynamicTitleBarData(NodeFactory.nodeFromString(
                "<Style><TitleBarMidLocationType>TEXT</TitleBarMidLocationType></Style>"));
        View radio = new View(activity);

        // White becomes the title's text colour and blue the bar's background, as asserted below,
        // and the radio view is handed over to be inserted into the bar.
        View bar = new DynamicTitlebarInflater(activity, data).constructTitlebar(
                new FrameLayout(activity), "Schedule", Color.WHITE, Color.BLUE, 0, radio);

        assertNotNull(bar);
        // The background is expected to be a plain ColorDrawable, which the cast relies on.
        assertEquals(Color.BLUE, ((ColorDrawable) bar.getBackground()).getColor());
        TextView title = bar.findViewById(R.id.title_view);
        assertEquals("Schedule", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        ViewGroup radioSlot = bar.findViewById(R.id.radio_button);
        assertEquals(View.VISIBLE, radioSlot.getVisibility());
        // The same view instance, not a copy, becomes the slot's first child.
        assertSame(radio, radioSlot.getChildAt(0));
        assertEquals(View.GONE, bar.findViewById(R.id.title_bar_left_image).getVisibility());
    }
}
