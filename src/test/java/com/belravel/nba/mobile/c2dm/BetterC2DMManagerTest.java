/*
 * Checks that BetterC2DMManager's push opt-in and tag choices are kept locally and posted to the
 * device store. A MockWebServer on port 8765 serves tag XML and records each /sso/device body in
 * stored. Setting deviceStoreCode away from 200 turns the store into a failure. The listener turns
 * each callback into a string in heard, which the test waits on. A second init at the end shows
 * what was kept.
 */
package com.belravel.nba.mobile.c2dm;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Push: the opt-in and the tags the push cards and onboarding set are kept and sent to the device store. */
@RunWith(RobolectricTestRunner.class)
public class BetterC2DMManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final List<JSONObject> stored = new ArrayList<>();
    /**
     * Volatile because the test changes it while the dispatcher reads it on the server's thread.
     */
    private volatile int deviceStoreCode = 200;
    private final List<String> heard = new ArrayList<>();

    private final BetterC2DMManager.RegistrationListener listener = new BetterC2DMManager.RegistrationListener() {
        public void onRegistrationSuccess(BetterC2DMManager.C2DMCode code) { heard.add("registered " + code); }
        public void onRegistrationError(BetterC2DMManager.C2DMCode code) { heard.add("error " + code); }
        public void onSettingsUpdateSuccess() { heard.add("settings saved"); }
        public void onSettingsUpdateError() { heard.add("settings failed"); }
    };

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Three tags: news is on by default, scores is off and staff is hidden.
                if (request.getPath().startsWith("/app/Push/Tags"))
                    return new MockResponse().setBody("<Tags><Tag Id=\"news\" Description=\"News\" EnabledByDefault=\"true\"/>"
                            + "<Tag Id=\"scores\" Description=\"Scores\"/><Tag Id=\"staff\" Hidden=\"true\"/></Tags>");
                // The body is recorded only while the store answers 200; otherwise it answers
                // deviceStoreCode. Any other path gets 404 while the store is healthy.
                if (request.getPath().equals("/sso/device") && deviceStoreCode == 200) {
                    try {
                        stored.add(new JSONObject(request.getBody().readUtf8()));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return new MockResponse().setBody("{}");
                }
                return new MockResponse().setResponseCode(deviceStoreCode == 200 ? 404 : deviceStoreCode).setBody("{}");
            }
        });
        // Started before the managers' init below so their first fetches reach it.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        Application app = RuntimeEnvironment.getApplication();
        // the managers start again, now with the server up
        BetterC2DMManager.init(app);
        BelravelAccountManager.init(app);
        // Tag data loads asynchronously after init.
        waitFor(() -> BetterC2DMManager.getTagData() != null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void optInAndTagsAreKeptAndStored() throws Exception {
        // Only default-on tags start enabled, while getTagData holds all three, the hidden one
        // included.
        assertEquals(new HashSet<>(Arrays.asList("news")), BetterC2DMManager.getAllTags());
        assertEquals(3, BetterC2DMManager.getTagData().size());

        // the push card's switch
        BetterC2DMManager.updateSetting("scores", true, listener);
        // The stored body's tags then list news and scores in that order.
        waitFor(() -> heard.contains("settings saved"));
        assertEquals("[\"news\",\"scores\"]", stored.get(stored.size() - 1).getJSONArray("tags").toString());

        // onboarding's opt-in: the choice is kept; the push token needs Google Play services, which the host lacks
        BetterC2DMManager.optIn(true, listener);
        // Opting in reports "error ERROR" because no push token can be had, yet the opt-in choice
        // itself is still kept.
        waitFor(() -> heard.contains("error ERROR"));
        assertTrue(BetterC2DMManager.HAS_OPTED_IN);

        // a failed device store leaves the push card to revert its switch
        deviceStoreCode = 500;
        // The array form sets several tags at once; with the store returning 500 the listener
        // hears "settings failed".
        BetterC2DMManager.updateSetting(new String[]{"news"}, new boolean[]{false}, listener);
        waitFor(() -> heard.contains("settings failed"));

        // the next start reads what was kept
        BetterC2DMManager.HAS_OPTED_IN = false;
        // Clearing the flag first makes the assertion prove that init reloads it. The reloaded
        // tags are only scores, so news=false was kept locally even though the store rejected it.
        BetterC2DMManager.init(RuntimeEnvironment.getApplication());
        assertTrue(BetterC2DMManager.HAS_OPTED_IN);
        assertEquals(new HashSet<>(Arrays.asList("scores")), BetterC2DMManager.getAllTags());
    }
}
