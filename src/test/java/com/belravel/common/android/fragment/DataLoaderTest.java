/*
 * Drives DataLoader against a local MockWebServer through an anonymous subclass that always loads
 * from the server URL, and records the wrapper's callbacks in calls. The success test checks the
 * callback order, then exercises Node's lookup helpers on the parsed feed. The failure test checks
 * that a 404 reaches no callback and that ConnectionFactory's default parameters go out with the
 * request. dispatchAndWait waits for the background fetch by polling calls while draining the main
 * looper, where the results are posted.
 */
package com.belravel.common.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** DataLoader fetches a feed through ConnectionFactory, NodeFactory parses it, the wrapper gets it. */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest
{
    /**
     * JUnit makes a new instance for each test, so each test gets its own server and queued
     * responses don't carry over.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> calls = new ArrayList<>();
    private Node loaded;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 takes any free port, so runs don't collide, and the loopback address keeps every
        // request local.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception
    {
        server.shutdown();
    }

    private DataLoader loader(final String path)
    {
        return new DataLoader(0, RuntimeEnvironment.getApplication())
        {
            // These overrides force a network load: loading is always required and canned data is
            // off, so the URL below is the only source.
            @Override protected boolean loadRequired() { return true; }
            @Override protected boolean cannedEnabled() { return false; }
            @Override protected int getLoadingPath() { return 0; }
            // server.url resolves the path against the server's host and the port it picked.
            @Override protected String getLoadingUrl() { return server.url(path).toString(); }
        };
    }

    private final DataLoader.LoadFunctionWrapper wrapper = new DataLoader.LoadFunctionWrapper()
    {
        // The node is kept for the assertions, and each hook appends its name so the test can
        // check which hooks ran and in what order.
        @Override public void loadCallback(Node node) { loaded = node; calls.add("load"); }
        @Override public void loadJSONCallback(String jsonData) { calls.add("json"); }
        // Records whether populate ran on the main thread; the test expects true.
        @Override public void populateCallback() { calls.add("populate:" + (Looper.myLooper() == Looper.getMainLooper())); }
    };

    private void dispatchAndWait(DataLoader loader) throws Exception
    {
        loader.dispatchLoad(wrapper, false);
        // takeRequest blocks until the request arrives, so the polling below only starts once the
        // fetch is under way.
        server.takeRequest();
        // Polls for at most 300 rounds of 10 ms, about 3 seconds, and drains the main looper each
        // time because the callbacks are posted there.
        for (int i = 0; i < 300 && calls.isEmpty(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the first callback, one more pause and drain lets a following callback such as
        // populate run as well.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loaderFetchesAndParsesTheFeed() throws Exception
    {
        server.enqueue(new MockResponse().setBody(
                "<?xml version=\"1.0\"?><Radio InHomeMarket=\"I\" Count=\"2\">"
                        + "<Stream Id=\"1\" Enabled=\"true\"><Label>Home feed</Label><Url><![CDATA[http://127.0.0.1/a?x=1&y=2]]></Url></Stream>"
                        + "<Stream Id=\"2\"><Update>30</Update></Stream></Radio>"));
        dispatchAndWait(loader("/radio"));

        // load runs before populate, and the JSON hook is not called for this feed.
        assertEquals("[load, populate:true]", calls.toString());
        assertEquals("I", loaded.getAttributeWithName("InHomeMarket"));
        // The second argument is the default, which is unused here because Count is present and
        // parses to 2.
        assertEquals(2, loaded.getIntAttributeWithName("Count", 0));
        assertNull(loaded.getAttributeWithName("Missing"));
        List<Node> streams = loaded.getChildrenWithName("Stream");
        assertEquals(2, streams.size());
        assertTrue(streams.get(0).getBooleanAttributeWithName("Enabled"));
        // The second stream has no Enabled attribute, so this checks that a missing boolean reads
        // as false.
        assertFalse(streams.get(1).getBooleanAttributeWithName("Enabled"));
        assertEquals("Home feed", streams.get(0).getTextForChild("Label"));
        // The CDATA section keeps the URL's ampersand as plain text, which would otherwise have to
        // be escaped in the XML.
        assertEquals("http://127.0.0.1/a?x=1&y=2", streams.get(0).getTextForChild("Url"));
        // The text 30 inside Update is read as a long.
        assertEquals(30L, streams.get(1).getLongChildWithName("Update", 0));
        // A lookup through a missing child still returns a node rather than null, so a chain like
        // this doesn't throw; hasChildWithName is how presence is tested.
        assertEquals("", loaded.getChildWithName("Nothing").getTextForChild("Deeper"));
        assertFalse(loaded.hasChildWithName("Nothing"));
    }

    @Test
    public void failedRequestCallsNoCallbackAndRequestsCarryDefaults() throws Exception
    {
        // DEFAULT_PARAMETERS is static, so this mode value stays set for any later test in the
        // same process.
        ConnectionFactory.DEFAULT_PARAMETERS.put("mode", "team");
        server.enqueue(new MockResponse().setResponseCode(404).setBody("<Error/>"));
        loader("/missing").dispatchLoad(wrapper, false);
        RecordedRequest request = server.takeRequest();
        // The test expects the default parameter in the query of the request the loader sent.
        assertEquals("team", request.getRequestUrl().queryParameter("mode"));
        // A fixed wait replaces polling here, because success means that no callback ever arrives.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());

        // Port 1 on loopback has no listener, so the connection fails, and the test expects a
        // result with code 0 rather than an exception.
        assertEquals(0, ConnectionFactory.getConnection("http://127.0.0.1:1/none",
                ConnectionFactory.RequestMethod.GET, null, null, null, false, false, false).code);
        // Malformed XML is expected to parse to null rather than throw.
        assertNull(NodeFactory.nodeFromString("<Open><Unclosed></Open>"));
    }
}
