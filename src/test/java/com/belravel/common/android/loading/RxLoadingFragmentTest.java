/*
 * Hosts an RxLoadingFragment subclass in an activity and waits until onDataAvailable hands it a
 * StatsGroups built from a served XML feed. The subclass supplies the URL through an Observable,
 * gives the model class to build, and turns auto-update off. The assertions then read the heading,
 * the group count and the primary column from the built model.
 */
package com.belravel.common.android.loading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belravel.common.android.util.tablet.StatsGroups;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rx.Observable;

/** A resumed RxLoadingFragment loads its feed and builds the model class from it. */
@RunWith(RobolectricTestRunner.class)
public class RxLoadingFragmentTest
{
    public static class StatsFragment extends RxLoadingFragment<StatsGroups>
    {
        String url;
        StatsGroups data;

        @Override protected void onDataAvailable(StatsGroups data) { this.data = data; }
        @Override protected Class<StatsGroups> getClazz() { return StatsGroups.class; }
        /**
         * Observable.just captures url when this method is called, so the URL has to be set before
         * the fragment is attached, as the test does.
         */
        @Override protected Observable<String> getLoadingUrlObservable() { return Observable.just(url); }
        /**
         * With auto-update off, the one queued response is all the fragment is expected to fetch.
         */
        @Override protected boolean shouldAutoUpdate() { return false; }
    }

    @Test
    public void resumedFragmentLoadsAndBuildsItsModel() throws Exception
    {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("<StatsGroups Heading=\"Passing\">"
                + "<StatsGroup Primary=\"3\"/><StatsGroup Primary=\"1\"/></StatsGroups>"));
        StatsFragment fragment = new StatsFragment();
        fragment.url = server.url("/Team/Stats").toString();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "stats").commitNow();
        // Polls at most 300 rounds of 10 ms, draining the main looper where the built model is
        // delivered.
        for (int i = 0; i < 300 && fragment.data == null; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.shutdown();

        assertEquals("Passing", fragment.data.heading);
        // Two StatsGroup elements give a size of 2.
        assertEquals(2, fragment.data.size());
        // The assertion expects the first group's Primary of 3, not the second group's 1.
        assertEquals(3, fragment.data.getPrimaryColumn());
    }
}
