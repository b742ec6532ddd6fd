/*
 * Starts the SDK from a config JSON whose api section comes from ApiServer, a loopback backend
 * seeded in setUp with one video, v1, under the same key and secret. What the SDK publishes is
 * read through its data-event listener: every data event is queued with its message and Bundle.
 * awaitData takes events off that queue until it finds the wanted one, so tests await events in
 * arrival order, and any skipped event is gone. Later tests build AnalyticsManager2 alone and feed
 * it data and video events by hand. They read the static call logs on AppSdk and ConvivaAnalytics
 * to see which plugins the hub built and what those plugins were told.
 */
package com.jalvilix.androidsdk.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.conviva.sdk.ConvivaAnalytics;
import com.jalvilix.androidsdk.analytics.AnalyticsManager2;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.nielsen.app.sdk.AppSdk;
import com.jalvilix.androidsdk.player.playlist.Playable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jalvilix.backend.ApiServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The SDK from its config JSON to a loaded video, against the loopback backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalvilixSdkTest {
    /**
     * Filled by the data listener on whatever thread sends the event and drained by the test
     * thread, hence a blocking queue.
     */
    private final LinkedBlockingQueue<Object[]> dataEvents = new LinkedBlockingQueue<>();
    private ApiServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // v1 offers an mp4 and an m3u8 that has a license URL, plus one caption file; the load
        // test expects the m3u8 to be chosen.
        JSONObject video = new JSONObject().put("video_type", "1").put("upload_id", "u1").put("def_title", "Game")
                .put("published_urls", new JSONArray()
                        .put(new JSONObject().put("format", "mp4").put("embed_url", "http://127.0.0.1:9/low.mp4"))
                        .put(new JSONObject().put("format", "m3u8").put("embed_url", "http://127.0.0.1:9/v1.m3u8")
                                .put("license_url", "http://127.0.0.1:9/license")))
                .put("captions", new JSONArray().put(new JSONObject().put("format", "SMPTE-TT").put("url", "http://127.0.0.1:9/cc.xml")));
        // The backend serves v1 by id under the key and secret that start() also puts in the
        // config.
        server = new ApiServer(new JSONObject().put("anvack", "key").put("secret", "secret")
                .put("videos", new JSONObject().put("v1", video))).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JalvilixSDK start(JSONObject plugins) throws Exception {
        JSONObject config = new JSONObject().put("api", server.apiConfig())
                .put("restrictions", new JSONObject()).put("plugins", plugins);
        // Replaces any config left by an earlier test before the SDK instance is fetched.
        JalvilixConfig.createNew(activity, "key", "secret", config);
        // The first listener returns false for every event it gets. The second queues each event
        // with its message and data.
        JalvilixSDK sdk = JalvilixSDK.getInstance(activity, (event, data) -> false, (event, message, data) -> {
            dataEvents.add(new Object[]{event, message, data});
            return false;
        });
        sdk.video.initPlayer(activity, new JalvilixPlayerUI(activity));
        return sdk;
    }

    private Object[] awaitData(JalvilixGlobals.DataEvent wanted) throws InterruptedException {
        // Each poll waits up to 10 s for the next event. Events of other kinds are dropped, and 10
        // s with no event fails the test.
        for (Object[] e; (e = dataEvents.poll(10, TimeUnit.SECONDS)) != null; )
            if (e[0] == wanted) return e;
        throw new AssertionError("no " + wanted);
    }

    @Test
    public void configFromJsonStartsTheSdk() throws Exception {
        start(new JSONObject().put("vpaid", new JSONObject().put("player_url", "http://127.0.0.1/vpaid.html")));

        JalvilixConfig config = JalvilixConfig.getInstance();
        // The api URLs come from the backend's apiConfig, on the loopback host.
        assertTrue(config.api.getParam("video").startsWith("http://127.0.0.1:"));
        assertTrue(config.plugin.isActive(JalvilixConfig.Plugin.vpaid));
        assertEquals("http://127.0.0.1/vpaid.html", config.vpaid.getParam(JalvilixConfig.VpaidParam.player_url.toString()));
        // conviva was not among the plugins, so it stays inactive.
        assertTrue(!config.plugin.isActive(JalvilixConfig.Plugin.conviva));
        assertNotNull(awaitData(JalvilixGlobals.DataEvent.SDK_READY));
    }

    @Test
    public void loadingAVideoByIdPublishesItsPlaylist() throws Exception {
        JalvilixSDK sdk = start(new JSONObject());
        awaitData(JalvilixGlobals.DataEvent.SDK_READY);

        // load only accepts the request here; the outcome arrives later as a data event.
        assertTrue(sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance()));
        Bundle loaded = (Bundle) awaitData(JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS)[2];
        // Of v1's two published URLs, the m3u8 becomes the play URL.
        assertEquals("http://127.0.0.1:9/v1.m3u8", loaded.getString("playURL"));
        // The backend logs each request as method and path; the load is a POST for v1 that carries
        // the key.
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.startsWith("POST /video/v1?anvack=key")));

        Playable playing = null;
        // The current playable may not be set yet when the load event arrives, so it is polled up
        // to 100 times, 50 ms apart, about 5 s in all.
        for (int i = 0; i < 100 && playing == null; i++, Thread.sleep(50))
            playing = sdk.video.getVideoSession().getCurrentPlayable();
        assertEquals("http://127.0.0.1:9/v1.m3u8", playing.getPlayURL(0).toString());
        assertEquals("http://127.0.0.1:9/cc.xml", playing.getCaptionUrl());
        assertEquals("http://127.0.0.1:9/license", playing.getLicenseInformation().f2);
    }

    @Test
    public void unknownIdOrFailedRequestGivesTheFailureCode() throws Exception {
        JalvilixSDK sdk = start(new JSONObject());
        awaitData(JalvilixGlobals.DataEvent.SDK_READY);

        sdk.video.load("nope", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());
        // An id the backend does not know comes back as errorCode 404.
        assertEquals(404, ((Bundle) awaitData(JalvilixGlobals.DataEvent.VIDEO_LOAD_FAILURE)[2]).getInt("errorCode"));

        // With the backend stopped, the same call fails at the network, and errorCode is
        // NETWORK_FAILURE's value.
        server.stop();
        sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());
        assertEquals(JalvilixGlobals.VideoLoadFailureType.NETWORK_FAILURE.getValue(),
                ((Bundle) awaitData(JalvilixGlobals.DataEvent.VIDEO_LOAD_FAILURE)[2]).getInt("errorCode"));
        // Started again so that tearDown's stop meets a running backend.
        server.start();
    }

    @Test
    public void mcpFeedArrivesAsFeedReady() throws Exception {
        MockWebServer feeds = new MockWebServer();
        feeds.enqueue(new MockResponse().setBody("{\"docs\":[{\"upload_id\":\"u1\"}]}"));
        // Port 0 lets the system pick a free port, which feeds.url then names.
        feeds.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        JalvilixSDK sdk = start(new JSONObject());
        awaitData(JalvilixGlobals.DataEvent.SDK_READY);

        String url = feeds.url("/feed").toString();
        // getMCPFeed takes a list of feed URLs. The answer comes back with its source url and the
        // raw body under mcpFeed.
        assertTrue(sdk.jalvilix.getMCPFeed(new ArrayList<>(Arrays.asList(url))));
        Bundle feed = (Bundle) awaitData(JalvilixGlobals.DataEvent.MCP_FEED_READY)[2];
        assertEquals(url, feed.getString("url"));
        assertEquals("u1", new JSONObject(feed.getString("mcpFeed")).getJSONArray("docs").getJSONObject(0).getString("upload_id"));
        feeds.shutdown();
    }

    /** The hub hears that channel c1's video with this JSON is loaded. */
    private static void loadVideo(AnalyticsManager2 hub, JSONObject videoJson) {
        Bundle loaded = new Bundle();
        loaded.putString("mcpid", "c1");
        loaded.putString("videoJson", videoJson.toString());
        // The loaded video reaches the hub as VIDEO_LOAD_SUCCESS with these keys.
        hub.onDataEvent(JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS, "", loaded);
    }

    @Test
    public void hubBuildsTheEnabledPluginsAndHandsThemPlayerEvents() throws Exception {
        JalvilixConfig.createNew(activity, "key", "secret", new JSONObject().put("plugins", new JSONObject()
                .put("nielsentvr", new JSONObject().put("app_id", "P1").put("app_name", "Team")
                        .put("mapping", new JSONObject().put("program", "title").put("type", "{{STREAMTYPE}}")))));
        // The logs are static, so they are cleared before the hub is built and hold only this
        // test's calls.
        AppSdk.calls.clear();
        ConvivaAnalytics.calls.clear();
        AnalyticsManager2 hub = new AnalyticsManager2(activity);

        // The mapping takes program from derived_metadata's title, giving "Game". With video_type
        // 2, {{STREAMTYPE}} becomes live.
        loadVideo(hub, new JSONObject().put("upload_id", "c1").put("video_type", "2")
                .put("derived_metadata", new JSONObject().put("title", "Game")));
        // The resume sends play, the playhead event passes its ts of 42 to setPlayheadPosition,
        // and the pause sends stop.
        hub.onVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_RESUMED, new Bundle());
        Bundle playhead = new Bundle();
        playhead.putLong("ts", 42);
        hub.onVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD, playhead);
        hub.onVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PAUSED, new Bundle());

        String calls = AppSdk.calls.toString();
        assertTrue(calls, calls.contains("play {\"channelName\":\"c1\"}") && calls.contains("\"program\":\"Game\"")
                && calls.contains("\"type\":\"live\"") && calls.contains("setPlayheadPosition 42") && calls.contains("stop"));
        // conviva was not configured, so the hub made no ConvivaAnalytics calls.
        assertTrue(ConvivaAnalytics.calls.isEmpty());
    }

    /** Without a metadata mapping the session still starts: play is sent, with no metadata to load. */
    @Test
    public void nielsenPlaysWithoutAMetadataMapping() throws Exception {
        JalvilixConfig.createNew(activity, "key", "secret", new JSONObject().put("plugins", new JSONObject()
                .put("nielsentvr", new JSONObject().put("app_id", "P1"))));
        AppSdk.calls.clear();
        AnalyticsManager2 hub = new AnalyticsManager2(activity);
        loadVideo(hub, new JSONObject().put("upload_id", "c1"));
        hub.onVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_RESUMED, new Bundle());
        assertTrue(AppSdk.calls.toString(), AppSdk.calls.toString().contains("play {\"channelName\":\"c1\"}"));
    }

    /** Program metadata that comes while the video is paused starts no Nielsen session; the resume starts it on the new program. */
    @Test
    public void nielsenProgramMetadataWhilePausedWaitsForTheResume() throws Exception {
        // Both nielsendcr and nielsentvr are turned on.
        JalvilixConfig.createNew(activity, "key", "secret", new JSONObject().put("plugins", new JSONObject()
                .put("nielsendcr", new JSONObject().put("sf_code", "dcr")).put("nielsentvr", new JSONObject().put("app_id", "P1"))));
        AnalyticsManager2 hub = new AnalyticsManager2(activity);
        loadVideo(hub, new JSONObject().put("upload_id", "c1"));
        hub.onVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_STARTED, new Bundle());
        hub.onVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_RESUMED, new Bundle());
        hub.onVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PAUSED, new Bundle());
        // The first session's calls are cleared, so only calls made after the new metadata are
        // checked.
        AppSdk.calls.clear();
        Bundle program = new Bundle();
        program.putString("metaDataString", new JSONObject().put("event", new JSONObject().put("upload_id", "c2")).toString());
        hub.onDataEvent(JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA, "", program);
        // No play is sent while the video is paused, even though the program changed.
        assertFalse(AppSdk.calls.toString(), AppSdk.calls.toString().contains("play "));

        hub.onVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_RESUMED, new Bundle());
        // The resume starts the session on c2, the upload_id from the metadata's event.
        assertTrue(AppSdk.calls.toString(), AppSdk.calls.toString().contains("play {\"channelName\":\"c2\"}"));
    }

    @Test
    public void nielsenOptOutUrlGetAndSet() throws Exception {
        JalvilixSDK sdk = start(new JSONObject().put("nielsentvr", new JSONObject().put("app_id", "P1")));

        // The getter returns AppSdk's opt-out page URL.
        assertEquals(AppSdk.optOutPageUrl, sdk.analytics.getNielsenUserOptOutUrl());
        AppSdk.calls.clear();
        assertTrue(sdk.analytics.setNielsenUserOptOutUrl("nielsenappsdk://1"));
        // The setter hands the URL to AppSdk as userOptOut.
        assertTrue(AppSdk.calls.contains("userOptOut nielsenappsdk://1"));
    }

    @Test
    public void castMessageGoesNowhereWithoutACastSession() throws Exception {
        JalvilixSDK sdk = start(new JSONObject());
        awaitData(JalvilixGlobals.DataEvent.SDK_READY);

        // Without a cast session the message is not sent, and the call returns false.
        assertFalse(sdk.ccast.sendCustomMessage("{\"name\":\"PING\"}"));
    }
}
