/*
 * Checks that ManifestLoaderFragment fetches the emoji manifest, hands it to its host's
 * onPostExecute, and keeps a copy in SharedPreferences keyed by the manifest URL. The cached copy
 * is used only when the server cannot be reached, not when it answers with an error. load attaches
 * a new fragment to a new Host each time and polls the main looper, so every call is a separate
 * load.
 */
package com.belravel.nbamoji.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belravel.nbamoji.EmojiManifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The retained loader fetches the emoji manifest, hands it to its host and falls back to its cache. */
@RunWith(RobolectricTestRunner.class)
public class ManifestLoaderFragmentTest
{
    /** A host activity, as the fragment requires. */
    public static class Host extends FragmentActivity implements ManifestLoaderFragment.TaskCallbacks
    {
        /**
         * Collects every manifest the fragment delivers, so a test can tell whether none, one or
         * several arrived.
         */
        final List<EmojiManifest> manifests = new ArrayList<>();

        @Override public void onPostExecute(EmojiManifest result) { manifests.add(result); }
    }

    private final MockWebServer server = new MockWebServer();
    private String url;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the system pick a free port; the URL is taken from the server afterwards.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        url = server.url("/app/emoji/manifest.json").toString();
    }

    @After
    public void tearDown() throws Exception
    {
        server.shutdown();
    }

    private SharedPreferences cache()
    {
        // The file name must match the one the fragment writes to; its entries are keyed by the
        // manifest URL.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                "Manifest Loader Fragment Shared Preferences File Name", Context.MODE_PRIVATE);
    }

    /** Adds a loader to a new host and idles the main looper until the host hears of a manifest, for up to a second. */
    private Host load() throws InterruptedException
    {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment at once, so its load starts before polling begins.
        host.getSupportFragmentManager().beginTransaction().add(ManifestLoaderFragment.newInstance(url), "loader").commitNow();
        // At most 100 rounds of 10 ms each; a load that delivers nothing returns after about a
        // second with an empty list.
        for (int i = 0; i < 100 && host.manifests.isEmpty(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return host;
    }

    @Test
    public void manifestFromTheServerReachesTheHostAndIsCached() throws Exception
    {
        server.enqueue(new MockResponse().setBody("{\"version\":3}"));
        Host host = load();

        assertEquals(1, host.manifests.size());
        assertNotNull(host.manifests.get(0));
        assertEquals("/app/emoji/manifest.json", server.takeRequest().getPath());
        // The fetched manifest is stored under its own URL.
        assertTrue(cache().contains(url));
    }

    @Test
    public void onlyAFailedRequestFallsBackToTheCachedManifest() throws Exception
    {
        // Seeds the cache so the error case below can show it is ignored.
        cache().edit().putString(url, "{}").commit();
        // An error status is no manifest, and the cache is not read.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        assertTrue(load().manifests.isEmpty());

        // No server: the cached copy is handed on, if there is one.
        server.shutdown();
        // With the server down, the request fails and the seeded "{}" is delivered.
        assertEquals(1, load().manifests.size());
        cache().edit().clear().commit();
        // With the cache cleared and no server, nothing is delivered.
        assertTrue(load().manifests.isEmpty());
    }
}
