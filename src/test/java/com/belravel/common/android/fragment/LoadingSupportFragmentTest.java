/*
 * Runs a LoadingSupportFragment subclass with one loader of type 7 against three queued responses:
 * a first load, a refresh and a failing refresh. Every hook appends to calls, so the single
 * assertion checks both the routing by loader type and the order. The first response goes to the
 * first-load hooks, the second to the refresh hooks, and the 503 goes to serverError with
 * wasRefresh true.
 */
package com.belravel.common.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.xml.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A LoadingSupportFragment's loaders hand feeds to its load, refresh and error hooks by loader type. */
@RunWith(RobolectricTestRunner.class)
public class LoadingSupportFragmentTest
{
    public static class HomeFragment extends LoadingSupportFragment
    {
        final List<String> calls = new ArrayList<>();
        String url;
        DataSupportLoader loader;

        @Override protected void initLoaders()
        {
            // The type 7 given here comes back as every hook's type argument, which the expected
            // strings check.
            loader = new DataSupportLoader(7, this)
            {
                @Override protected String getLoadingUrl() { return url; }
                // Overridden only to record the status code and whether the failing load was a
                // refresh.
                @Override protected void serverError(Connection c, boolean wasRefresh, boolean simple) { calls.add("error " + c.code + " " + wasRefresh); }
            };
        }
        /**
         * dispatchLoad(false) is the first load, while refresh passes the user flag on to the
         * loader.
         */
        @Override protected void dispatchLoaders() { loader.dispatchLoad(false); }
        @Override protected void dispatchLoadersRefresh(boolean userRefresh) { loader.refresh(userRefresh); }
        @Override protected void loadWithNode(int type, Node node) { calls.add("load " + type + " " + node.getAttributeWithName("Id")); }
        @Override protected void loadRefreshWithNode(int type, Node node) { calls.add("reload " + type + " " + node.getAttributeWithName("Id")); }
        @Override protected void populate(int type) { calls.add("populate " + type); }
        @Override protected void populateRefresh(int type) { calls.add("repopulate " + type); }
    }

    private static void waitFor(HomeFragment fragment, int calls) throws InterruptedException
    {
        // Waits until enough hooks have run and the loader is idle, for about 3 seconds at most.
        // The isLoading check keeps the next refresh from starting while a load is still in
        // flight.
        for (int i = 0; i < 300 && (fragment.calls.size() < calls || fragment.loader.isLoading()); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadersFeedTheHooksOfTheirType() throws Exception
    {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // MockWebServer answers requests in queue order, so the first load, the first refresh and
        // the second refresh get these three responses in turn.
        server.enqueue(new MockResponse().setBody("<Home Id=\"1\"/>"));
        server.enqueue(new MockResponse().setBody("<Home Id=\"2\"/>"));
        server.enqueue(new MockResponse().setResponseCode(503));
        HomeFragment fragment = new HomeFragment();
        fragment.url = server.url("/home").toString();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once rather than on a later looper pass.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "home").commitNow();
        // Two hooks, load and populate, mark the end of the first load.
        waitFor(fragment, 2);
        fragment.refresh();
        waitFor(fragment, 4);
        fragment.refresh();
        // The failing refresh adds only one hook, the error, bringing the total to 5.
        waitFor(fragment, 5);
        // The server is shut down before asserting, so a failed assertion doesn't leave it open.
        server.shutdown();

        assertEquals("[load 7 1, populate 7, reload 7 2, repopulate 7, error 503 true]", fragment.calls.toString());
    }
}
