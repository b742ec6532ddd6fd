/*
 * Runs SourceLoader's suspend fetches against a MockWebServer on the app's fixed port, with each
 * test setting its own per-path bodies and every request recorded. Each fetch goes through
 * runBlocking, so the coroutine has finished before its items are checked. The first test covers
 * plain feed sources, a preview-mode path, a missing feed and inline ads. The second shows that
 * account-bound sources send no request until an unexpired ticket is stored and the account
 * manager reinitialized, and that push tags and messages come from their managers and stored
 * preferences. The static preview flag is reset in tearDown.
 */
package com.belravel.nba.mobile.home.cards;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.data.ProfileData;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.c2dm.NotificationTags;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.home.data.TopCategoriesCardItems;
import com.belravel.nba.mobile.home.sources.Source;
import com.belravel.nba.mobile.infogate.data.InfoGateData;
import com.belravel.nba.mobile.messagecentre.MessageItem;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * SourceLoader fetches a card list's sources from the app, cards, config and sign-on servers
 * (server_root, 127.0.0.1:8765) and DataConverter turns each into its cards' items.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceLoaderTest
{
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps an encoded path to its body; a path without an entry gets a 404.
     */
    private final Map<String, String> bodies = new java.util.HashMap<>();
    /**
     * The server's dispatch thread writes this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<RecordedRequest> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final SourceLoader loader = new SourceLoader(new DataConverter());
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                requests.add(request);
                String body = bodies.get(request.getRequestUrl().encodedPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
    }

    @After
    public void tearDown() throws Exception
    {
        server.shutdown();
        // The flag is static, so it is cleared to keep preview paths out of later tests.
        HiddenSettingsActivity.isInPreviewMode = false;
    }

    private List<Object> fetch(Source source)
    {
        try
        {
            // Calls the suspend function from Java by passing runBlocking's continuation through
            // as a raw Continuation; runBlocking holds this thread until the result is ready.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> loader.fetchDataFromNetwork(source.getPath(), source.getContentType(), (kotlin.coroutines.Continuation) continuation));
        }
        catch (InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void sourcesOfACardListLoadIntoTheirCardsItems() throws Exception
    {
        bodies.put("/app/Media", "<Media><Section><Item Id=\"m1\" Type=\"VIDEO\" Title=\"Camp opens\"/><Item Id=\"m2\" Type=\"AUDIO\"/></Section></Media>");
        bodies.put("/cards/TopCategories/preview", "<TopCategories><Category Id=\"TICKETS\" Title=\"Tickets\"/></TopCategories>");
        bodies.put("/app/Events", "<Events><Event Id=\"7\" Title=\"Season Kickoff\" Date=\"2026-09-10T12:00:00Z\"/></Events>");
        bodies.put("/app/InlineAds", "{\"ads\": [{\"id\": \"a1\"}, {\"id\": \"a2\"}]}");
        CardsListResponse list = new CardsListResponse(NodeFactory.nodeFromString("<CardsList><Sources>"
                + "<Source ContentType=\"Media\" Path=\"/Media\"/><Source ContentType=\"TopCategory\" Path=\"/TopCategories\"/>"
                + "<Source ContentType=\"Events\" Path=\"/Events\"/><Source ContentType=\"Roster\" Path=\"/Missing\"/></Sources></CardsList>"));
        // Preview mode is what sends the TopCategory source to the cards server's /preview path.
        HiddenSettingsActivity.isInPreviewMode = true;

        // The source path /Media is fetched from /app/Media.
        List<Object> media = fetch(list.getSources().get(0));
        assertEquals(2, media.size());
        assertEquals("Camp opens", ((MediaItem) media.get(0)).title);
        // With preview on, /TopCategories becomes a request for /cards/TopCategories/preview.
        TopCategoriesCardItems categories = (TopCategoriesCardItems) fetch(list.getSources().get(1)).get(0);
        assertEquals("Tickets", categories.getCategories().get(0).getTitle());
        assertEquals("Season Kickoff", ((VenueEvent) fetch(list.getSources().get(2)).get(0)).title);
        // /Missing has no body, so the server answers 404 and the fetch yields an empty list
        // instead of throwing.
        assertTrue(fetch(list.getSources().get(3)).isEmpty());

        // This matches the DataConverter layout: position 3 puts the first ad, a1, at index 2.
        List<Object> ads = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> loader.fetchInlineAdsData("/InlineAds", 3, (kotlin.coroutines.Continuation) continuation));
        assertEquals("a1", ((AdsData.Ad) ads.get(2)).id);
    }

    @Test
    public void accountSourcesComeFromTheSignedInAccountAndThePushSettings() throws Exception
    {
        bodies.put("/sso/profile/basic", "{\"first_name\": {\"value\": \"Sam\"}}");
        bodies.put("/config/Forms/Profile", "{\"pages\": [{\"fields\": [{\"key\": \"city\", \"type\": \"rawtext\"}]}]}");
        bodies.put("/app/Push/Tags", "<Tags><Tag Id=\"news\" Description=\"News\"/><Tag Id=\"ops\" Hidden=\"true\"/></Tags>");
        Source profile = new Source(NodeFactory.nodeFromString("<Source ContentType=\"SSOProfile\" Path=\"basic\"/>"));
        Source form = new Source(NodeFactory.nodeFromString("<Source ContentType=\"SSOForm\" Path=\"/Forms/Profile\"/>"));

        // With no stored ticket, the profile source yields an empty ProfileData and the form
        // source an empty list.
        assertTrue(((ProfileData) fetch(profile).get(0)).isEmpty());
        assertTrue(fetch(form).isEmpty());
        // No recorded path starts with either prefix, so neither source reached the network
        // without an account.
        assertEquals(null, requestTo("/sso/profile"));
        assertEquals(null, requestTo("/config/Forms"));

        // The ticket expires a minute from now, so it is still valid while the test runs; commit
        // writes it before init reads it.
        app.getSharedPreferences("Belravel account", 0).edit().putString("ticket", "{\"ticket\": \"t-1\", \"expiration_abs_millis\": "
                + (System.currentTimeMillis() + 60000) + ", \"yinz_id\": \"yinz-1\"}").commit();
        // init reads the stored ticket; the fetches above ran before it existed.
        BelravelAccountManager.init(app);
        // The Path basic is fetched from /sso/profile/basic.
        assertEquals("Sam", ((ProfileData) fetch(profile).get(0)).getFirst());
        InfoGateData gate = (InfoGateData) fetch(form).get(0);
        assertEquals("city", gate.pages.get(0).fields.get(0).key);
        RecordedRequest formRequest = requestTo("/config/Forms/Profile");
        // The form request carries the stored ticket in a header.
        assertEquals("t-1", formRequest.getHeader("X-BelraVel-Ticket"));

        BetterC2DMManager.init(app);
        // Tag data loads asynchronously after init, from /app/Push/Tags.
        waitFor(() -> BetterC2DMManager.getTagData() != null);
        List<Object> tags = loader.fetchNotificationTags();
        // The feed has two tags, but ops is Hidden, which leaves only news.
        assertEquals(1, tags.size());
        assertEquals("news", ((NotificationTags.Tag) tags.get(0)).tag_id);

        app.getSharedPreferences("Message centre", 0).edit()
                .putString("messages", "[{\"title\": \"Gates open\", \"alert\": \"Doors at 5\", \"receiveTime\": 1000}]").commit();
        // Messages come from the stored preferences JSON, not from the server.
        assertEquals("Doors at 5", ((MessageItem) loader.fetchMessages(app).get(0)).getAlert());
    }

    private RecordedRequest requestTo(String path)
    {
        // Returns the first recorded request whose path starts with the prefix, or null. A prefix
        // also matches longer paths, so /config/Forms covers /config/Forms/Profile.
        for (RecordedRequest request : requests)
            if (request.getPath().startsWith(path))
                return request;
        return null;
    }
}
