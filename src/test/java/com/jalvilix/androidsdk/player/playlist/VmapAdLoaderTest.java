/*
 * Serves a VMAP document from a loopback MockWebServer and checks that VmapAdLoader turns each ad
 * break into a playable whose VAST play URL is that break's media file. The preroll carries its
 * VAST inline, but the midroll only points at a second URL that the loader must fetch, so
 * responses are queued in the order the loader asks for them. A second load with the start-only
 * flag must stop at the preroll, and a load after shutdown must give null.
 */
package com.jalvilix.androidsdk.player.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A VMAP from loopback: its breaks' VAST ads, inline or behind an ad tag URI, become the playlist's ad playables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VmapAdLoaderTest {

    /**
     * Builds a minimal inline VAST 3.0 ad with one progressive MP4 media file; the media argument
     * is the URL the test later expects back from getPlayURL.
     */
    private static String vast(String id, String media) {
        return "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine><AdSystem>Srv</AdSystem><AdTitle>" + id + "</AdTitle>"
                + "<Impression>http://127.0.0.1/imp</Impression><Creatives><Creative><Linear><Duration>00:00:10</Duration>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
                + media + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * Wraps an ad source in a linear AdBreak; an offset of "start" marks the preroll, and a clock
     * value such as 00:05:00.000 a midroll.
     */
    private static String adBreak(String offset, String id, String source) {
        return "<vmap:AdBreak timeOffset=\"" + offset + "\" breakType=\"linear\" breakId=\"" + id + "\">"
                + "<vmap:AdSource id=\"" + id + "-src\" allowMultipleAds=\"true\">" + source + "</vmap:AdSource></vmap:AdBreak>";
    }

    @Test
    public void breaksGiveTheirAdsAndStartOnlyKeepsThePreroll() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            String vmap = "<?xml version=\"1.0\"?><vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">"
                    + adBreak("start", "pre", "<vmap:VASTAdData>" + vast("pre", server.url("/pre.mp4").toString()) + "</vmap:VASTAdData>")
                    + adBreak("00:05:00.000", "mid", "<vmap:AdTagURI templateType=\"vast3\"><![CDATA["
                            + server.url("/mid.xml") + "]]></vmap:AdTagURI>")
                    + "</vmap:VMAP>";
            // Queue order matches request order: the VMAP, then the midroll's AdTagURI, then the
            // VMAP again for the second load, which never asks for the midroll.
            server.enqueue(new MockResponse().setBody(vmap));
            server.enqueue(new MockResponse().setBody(vast("mid", server.url("/mid.mp4").toString())));
            server.enqueue(new MockResponse().setBody(vmap));

            ArrayList<Playable> all = VmapAdLoader.loadVmapAds(server.url("/vmap.xml").toString(), false);
            assertEquals(2, all.size());
            assertEquals(server.url("/pre.mp4").toString(), all.get(0).getVast().getPlayURL());
            assertEquals(server.url("/mid.mp4").toString(), all.get(1).getVast().getPlayURL());

            ArrayList<Playable> start = VmapAdLoader.loadVmapAds(server.url("/vmap.xml").toString(), true, false);
            assertEquals(1, start.size());
            assertEquals(server.url("/pre.mp4").toString(), start.get(0).getVast().getPlayURL());

            // An unreachable document gives null, not an empty list.
            server.shutdown();
            assertNull(VmapAdLoader.loadVmapAds(server.url("/vmap.xml").toString(), false));
        } finally {
            server.shutdown();
        }
    }
}
