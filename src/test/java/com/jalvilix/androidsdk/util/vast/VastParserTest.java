/*
 * Drives VastParser with hand-built VAST documents, either streamed from memory or fetched from a
 * loopback MockWebServer. One test follows a wrapper to its inline ad and checks the merge: the
 * wrapper's id and version survive, impressions, tracking events and companions from both are
 * combined, and the outer document is requested before the inner one. Another sets a wrapper limit
 * of zero to show that sequenced ads form a pod sorted by sequence. The last checks that broken or
 * empty documents give null from getVast, while readVast throws.
 */
package com.jalvilix.androidsdk.util.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvilix.androidsdk.util.vast.VastModels.Ad;
import com.jalvilix.androidsdk.util.vast.VastModels.LinearCreative;
import com.jalvilix.androidsdk.util.vast.VastModels.TrackingEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** VAST 2/3 parsing: wrappers fetched from loopback and merged, sequenced pods, broken documents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastParserTest {

    /**
     * An inline VAST 2.0 ad with a 15.5 s linear creative, one start tracker, a click-through, one
     * progressive MP4 and an HTML companion; the pod test renames its id "inner".
     */
    private static final String INLINE = "<VAST version=\"2.0\"><Ad id=\"inner\"><InLine>"
            + "<AdSystem version=\"1\">Srv</AdSystem><AdTitle>Spot</AdTitle>"
            + "<Impression><![CDATA[http://127.0.0.1/imp-inner]]></Impression>"
            + "<Creatives><Creative id=\"c1\"><Linear><Duration>00:00:15.500</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">http://127.0.0.1/start-inner</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://127.0.0.1/click</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"800\">"
            + "http://127.0.0.1/ad.mp4</MediaFile></MediaFiles></Linear></Creative>"
            + "<Creative><CompanionAds><Companion id=\"banner\" width=\"300\" height=\"250\">"
            + "<HTMLResource><![CDATA[<b>in</b>]]></HTMLResource></Companion></CompanionAds></Creative></Creatives>"
            + "</InLine></Ad></VAST>";

    /**
     * A VAST 3.0 wrapper that points at url and adds its own impression, a 25% progress tracker
     * and a static-image companion, so the merge can be told apart from the inline data.
     */
    private static String wrapper(String url) {
        return "<VAST version=\"3.0\"><Ad id=\"outer\"><Wrapper><AdSystem>Wrap</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + url + "]]></VASTAdTagURI>"
                + "<Impression>http://127.0.0.1/imp-wrapper</Impression>"
                + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><TrackingEvents>"
                + "<Tracking event=\"progress\" offset=\"25%\">http://127.0.0.1/progress-wrapper</Tracking>"
                + "</TrackingEvents></Linear></Creative>"
                + "<Creative><CompanionAds><Companion id=\"banner\" width=\"300\" height=\"250\">"
                + "<StaticResource creativeType=\"image/png\">http://127.0.0.1/w.png</StaticResource>"
                + "</Companion></CompanionAds></Creative></Creatives></Wrapper></Ad></VAST>";
    }

    @Test
    public void wrapperIsFetchedFromLoopbackAndItsTrackingMergedIntoTheInlineAd() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            server.enqueue(new MockResponse().setBody(wrapper(server.url("/inner.xml").toString())));
            server.enqueue(new MockResponse().setBody(INLINE));

            // The middle argument is the number of wrapper fetches allowed; 3 leaves room for the
            // single hop to /inner.xml.
            VastModels.Vast vast = VastParser.getVast(server.url("/outer.xml").toString(), 3, true);

            // Version and id come from the outer wrapper even though the inline document says 2.0
            // and inner, while the title comes from the inline ad.
            assertEquals("3.0", vast.version);
            assertEquals(1, vast.adBuffet.size());
            Ad ad = vast.adBuffet.get(0);
            assertEquals("outer", ad.id);
            assertEquals("Spot", ad.adTitle);
            assertEquals(2, ad.impressions.size());
            assertTrue(ad.impressions.contains("http://127.0.0.1/imp-wrapper"));
            LinearCreative linear = (LinearCreative) ad.creatives.get(0);
            // 00:00:15.500 is read as milliseconds: 15 × 1000 + 500 = 15500.
            assertEquals(15500, linear.duration);
            assertEquals("http://127.0.0.1/ad.mp4", linear.mediaFiles.get(0).url);
            assertEquals(VastModels.MediaFileDelivery.PROGRESSIVE, linear.mediaFiles.get(0).delivery);
            List<String> events = new ArrayList<>();
            for (TrackingEvent e : linear.trackingEvents) events.add(e.type + " " + e.value);
            // Inline trackers come first and the wrapper's are appended after them.
            assertEquals(List.of("start http://127.0.0.1/start-inner", "progress http://127.0.0.1/progress-wrapper"), events);
            // The wrapper's companion with its own resource is added beside the inline one.
            List<VastModels.Companion> companions = ((VastModels.CompanionAdsCreative) ad.creatives.get(1)).companions;
            assertEquals(2, companions.size());
            assertEquals("http://127.0.0.1/w.png", ((VastModels.StaticResource) companions.get(1).resource).url);
            // takeRequest returns requests in arrival order, so this shows the outer document was
            // fetched before the inner one.
            assertEquals("/outer.xml", server.takeRequest().getPath());
            assertEquals("/inner.xml", server.takeRequest().getPath());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void wrapperLimitStopsTheChainAndSequencedAdsFormASortedPod() {
        // With no wrapper fetches left the wrapper yields nothing, so only the inline ads remain.
        String doc = "<VAST version=\"3.0\">"
                + INLINE.replaceAll("</?VAST[^>]*>", "").replace("id=\"inner\"", "id=\"b\" sequence=\"2\"")
                + wrapper("http://127.0.0.1:1/never")
                + INLINE.replaceAll("</?VAST[^>]*>", "").replace("id=\"inner\"", "id=\"a\" sequence=\"1\"")
                + "</VAST>";
        VastModels.Vast vast = VastParser.getVast(stream(doc), 0, true);
        assertTrue(vast.adBuffet.isEmpty());
        // Sequenced ads go to adPod and are sorted by sequence, so a comes first even though b
        // appears first in the document.
        assertEquals("a", vast.adPod.get(0).id);
        assertEquals("b", vast.adPod.get(1).id);
    }

    @Test
    public void brokenDocumentsGiveTheirError() throws Exception {
        // The mismatched </Err> closing tag makes the XML malformed, and getVast reports that as
        // null instead of throwing.
        assertNull(VastParser.getVast(stream("<VAST version=\"2.0\"><Error>x</Err></VAST>"), 3, true));
        // An InLine without creatives is dropped, which leaves a document with no ads.
        String noCreatives = "<VAST version=\"2.0\"><Error>http://127.0.0.1/err</Error>"
                + "<Ad><InLine><AdTitle>x</AdTitle></InLine></Ad></VAST>";
        // Calling readVast directly needs a pull parser already placed on the VAST start tag,
        // which nextTag does after setInput.
        org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
        parser.setInput(stream(noCreatives), null);
        parser.nextTag();
        try {
            VastParser.readVast(parser, 3, true);
            throw new AssertionError("expected a VastException");
        } catch (VastModels.VastException e) {
            // The message is compared exactly, so rewording it in VastParser breaks this test.
            assertEquals("No Ad elements were found in the VAST document", e.getMessage());
        }
        assertNull(VastParser.getVast(stream("<VAST><Ad/></VAST>"), 3, true));
    }

    private static ByteArrayInputStream stream(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }
}
