/*
 * Exercises CUEDataViewModel against the local server. A load with download fetches the config,
 * stores it as CUEDataV2.json in the files dir and prefetches its images and audio; a later load
 * without download reads the cached file alone. The second test serves truncated JSON and checks
 * that the failed parse posts nothing and leaves the cached file as it was, so the offline path
 * still yields data. Observers are attached with observeForever, so values arrive without a
 * lifecycle owner.
 */
package com.selrodor.live.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selrodor.live.AppInitializer;
import com.selrodor.live.CueTestServer;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.audio.LightShowUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CUEDataViewModelTest {

    @Test
    public void configIsDownloadedCachedReadBackOfflineAndItsMediaPrefetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize2(app, CueTestServer.API_KEY);
        CueTestServer.hostFresco(app);
        // A concurrent set, since the server dispatches on its own threads while the test thread
        // reads it.
        Set<String> requested = ConcurrentHashMap.newKeySet();
        okhttp3.mockwebserver.Dispatcher config = CueTestServer.config();
        MockWebServer server = CueTestServer.start(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requested.add(request.getPath());
                // Records every path, then answers as the shared config dispatcher does.
                return config.dispatch(request);
            }
        });
        AtomicReference<CUEData> online = new AtomicReference<>();
        CUEDataViewModel model = new CUEDataViewModel(app);
        model.getCueData().observeForever(online::set);
        model.loadData(true);
        String audio = "http://127.0.0.1:38417/audio/show.mp3";
        // The local file that the config's audio URL is saved to; its existence shows the track
        // was prefetched.
        File track = new File(LightShowUtils.getLocalPath(app, audio));
        // The three image paths of the test config must have been requested as well.
        CueTestServer.await(() -> online.get() != null && track.exists()
                && requested.containsAll(Set.of("/img/client.png", "/img/flash.png", "/img/bottom.png")));
        // Shut down before the offline read, so the second model can only use the cache.
        server.shutdown();
        assertEquals(CueTestServer.json(),
                new String(Files.readAllBytes(new File(app.getFilesDir(), "CUEDataV2.json").toPath()), StandardCharsets.UTF_8));
        // Four bytes, the placeholder body the dispatcher serves for audio.
        assertEquals(4, track.length());

        AtomicReference<CUEData> offline = new AtomicReference<>();
        // A new model instance, so no value carries over from the first.
        CUEDataViewModel later = new CUEDataViewModel(app);
        later.getCueData().observeForever(offline::set);
        later.loadData(false);
        CueTestServer.await(() -> offline.get() != null);
        // Service id 12 of the first light show and the MQTT flag come from the test resource, so
        // the cached file was parsed.
        assertEquals(12, offline.get().getServices().getLightShows().get(0).getService().getId());
        assertTrue(offline.get().getUsesMqtt());
    }

    @Test
    public void malformedDownloadNeitherReplacesNorHidesTheCachedConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.initialize2(app, CueTestServer.API_KEY);
        File cache = new File(app.getFilesDir(), "CUEDataV2.json");
        // Seeds the cache with the valid config before the malformed download.
        Files.write(cache.toPath(), CueTestServer.json().getBytes(StandardCharsets.UTF_8));
        MockWebServer server = CueTestServer.start(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Truncated JSON for every request.
                return new MockResponse().setBody("{\"services\": [");
            }
        });
        AtomicReference<CUEData> value = new AtomicReference<>();
        CUEDataViewModel model = new CUEDataViewModel(app);
        model.getCueData().observeForever(value::set);
        model.loadData(true);
        // Blocks until the download request has reached the server.
        server.takeRequest();
        // About 200 ms of passes, idling the looper each time, give a post from the parse the time
        // to arrive.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // No value is posted from the malformed body.
        assertEquals(null, value.get());
        // The cached file keeps its length, so it was not overwritten.
        assertEquals(CueTestServer.json().length(), cache.length());
        // The offline load still finds the intact cache.
        model.loadData(false);
        CueTestServer.await(() -> value.get() != null);
        server.shutdown();
    }
}
