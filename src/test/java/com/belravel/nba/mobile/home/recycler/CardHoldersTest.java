package com.belravel.nba.mobile.home.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.calendar.events.EventDetailActivity;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.DataConverter;
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH1ViewHolder;
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH2ViewHolder;
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH3ViewHolder;
import com.belravel.nba.mobile.home.recycler.eventviewholders.EventH7ViewHolder;
import com.belravel.nba.mobile.statistics.player.RedesignPlayerActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.titans.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * The card holders of each family, inflated on their layouts and bound to cards whose data the
 * DataConverter made from a feed: what they show and what a tap opens.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class CardHoldersTest
{
    /** The game screen the app hands the link resolver. */
    public static class BoxScoreScreen extends Activity
    {
    }

    Activity activity;
    ViewGroup parent;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Config.loadContextConfig(activity);
        YCUrlResolver.init(Activity.class, BoxScoreScreen.class);
    }

    static List<Object> feed(String xml, Card.ContentType type)
    {
        return new DataConverter().flattenResponse(NodeFactory.nodeFromString(xml), type);
    }

    static Card card(String type, String contentType, Object item)
    {
        Card card = new Card(NodeFactory.nodeFromString("<Card Type=\"" + type + "\" ContentType=\"" + contentType + "\" AnalyticsId=\"home\"/>"));
        card.setData(item instanceof List ? item : Collections.singletonList(item));
        return card;
    }

    <H extends BaseViewHolder> H bind(int layout, Function<View, H> holderFor, Card card)
    {
        View view = LayoutInflater.from(activity).inflate(layout, parent, false);
        parent.addView(view);
        H holder = holderFor.apply(view);
        holder.bind(card);
        return holder;
    }

    static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    Intent tap(View view)
    {
        assertTrue(view.performClick());
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertOpensPage(Intent intent, String url)
    {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("Web activity extra url"));
    }

    @org.junit.Test
    public void eventCardsShowTheirEventAndOpenItsPageTicketsOrButtons()
    {
        List<Object> events = feed("<Events><Event Id=\"7\" Title=\"Season Kickoff\" Date=\"2026-09-10T12:00:00Z\" DetailType=\"NATIVE\""
                + " TicketUrl=\"http://127.0.0.1/tickets\" TicketsLabel=\"BUY TICKETS\"><Button Title=\"Parking\" Url=\"http://127.0.0.1/parking\"/>"
                + "<Button Title=\"Map\" Url=\"http://127.0.0.1/map\"/></Event>"
                + "<Event Id=\"8\" Title=\"Fan Fest\" Date=\"2026-09-12T12:00:00Z\" DetailType=\"WEB\" Url=\"http://127.0.0.1/fanfest\" ShowTime=\"false\"/>"
                + "</Events>", Card.ContentType.Events);
        Object kickoff = events.get(0), fanFest = events.get(1);

        EventH1ViewHolder h1 = bind(R.layout.card_event_h1, EventH1ViewHolder::new, card("Single", "Events", kickoff));
        assertEquals("Season Kickoff", text(h1.itemView, R.id.card_event_title));
        assertEquals("EVENT", text(h1.itemView, R.id.card_event_label));
        assertEquals("Sep 10", text(h1.itemView, R.id.card_event_date));
        ViewGroup buttons = h1.itemView.findViewById(R.id.card_event_new_buttons_container);
        assertEquals(2, buttons.getChildCount());
        assertOpensPage(tap(buttons.getChildAt(1)), "http://127.0.0.1/map");
        Intent detail = tap(h1.itemView);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra(EventDetailActivity.EXTRA_ID));

        EventH2ViewHolder h2 = bind(R.layout.card_event_h2, EventH2ViewHolder::new, card("Single", "Events", kickoff));
        assertEquals("BUY TICKETS", text(h2.itemView, R.id.card_event_ticket_button));
        assertOpensPage(tap(h2.itemView.findViewById(R.id.card_event_ticket_button)), "http://127.0.0.1/tickets");
        EventH2ViewHolder tba = bind(R.layout.card_event_h2, EventH2ViewHolder::new, card("Single", "Events", fanFest));
        assertEquals("TBA", text(tba.itemView, R.id.card_event_date));
        assertEquals(View.GONE, tba.itemView.findViewById(R.id.card_event_ticket_button).getVisibility());
        assertOpensPage(tap(tba.itemView), "http://127.0.0.1/fanfest");

        EventH3ViewHolder h3 = bind(R.layout.card_event_h3, EventH3ViewHolder::new, card("Single", "Events", fanFest));
        assertEquals("Fan Fest", text(h3.itemView, R.id.card_event_title));
        assertEquals("Sep 12", text(h3.itemView, R.id.card_event_date));

        EventH7ViewHolder h7 = bind(R.layout.card_event_h7, EventH7ViewHolder::new, card("Single", "Events", kickoff));
        assertEquals("Parking", text(h7.itemView, R.id.card_event_h7_button_one));
        assertOpensPage(tap(h7.itemView.findViewById(R.id.card_event_h7_button_two)), "http://127.0.0.1/map");
    }
}
