/*
 * Checks that CUEDataUpdateService.scheduleRange starts the refresh job when its time window
 * opens. It also checks that the job downloads the config, caches it in the files dir and
 * broadcasts ACTION_NEW_CUE_DATA. The window is built from the wall clock, while the start is
 * observed through the main looper's clock. The started intent is then run by hand through a
 * Robolectric-built service, since Robolectric does not run started services itself.
 */
package com.selrodor.live.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selrodor.live.AppInitializer;
import com.selrodor.live.CueTestServer;
import com.selrodor.live.viewmodel.CueDataNotifier;

import java.io.File;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CUEDataUpdateServiceTest {

    @Test
    public void refreshRunsAtTheStartOfItsWindowAndAnnouncesTheNewData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialized with the test key, which the refresh job uses for its config path, as the
        // request check at the end shows.
        AppInitializer.initialize2(app, CueTestServer.API_KEY);
        CueTestServer.hostFresco(app);
        MockWebServer server = CueTestServer.start(CueTestServer.config());
        AtomicInteger announced = new AtomicInteger();
        // Counts local broadcasts of new data; exactly one is expected from the single refresh.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.incrementAndGet();
            }
        }, new IntentFilter(CueDataNotifier.ACTION_NEW_CUE_DATA));

        DateTimeFormatter format = DateTimeFormatter.ofPattern("HH:mm:ss");
        LocalTime now = LocalTime.now();
        // The window opens 6 s from now and closes 30 minutes later, both given as HH:mm:ss.
        CUEDataUpdateService.Companion.scheduleRange(app, CueTestServer.API_KEY,
                now.plusSeconds(6).format(format), now.plusMinutes(30).format(format));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s of looper time the window has not opened, so no service has been started yet.
        assertNull(shadowOf(app).peekNextStartedService());
        // Four more seconds bring the total to 7, past the 6 s start, so the job intent must be
        // there now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent job = shadowOf(app).getNextStartedService();
        assertNotNull(job);

        Robolectric.buildService(CUEDataUpdateService.class, job).create().startCommand(0, 1);
        CueTestServer.await(() -> announced.get() == 1);
        // The first recorded request is the config path under the test key.
        assertEquals("/cue/" + CueTestServer.API_KEY + "/CUEDataV2.json", server.takeRequest().getPath());
        // The file written to the files dir has the length of the served config.
        assertEquals(CueTestServer.json().length(), new File(app.getFilesDir(), "CUEDataV2.json").length());
        server.shutdown();
    }
}
