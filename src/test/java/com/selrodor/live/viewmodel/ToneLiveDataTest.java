/*
 * Feeds trigger strings into a ToneLiveData bound to a parsed copy of the test configuration and
 * checks the tones it posts. Each test edits the configuration JSON before it is parsed. hear()
 * then triggers one tone and blocks until the observer has recorded a new value, so every trigger,
 * accepted or rejected, is expected to post a tone.
 */
package com.selrodor.live.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.selrodor.live.AppInitializer;
import com.selrodor.live.CueTestServer;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.repository.data.CueJsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToneLiveDataTest {
    private Application app;
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time; it holds
     * every tone posted, in order.
     */
    private final List<CUETone> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CueTestServer.hostMqttService(app);
        AppInitializer.initialize2(app, CueTestServer.API_KEY);
    }

    private ToneLiveData tones(JSONObject config) {
        ToneLiveData tones = new ToneLiveData(app);
        // The configuration reaches the tones only through this source LiveData, so every JSON
        // edit has to be made before this call.
        tones.attachSource(new MutableLiveData<>(new CueJsonParser(app).parse(config.toString())));
        tones.observeForever(heard::add);
        shadowOf(Looper.getMainLooper()).idle(); // binds the MQTT service
        return tones;
    }

    private CUETone hear(ToneLiveData tones, String trigger) throws InterruptedException {
        int before = heard.size();
        tones.processTone2(trigger);
        // Waits for the list to grow rather than for a particular tone, which is why a rejected
        // trigger is read as a tone carrying UNKNOWN_ID.
        CueTestServer.await(() -> heard.size() > before);
        return heard.get(heard.size() - 1);
    }

    @Test
    public void demoTriggersOfTheConfigStartDemosOfTheirType() throws Exception {
        JSONObject config = new JSONObject(CueTestServer.json())
                .put("demoTriggerLightShow", "1.2.3").put("demoTriggerSelfieCam", "3.3.3").put("demoTriggerTrivia", "4.4.4");
        ToneLiveData tones = tones(config);
        for (String trigger : new String[] {"1.2.3", "3.3.3", "4.4.4"}) {
            CUETone tone = hear(tones, trigger);
            assertEquals(CUETone.DEMO_ID, tone.getId());
        }
        // The last two tones heard are those of 3.3.3 and 4.4.4; the type of the 1.2.3 tone is not
        // checked.
        assertEquals(3, heard.get(heard.size() - 2).getType());
        assertEquals(4, heard.get(heard.size() - 1).getType());
    }

    @Test
    public void contentCardInItsCooldownIsNotStartedAgain() throws Exception {
        JSONObject config = new JSONObject(CueTestServer.json());
        config.getJSONObject("services").getJSONArray("upns").getJSONObject(0)
                .getJSONObject("upnJson").put("cooldown_seconds", 60);
        ToneLiveData tones = tones(config);
        assertEquals(11, hear(tones, "5.5.5").getId());
        // Heard again inside the 60-second cooldown set above, the same trigger must give
        // UNKNOWN_ID instead of 11.
        assertEquals(CUETone.UNKNOWN_ID, hear(tones, "5.5.5").getId());
        assertEquals(CUETone.UNKNOWN_ID, hear(tones, "8.8.8").getId());
    }
}
