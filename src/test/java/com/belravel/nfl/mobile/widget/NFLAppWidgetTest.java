/*
 * Drives the home-screen widget end to end in Robolectric. A MockWebServer on loopback port 8765
 * answers /app/Widget with whatever widgetFeed holds and answers every other path with 404, and
 * each test sets that feed before an update runs. Placing the widget in setUp queues a start of
 * WidgetUpdateService, which the first test runs by hand; the second test sends the provider's
 * set-data broadcast itself. Results are read back from the widget's inflated view, polling while
 * the main looper idles, because the fetch finishes off the test thread.
 */
package com.belravel.nfl.mobile.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belravel.nfl.titans.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockWebServer;

/** The widget's update service makes the widget fetch the widget feed and show it. */
@RunWith(RobolectricTestRunner.class)
public class NFLAppWidgetTest
{
    /**
     * A game in progress (state G) where the away side has possession and two timeouts. The
     * escaped ampersand must appear as a plain "&" on screen. The second test turns this into a
     * final by swapping the state letter, which is the only ">G<" in the string.
     */
    static final String GAME = "<Widget><State>G</State><Update>30</Update><Game><Top1>3rd 4:12</Top1>"
            + "<Top2>2nd &amp; 7</Top2><Bottom1>HOU 35</Bottom1><Bottom2>Home stadium</Bottom2>"
            + "<AwayTeam TriCode=\"HOU\" Stat=\"5-3\" Score=\"10\" Timeouts=\"2\" Poss=\"true\"/>"
            + "<HomeTeam TriCode=\"TEN\" Stat=\"6-2\" Score=\"14\" Timeouts=\"3\"/></Game><Media/></Widget>";

    /**
     * Its dispatcher runs on the server's own thread and reads widgetFeed while the test thread
     * writes it, which is why that field is volatile: each new feed is seen by the next request.
     */
    private final MockWebServer server = new MockWebServer();
    /** The widget feed the server gives at /app/Widget. */
    private volatile String widgetFeed;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() throws Exception
    {
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                // Only the encoded path is matched, so a query string added by the widget still
                // reaches the feed.
                return request.getRequestUrl().encodedPath().equals("/app/Widget") ? new MockResponse().setBody(widgetFeed)
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 8765);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The first test expects this placement of a new widget id, with the nfl_widget layout, to
        // have already queued the service start it looks for.
        widgetId = widgets.createWidget(NFLAppWidget.class, R.layout.nfl_widget);
    }

    @After
    public void tearDown() throws Exception
    {
        server.shutdown();
    }

    private String text(int id)
    {
        // Reads whatever the provider last pushed into the view for widgetId; a view id missing
        // from the layout throws here instead of failing an assertion.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private int visibility(int id)
    {
        return widgets.getViewFor(widgetId).findViewById(id).getVisibility();
    }

    /** Idles the main looper until the widget shows the given away score, for up to the given seconds. */
    private void waitForAwayScore(String score, int seconds) throws InterruptedException
    {
        // Runs up to seconds × 100 rounds of a main-looper idle plus a 10 ms sleep, so 5 gives
        // about 5 s. It returns quietly on timeout and leaves the failure to the assertions that
        // follow.
        for (int i = 0; i < seconds * 100 && !score.equals(text(R.id.widget_away_score)); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void placedWidgetStartsTheServiceWhoseBroadcastShowsTheFeedsGame() throws Exception
    {
        widgetFeed = GAME;
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), started.getComponent().getClassName());
        // Takes the started intent through create and onStartCommand (flags 0, start id 1) so that
        // the service begins its fetch-and-broadcast cycle.
        ServiceController<WidgetUpdateService> service =
                Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1);

        // The service's first broadcast comes after its 30 s period.
        waitForAwayScore("10", 40);
        // Stops the service before the view is checked; the view keeps the last data pushed to it.
        service.destroy();

        assertEquals("3rd 4:12", text(R.id.widget_top1));
        assertEquals("2nd & 7", text(R.id.widget_top2));
        assertEquals("HOU 35", text(R.id.widget_bottom1));
        assertEquals("TEN", text(R.id.widget_home_tricode));
        assertEquals("14", text(R.id.widget_home_score));
        assertEquals("6-2", text(R.id.widget_home_stat));
        // Timeouts are shown with a "TO: " prefix. Only the away team has Poss set, so only its
        // marker is visible, and the headline list stays hidden while a game is shown.
        assertEquals("TO: 2", text(R.id.widget_away_timeouts));
        assertEquals(View.VISIBLE, visibility(R.id.widget_away_poss));
        assertEquals(View.GONE, visibility(R.id.widget_home_poss));
        assertEquals(View.GONE, visibility(R.id.widget_headlines));
    }

    @Test
    public void finalGameHidesTimeoutsAndMediaStateShowsTheHeadlines() throws Exception
    {
        widgetFeed = GAME.replace(">G<", ">F<");
        // Sends the set-data action straight to the provider, skipping the service and its 30 s
        // period, so a 5 s wait is enough.
        app.sendBroadcast(new Intent(app, NFLAppWidget.class).setAction(NFLAppWidget.ACTION_SET_DATA));
        waitForAwayScore("10", 5);
        // A final game (state F) hides the timeout and possession markers even though the feed
        // still carries Timeouts and Poss.
        assertEquals(View.GONE, visibility(R.id.widget_away_timeouts));
        assertEquals(View.GONE, visibility(R.id.widget_away_poss));

        // A media state (M) with no Game element; its two headlines are expected one per line.
        widgetFeed = "<Widget><State>M</State><Media>"
                + "<Headline><Id>1</Id><Headline>Titans win</Headline></Headline>"
                + "<Headline><Id>2</Id><Headline>Injury report</Headline></Headline></Media></Widget>";
        app.sendBroadcast(new Intent(app, NFLAppWidget.class).setAction(NFLAppWidget.ACTION_SET_DATA));
        // Waits for the headlines to become visible rather than for the score, which this feed no
        // longer carries: 500 rounds of 10 ms.
        for (int i = 0; i < 500 && visibility(R.id.widget_headlines) != View.VISIBLE; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Titans win\nInjury report", text(R.id.widget_headlines));
        assertEquals(View.GONE, visibility(R.id.widget_game));
    }
}
