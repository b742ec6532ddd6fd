/*
 * Runs the SDK's player end to end in Robolectric against two loopback servers. ApiServer resolves
 * v1 to the published URLs a test supplies, and a MockWebServer CDN serves the files map built
 * from TinyHls segments. Every CDN request is logged with the last playhead the app saw, so tests
 * can check order and timing, and one path can be held until the release latch opens to force
 * buffering. The listeners copy each event into events or dataEvents under the events lock, and
 * await() scans those lists while advancing the main looper. Each test follows the same sequence:
 * fill files, call start(), load v1, then await events.
 */
package com.jalvilix.androidsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jalvilix.backend.ApiServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The player jobs, from the SDK's public API, against loopback servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = TinyHls.WindowSurfaceView.class)
public class VideoPlayerTest {
    /**
     * Player events as event and copied bundle, guarded by the events lock together with
     * dataEvents.
     */
    private final List<Object[]> events = new ArrayList<>();
    private final List<Object[]> dataEvents = new ArrayList<>();
    private JalvilixPlayerUI ui;
    /**
     * A path-to-body map read by TinyHls.serve on the CDN thread; tests fill it before loading.
     */
    private final Map<String, Object> files = new HashMap<>();
    /** The CDN's requests in order, each path with the last playhead the app had seen. */
    private final List<String> requests = new ArrayList<>();
    /**
     * Stays -1 until the first VIDEO_PLAYHEAD. The event listener writes it, and it is read when a
     * CDN request is logged.
     */
    private long lastPlayhead = -1;
    /** A path whose answer waits until {@code release} opens. */
    private String held;
    /**
     * A count of one, so a single countDown frees the held request. tearDown counts down too, so a
     * waiting dispatcher thread is not left out for its 30 s.
     */
    private final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
    private JalvilixSDK sdk;
    /** The host app's settings in code, made before the player is set up. */
    private java.util.function.Consumer<JalvilixConfig> configure = c -> { };
    private final MockWebServer cdn = new MockWebServer();
    private ApiServer backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Registered first so that the player finds an AVC decoder in the shadow codec list.
        TinyHls.registerDecoder();
        final okhttp3.mockwebserver.Dispatcher files = TinyHls.serve(this.files);
        cdn.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) throws InterruptedException {
                synchronized (requests) {
                    // Logged before any hold, so the log records when each request arrived, not
                    // when it was answered.
                    requests.add(request.getRequestUrl().encodedPath() + "@" + lastPlayhead);
                }
                // Waits at most 30 s, then serves the file anyway.
                if (request.getRequestUrl().encodedPath().equals(held)) release.await(30, TimeUnit.SECONDS);
                return files.dispatch(request);
            }
        });
        // Port 0 picks a free port, and url() builds addresses from it.
        cdn.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Opened first so that a dispatcher thread waiting on the latch returns before the SDK
        // closes and the server shuts down.
        release.countDown();
        if (sdk != null) sdk.close();
        cdn.shutdown();
        if (backend != null) backend.stop();
    }

    private JalvilixSDK start(JSONObject video, JSONObject plugins) throws Exception {
        // A fresh backend per test, with v1 resolving to the given video JSON.
        backend = new ApiServer(new JSONObject().put("anvack", "key").put("secret", "secret")
                .put("videos", new JSONObject().put("v1", video))).start();
        JalvilixConfig.createNew(activity, "key", "secret", new JSONObject().put("api", backend.apiConfig())
                .put("restrictions", new JSONObject()).put("plugins", plugins));
        // Runs between createNew and getInstance, so a test's settings are in the config before
        // the SDK reads it.
        configure.accept(JalvilixConfig.getInstance());
        sdk = JalvilixSDK.getInstance(activity, (event, data) -> {
            synchronized (events) {
                // The bundle is copied so that later changes to the SDK's bundle can't alter what
                // was recorded. lastPlayhead is set here so that the CDN log sees it.
                events.add(new Object[]{event, new Bundle(data)});
                if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) lastPlayhead = data.getLong("ts");
            }
            return false;
        }, (event, message, data) -> {
            synchronized (events) {
                dataEvents.add(new Object[]{event, new Bundle(data)});
            }
            return false;
        });
        ui = new JalvilixPlayerUI(activity);
        // The UI is attached to the activity's window before initPlayer binds the player to it.
        activity.setContentView(ui);
        sdk.video.initPlayer(activity, ui);
        return sdk;
    }

    /** Lets the looper and the clock run until the event arrives; returns its data. */
    private Bundle await(JalvilixGlobals.VideoEvent wanted, int seconds) throws Exception {
        return await(wanted, seconds, b -> true);
    }

    private Bundle awaitPlayhead(java.util.function.Predicate<Bundle> test) throws Exception {
        return await(JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD, 10, test);
    }

    private Bundle await(Object wanted, int seconds, java.util.function.Predicate<Bundle> test) throws Exception {
        // Each round checks the whole list, then advances the looper clock by 20 ms and sleeps 20
        // ms of real time, so 10 s means 500 rounds. The list is never drained, so an event seen
        // earlier, even one already matched, also satisfies later awaits.
        for (int i = 0; i < seconds * 50; i++) {
            synchronized (events) {
                // DataEvent values are looked up in dataEvents and anything else in events.
                for (Object[] e : wanted instanceof JalvilixGlobals.DataEvent ? dataEvents : events)
                    if (e[0] == wanted && test.test((Bundle) e[1])) return (Bundle) e[1];
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The failure message lists every event seen (playheads with their ts) and then the CDN
        // log.
        throw new AssertionError("no " + wanted + " in " + names());
    }

    private Bundle awaitData(JalvilixGlobals.DataEvent wanted) throws Exception {
        return await(wanted, 10, b -> true);
    }

    /** The text that the view shows. */
    static String text(android.view.View view) {
        StringBuilder b = new StringBuilder();
        // Walks depth-first over visible views only, so a hidden view hides its whole subtree.
        // Each TextView's text ends with "|", which the control-bar regex relies on.
        if (view.getVisibility() != android.view.View.VISIBLE) return "";
        if (view instanceof android.widget.TextView) b.append(((android.widget.TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                b.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    private String names() {
        StringBuilder b = new StringBuilder();
        synchronized (events) {
            for (Object[] e : events) b.append(e[0]).append(e[0] == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD ? ((Bundle) e[1]).getLong("ts") : "").append(' ');
        }
        synchronized (requests) {
            b.append(requests);
        }
        return b.toString();
    }

    /** Index of the first request of the path. */
    private int path(String path) {
        // Entries are "path@playhead", so the "@" keeps a path from matching a longer one. An
        // absent path gives MAX_VALUE. Callers hold the requests lock.
        for (int i = 0; i < requests.size(); i++) if (requests.get(i).startsWith(path + "@")) return i;
        return Integer.MAX_VALUE;
    }

    private String url(String path) {
        return cdn.url(path).toString();
    }

    /** A VOD stream of two-second segments at /master.m3u8. */
    private void serveStream(int segments) {
        // Each segment is 2 s, ten frames at 5 a second starting at 2 × i s, so serveStream(4)
        // gives an 8 s VOD stream.
        StringBuilder variant = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i < segments; i++) {
            variant.append("#EXTINF:2.0,\ns").append(i).append(".ts\n");
            files.put("/s" + i + ".ts", TinyHls.segment(2 * i, 10));
        }
        // One variant at 1.24 Mbit/s and 16x16, pointing at v.m3u8.
        files.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1240000,RESOLUTION=16x16\nv.m3u8\n");
        files.put("/v.m3u8", variant.append("#EXT-X-ENDLIST\n").toString());
    }

    private JSONObject mcpVideo(JSONObject publishedUrl) throws Exception {
        return new JSONObject().put("video_type", "1").put("upload_id", "u1").put("published_urls", new JSONArray().put(publishedUrl));
    }

    @Test
    public void loadedHlsStreamFailsOverPlaysPausesBuffersAndCompletes() throws Exception {
        serveStream(2);
        // Holds the second segment so that playback runs out of data after the first 2 s.
        held = "/s1.ts";
        // /gone.m3u8 is not in files, so the primary URL gets a 404 and the backup must take over.
        start(mcpVideo(new JSONObject().put("format", "m3u8")
                .put("embed_url", url("/gone.m3u8")).put("backup_url", url("/master.m3u8"))), new JSONObject());
        sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());

        // The primary URL fails (404): a playback error, then the item's next URL plays.
        await(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, 10);
        await(JalvilixGlobals.VideoEvent.VIDEO_PREPARED, 10);
        // The width comes from the 16x16 frames that TinyHls writes.
        assertEquals(16, await(JalvilixGlobals.VideoEvent.VIDEOVIEW_SIZE_CHANGED, 10).getInt("width"));
        await(JalvilixGlobals.VideoEvent.VIDEO_STARTED, 10);
        synchronized (requests) {
            // The failed URL must have been requested before the backup.
            assertTrue(requests.toString(), path("/gone.m3u8") < path("/master.m3u8"));
        }

        assertTrue(sdk.video.pause());
        await(JalvilixGlobals.VideoEvent.VIDEO_PAUSED, 5);
        assertTrue(sdk.video.resume());
        await(JalvilixGlobals.VideoEvent.VIDEO_RESUMED, 5);

        // The second segment is late: the playhead stands still, then moves on.
        await(JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_STARTED, 25);
        // Opening the latch lets /s1.ts through; the 25 s wait above falls inside the 30 s hold.
        release.countDown();
        await(JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_COMPLETED, 10);
        await(JalvilixGlobals.VideoEvent.VIDEO_ENDED, 10);
        await(JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED, 5);
        Bundle last = null;
        synchronized (events) {
            for (Object[] e : events) if (e[0] == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) last = (Bundle) e[1];
        }
        // The content covers 4 s, so a last playhead past 3000 ms shows that the second segment
        // played.
        assertTrue(last.getLong("ts") > 3000);
    }

    @Test
    public void vastPrerollPlaysBeforeTheContentAndItsBeaconsGoOutOnceEach() throws Exception {
        serveStream(2);
        // The base URL for beacons; each beacon is served an empty body at /t/ plus its name.
        String t = url("/t/");
        files.put("/vast.xml", "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>Srv</AdSystem><AdTitle>Spot</AdTitle>"
                + "<Impression>" + t + "impression</Impression><Creatives><Creative><Linear><Duration>00:00:04</Duration>"
                + "<TrackingEvents><Tracking event=\"start\">" + t + "start</Tracking>"
                + "<Tracking event=\"firstQuartile\">" + t + "firstQuartile</Tracking><Tracking event=\"midpoint\">" + t + "midpoint</Tracking>"
                + "<Tracking event=\"thirdQuartile\">" + t + "thirdQuartile</Tracking><Tracking event=\"complete\">" + t + "complete</Tracking>"
                + "</TrackingEvents><VideoClicks><ClickThrough>" + t + "click</ClickThrough></VideoClicks>"
                // The progressive extractors sniff the container: the ad's file is MPEG-TS.
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"16\" height=\"16\">" + url("/ad.ts")
                + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        // Twenty frames at 5 a second make 4 s, matching the ad's Duration, so its quartiles fall
        // at 1, 2 and 3 s.
        files.put("/ad.ts", TinyHls.segment(0, 20));
        for (String beacon : new String[]{"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"})
            files.put("/t/" + beacon, "");
        // The dfp client-side plugin gets the VAST tag URL.
        start(mcpVideo(new JSONObject().put("format", "m3u8").put("embed_url", url("/master.m3u8"))),
                new JSONObject().put("dfp", new JSONObject().put("clientSide", new JSONObject().put("adTagUrl", url("/vast.xml")))));
        sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());

        Bundle ad = await(JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED, 10);
        assertEquals("preroll", ad.getString("type"));
        assertEquals(t + "click", ad.getString("clickThroughURL"));
        await(JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED, 15);
        await(JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED, 15);

        // Each beacon once, in order; the quartiles at the playheads (ms) that pass them.
        List<String> beacons = new ArrayList<>();
        List<Long> at = new ArrayList<>();
        synchronized (requests) {
            for (String r : requests) {
                if (!r.startsWith("/t/")) continue;
                // Strips "/t/" and the "@playhead" to keep the beacon name, and separately keeps
                // the playhead seen when the beacon went out.
                beacons.add(r.substring(3, r.indexOf('@')));
                at.add(Long.parseLong(r.substring(r.indexOf('@') + 1)));
            }
            // The ad file must have been fetched before the content's master playlist.
            assertTrue(requests.toString(), path("/ad.ts") < path("/master.m3u8"));
        }
        assertEquals(List.of("impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete"), beacons);
        // Index 0 is impression and index 1 is start, so q = 1 checks firstQuartile at index 2
        // against [1000, 2000) ms, then midpoint against [2000, 3000) and thirdQuartile against
        // [3000, 4000).
        for (int q = 1; q <= 3; q++)
            assertTrue(at.toString(), at.get(q + 1) >= 1000 * q && at.get(q + 1) < 1000 * (q + 1));
    }
    @Test
    public void ssaiAdBreakIsCutFromTheContentTimelineAndASeekPastItPlaysItFirst() throws Exception {
        // Two variants, of which low.m3u8 is not served; the last assertion checks that v.m3u8 was
        // the request right after the master.
        files.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1300000\nv.m3u8\n");
        // Discontinuities split the playlist into master, ad and master blocks of 2 s each, and
        // JALVILIX-SEGMENT-INFO gives each block's type.
        files.put("/v.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                + "#JALVILIX-SEGMENT-INFO:type=master\n#EXTINF:2.0,\ns0.ts\n#EXT-X-DISCONTINUITY\n"
                + "#JALVILIX-SEGMENT-INFO:type=ad\n#EXTINF:2.0,\na0.ts\n#EXT-X-DISCONTINUITY\n"
                + "#JALVILIX-SEGMENT-INFO:type=master\n#EXTINF:2.0,\ns1.ts\n#EXT-X-ENDLIST\n");
        files.put("/s0.ts", TinyHls.segment(0, 10));
        // Segment times run on across the blocks: 0, 2 and 4 s.
        files.put("/a0.ts", TinyHls.segment(2, 10));
        files.put("/s1.ts", TinyHls.segment(4, 10));
        start(mcpVideo(new JSONObject().put("format", "m3u8").put("embed_url", url("/master.m3u8"))), new JSONObject());
        // Set after the config exists but before the load.
        JalvilixConfig.getInstance().video.gracePeriod = 0;
        sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());

        // The session reads the variant nearest 1.24 Mbit/s: 2 s of content, a 2 s ad, 2 s of content.
        double[] markers = await(JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_LIST, 15).getDoubleArray("adlist");
        // The ad starts 2 s into the 6 s stream: 2 / 6 × 100 = 33.33 percent.
        assertEquals(100.0 / 3, markers[0], 0.01);
        // Content 3 s lies past the 2 s content block, so the 2 s ad is added, giving 5 s of
        // stream. Content 1 s comes before the ad and is unchanged.
        assertEquals(5.0, sdk.video.getStreamTimeFromContentTime(3.0), 0.001);
        assertEquals(1.0, sdk.video.getStreamTimeFromContentTime(1.0), 0.001);

        // Past the grace period (0 s of content here), seeking to half the stream (content 3 s)
        // plays the ad first, then resumes at the target.
        awaitPlayhead(b -> b.getLong("ts") >= 600);
        // The seek is issued once ts has passed 600 ms.
        assertTrue(sdk.video.seek(50));
        // A playhead with ots between 2500 and 3500 ms must report ts 2000, because content time
        // holds at the ad's start while the ad plays.
        Bundle inAd = awaitPlayhead(b -> b.getLong("ots") >= 2500 && b.getLong("ots") < 3500);
        assertEquals(2000, inAd.getLong("ts"));
        Bundle resumed = awaitPlayhead(b -> b.getLong("ots") >= 4500);
        assertTrue(resumed.toString(), resumed.getLong("ts") >= 3000);
        // Content time is stream time less the ad (the tracker reports it 0.1 s ahead).
        assertEquals(2.0, (resumed.getLong("ots") - resumed.getLong("ts")) / 1000.0, 0.15);
        // Block 1 is the second content block, which starts at 2 s of content.
        assertEquals(2, await(JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED, 5, b -> b.getInt("block") == 1).getInt("blockStartTime"));
        synchronized (requests) {
            // Index 0 is the master, and the next request must be the 1.3 Mbit/s variant, not
            // low.m3u8.
            assertTrue(requests.toString(), requests.get(1).startsWith("/v.m3u8@"));
        }
    }

    @Test
    public void timedMetadataAndPlaylistTagsReachTheSessionTheUiAndTheListeners() throws Exception {
        String beacon = "{\"event_id\":\"e1\",\"external_id\":\"x1\",\"title\":\"Second half\"}";
        serveStream(2);
        // Adds the session-id tag to the media playlist. The space after the colon must be
        // dropped, since the session reports "sess-9".
        files.put("/v.m3u8", files.get("/v.m3u8").toString().replace("#EXT-X-PLAYLIST-TYPE:VOD\n", "#EXT-X-PLAYLIST-TYPE:VOD\n#JALVILIX-SESSION-ID: sess-9\n"));
        // Three ID3 PRIV frames at the first segment's middle frame, 2 s into the stream. Each
        // owner is a type plus a URL-encoded payload.
        files.put("/s0.ts", TinyHls.segment(0, 10,
                "type=beacon&payload=" + java.net.URLEncoder.encode(beacon, "UTF-8") + "&ts_abs=1700000000",
                "type=caption&payload=" + java.net.URLEncoder.encode("text=Kick off", "UTF-8"),
                "type=cue&payload=" + java.net.URLEncoder.encode("type=cid&upip=up7", "UTF-8")));
        start(mcpVideo(new JSONObject().put("format", "m3u8").put("embed_url", url("/master.m3u8"))), new JSONObject());
        sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());

        // The beacon's JSON fields arrive as separate bundle strings, and ts_abs is passed on as
        // the timestamp of a stream-time event.
        Bundle beaconInfo = awaitData(JalvilixGlobals.DataEvent.NEW_BEACON_INFO);
        assertEquals("e1", beaconInfo.getString("event_id"));
        assertEquals("Second half", beaconInfo.getString("title"));
        assertEquals("1700000000", awaitData(JalvilixGlobals.DataEvent.NEW_STREAM_TIME_INFO).getString("timestamp"));
        await(JalvilixGlobals.VideoEvent.VIDEO_CC_AVAILABLE, 5);
        // Idles once more so that the UI's posted updates are applied before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(ui).contains("Second half"));
        assertTrue(text(ui).contains("Kick off"));
        // The cue's program id asks the backend for the new event's metadata.
        for (int i = 0; i < 100 && !backend.requests.toString().contains("/upid/up7"); i++) Thread.sleep(50);
        // The cue's upid, up7, must have reached the backend within the 5 s polled above.
        assertTrue(backend.requests.toString(), backend.requests.toString().contains("/upid/up7"));
        assertEquals("sess-9", sdk.video.getVideoSession().getJalvilixSessionId());
    }
    /** The first view under the root showing this text. */
    private static android.view.View find(android.view.View root, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static void touch(android.view.View view, float x, int action) {
        // Down time and event time are both 0, and y is fixed at 4.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, 4, 0));
    }

    @Test
    public void controlBarShowsPlaybackAndItsTapsPauseResumeAndSeek() throws Exception {
        serveStream(4);
        start(mcpVideo(new JSONObject().put("format", "m3u8").put("embed_url", url("/master.m3u8"))), new JSONObject());
        sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());
        // Waits until playback has moved 400 ms in before reading the bar.
        awaitPlayhead(b -> b.getLong("ts") >= 400);
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View bar = ui.findViewById(com.jalvilix.androidsdk.R.id.jalvilixControlBar);
        // serveStream(4) makes 8 s, so while playing the bar shows a Pause button and "0:00 /
        // 0:08".
        assertTrue(text(bar), text(bar).matches(".*Pause\\|.*0:00 / 0:08\\|.*"));

        // Buttons are found by their text, which flips between Pause and Play; the idle lets that
        // change land before the next lookup.
        find(bar, "Pause").performClick();
        await(JalvilixGlobals.VideoEvent.VIDEO_PAUSED, 5);
        shadowOf(Looper.getMainLooper()).idle();
        find(bar, "Play").performClick();
        await(JalvilixGlobals.VideoEvent.VIDEO_RESUMED, 5);

        // A tap at the middle of the seek bar seeks to half the stream.
        android.view.View track = ((android.view.ViewGroup) find(bar, JalvilixSeekBarUI.class)).getChildAt(0);
        // A down and an up at half the track width make one tap. Half of 8 s is 4 s, and the check
        // below accepts 3500 to 5500 ms.
        touch(track, track.getWidth() / 2f, android.view.MotionEvent.ACTION_DOWN);
        touch(track, track.getWidth() / 2f, android.view.MotionEvent.ACTION_UP);
        Bundle after = awaitPlayhead(b -> b.getLong("ts") >= 3500);
        assertTrue(after.toString(), after.getLong("ts") < 5500);
    }

    private static android.view.View find(android.view.View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void cea608BytesBecomeCaptionTextAndTheSettingsViewRestylesIt() throws Exception {
        serveStream(2);
        start(mcpVideo(new JSONObject().put("format", "m3u8").put("embed_url", url("/master.m3u8"))), new JSONObject());
        Bundle cc = new Bundle();
        cc.putBoolean("is608", true);
        // Roll-up (sent twice, as 608 sends control codes), then the characters, with their parity bits.
        cc.putByteArray("caption", new byte[]{0x14, 0x25, 0x14, 0x25, (byte) 0xC8, 0x45, (byte) 0xCC, (byte) 0xCC, 0x4F, (byte) 0x80});
        // Published straight onto the SDK's internal events; no video is loaded in this test.
        JalvilixSDK.publishInternalEvent(com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent.REQUEST_CC_PRINT_TO_TEXTBOX, cc);
        await(JalvilixGlobals.VideoEvent.VIDEO_CC_AVAILABLE, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // getRows returns the caption rows as TextViews, and the decoded text must appear as one
        // of them.
        JalvilixCC608UI rows = ui.findViewById(com.jalvilix.androidsdk.R.id.cc608Holder);
        StringBuilder shown = new StringBuilder();
        for (android.widget.TextView row : rows.getRows()) shown.append(row.getText()).append('|');
        assertTrue(shown.toString(), shown.toString().contains("HELLO|"));

        // A tap on the captions opens their settings; picking Serif restyles the caption views.
        ui.findViewById(com.jalvilix.androidsdk.R.id.ccText).performClick();
        ui.findViewById(com.jalvilix.androidsdk.R.id.typeface_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the raw caption text and the 608 rows take the new typeface.
        assertEquals(android.graphics.Typeface.SERIF, ((android.widget.TextView) ui.findViewById(com.jalvilix.androidsdk.R.id.ccRawText)).getTypeface());
        assertEquals(android.graphics.Typeface.SERIF, rows.getRows()[0].getTypeface());
    }

    @Test
    public void vpaidAdPageLoadsAndItsBridgeRelaysTheAdsEvents() throws Exception {
        serveStream(2);
        files.put("/vpaid.xml", "<VAST version=\"3.0\"><Ad id=\"v1\"><InLine><AdSystem>Srv</AdSystem><AdTitle>Play</AdTitle>"
                + "<Creatives><Creative><Linear><Duration>00:00:10</Duration><AdParameters><![CDATA[{\"k\":1}]]></AdParameters>"
                + "<VideoClicks><ClickThrough>" + url("/click") + "</ClickThrough></VideoClicks><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"application/javascript\" apiFramework=\"VPAID\" width=\"16\" height=\"16\">"
                + url("/unit.js") + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        // The vpaid plugin is given both the VAST tag and the page that hosts the ad unit.
        start(mcpVideo(new JSONObject().put("format", "m3u8").put("embed_url", url("/master.m3u8"))), new JSONObject()
                .put("vpaid", new JSONObject().put("adUrl", url("/vpaid.xml")).put("player_url", url("/vpaid.html"))));
        sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());

        JalvilixVpaidView page = ui.findViewById(com.jalvilix.androidsdk.R.id.adVpaidView);
        // Polls up to 250 rounds of 20 ms for the ad page's WebView to load a URL.
        for (int i = 0; i < 250 && shadowOf(page).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The page URL gets a device=android query.
        assertEquals(url("/vpaid.html") + "?device=android", shadowOf(page).getLastLoadedUrl());
        assertEquals(android.view.View.VISIBLE, page.getVisibility());
        // The page's script calls the bridge.
        Object bridge = shadowOf(page).getJavascriptInterface("anvvpaidinterface");
        // getConfig returns JSON built from the VAST: the media file URL as adUnit, the
        // AdParameters CDATA as adParams, and the 00:00:10 duration as 10000 ms.
        JSONObject config = new JSONObject((String) call(bridge, "getConfig"));
        assertEquals(url("/unit.js"), config.getString("adUnit"));
        assertEquals("{\"k\":1}", config.getString("adParams"));
        assertEquals(10000, config.getInt("adDuration"));
        // The ad's own start event is reported as VIDEO_STARTED.
        call(bridge, "dispatchEvent", "{\"eventName\":\"start\"}");
        await(JalvilixGlobals.VideoEvent.VIDEO_STARTED, 5);
        call(bridge, "dispatchEvent", "{\"eventName\":\"complete\"}");
        // The content follows the ad.
        await(JalvilixGlobals.VideoEvent.VIDEO_PREPARED, 10);
        // Once the ad completes, the page is made invisible rather than gone.
        assertEquals(android.view.View.INVISIBLE, page.getVisibility());
    }

    private static Object call(Object target, String method, Object... args) throws Exception {
        // Every parameter is taken to be a String, which fits both bridge methods called here.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = target.getClass().getMethod(method, types);
        // getMethod finds only public methods; setAccessible lets invoke work even when the
        // bridge's class itself is not public.
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    @Test
    public void vrItemGoesToTheVrPlayerWhoseWidgetCannotRenderIt() throws Exception {
        serveStream(2);
        // Runs before getInstance and turns on the VR player for the item.
        configure = c -> c.ui.isVrPlayerActive = true;
        start(mcpVideo(new JSONObject().put("format", "m3u8").put("embed_url", url("/master.m3u8"))), new JSONObject());
        sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());
        Bundle error = await(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, 10);
        // The VR player's widget cannot render the item, so playback fails with a message naming
        // its URL.
        assertEquals("360 video rendering is not available: " + url("/master.m3u8"), error.getString("message"));
        // The CDN gets no request at all; even the master playlist is never fetched.
        assertTrue(requests.toString(), requests.isEmpty());
    }

    @Test
    public void palNonceFromThePalLibraryGoesIntoTheVideoRequest() throws Exception {
        serveStream(2);
        // With the pal plugin configured, the video request body must carry a nonce.
        start(mcpVideo(new JSONObject().put("format", "m3u8").put("embed_url", url("/master.m3u8"))),
                new JSONObject().put("pal", new JSONObject().put("description_url", "http://127.0.0.1/watch")));
        sdk.video.load("v1", JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, JalvilixPlaybackOptions.getInstance());
        await(JalvilixGlobals.VideoEvent.VIDEO_STARTED, 10);
        String body;
        // bodies is read while holding the lock on backend.requests.
        synchronized (backend.requests) {
            body = backend.bodies.stream().filter(b -> b.contains("\"mcp_video_id\":\"v1\"")).findFirst().get();
        }
        // The nonce must be 32 lowercase hex characters.
        assertTrue(body, body.matches(".*\"pal_nonce\":\"[0-9a-f]{32}\".*"));
    }
}
