/*
 * Runs ToneLiveData against a real MQTT broker, with a Paho MqttClient as the other party. Heard
 * tones are published to the watcher topic with their trigger and API key. Messages on the key's
 * live topic become tones at the time their date and delay_s fields give. Both directions work
 * only once the source's connection and subscription are up, so the first checks repeat their
 * action on each await pass until it takes effect.
 */
package com.selrodor.live.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import com.selrodor.live.AppInitializer;
import com.selrodor.live.CueTestServer;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.repository.data.CueJsonParser;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Needs the MQTT broker on 127.0.0.1:1883 (.ci/run starts mosquitto). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttToneSourceTest {
    /**
     * The test's own client on the broker: it watches the watcher topic and publishes live
     * messages.
     */
    private MqttClient peer;

    @Before
    public void setUp() throws Exception {
        // In-memory persistence, so the client writes nothing to disk.
        peer = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
        peer.connect();
    }

    @After
    public void tearDown() throws Exception {
        peer.disconnect();
        peer.close();
    }

    @Test
    public void liveMessageIsHeardAtItsTimeAndHeardTonesArePublishedToTheWatcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the tone source is built, so its bind to the MqttService is answered.
        CueTestServer.hostMqttService(app);
        AppInitializer.initialize2(app, CueTestServer.API_KEY);
        List<JSONObject> watched = new CopyOnWriteArrayList<>();
        // QoS 2 subscription; each watcher payload is parsed as JSON for the checks below.
        peer.subscribe("watcher", 2, (topic, message) -> watched.add(new JSONObject(new String(message.getPayload()))));

        ToneLiveData tones = new ToneLiveData(app);
        CUEData data = new CueJsonParser(app).parse(CueTestServer.json());
        // Attaching the parsed test config lets tones be mapped to their service types, which the
        // type check at the end relies on.
        tones.attachSource(new MutableLiveData<>(data));
        Map<String, CUETone> heard = new ConcurrentHashMap<>();
        tones.observeForever(tone -> heard.put(tone.getTrigger(), tone));
        // Idling the main looper lets the attach and what it posts run before the waits.
        shadowOf(Looper.getMainLooper()).idle();

        // A tone heard another way goes to the watcher once the watcher is connected.
        CueTestServer.await(() -> {
            // Sent again on every pass until the watcher has a message, so the wait does not
            // depend on when the connection comes up.
            if (watched.isEmpty()) tones.processTone2("3.3.3");
            return !watched.isEmpty();
        });
        assertEquals("3.3.3", watched.get(0).getString("trigger"));
        assertEquals(CueTestServer.API_KEY, watched.get(0).getString("apiKey"));

        // The source subscribes to live/<apiKey> once connected: a due message is heard at once.
        String topic = "live/" + CueTestServer.API_KEY;
        CueTestServer.await(() -> {
            // Dated 100 ms in the past with no delay, so it is due at once; it is published again
            // each pass because a non-retained message sent before the subscription exists is not
            // delivered to the source.
            publish(topic, System.currentTimeMillis() - 100, 0, "9.9.1");
            return heard.containsKey("9.9.1");
        });

        // Dated 500 ms ahead with a 1 s delay, so it falls due about 1.5 s after publishing, which
        // the checks at 1000 ms and 1600 ms bracket.
        publish(topic, System.currentTimeMillis() + 500, 1, "1.2.3");
        // The message reaches the main looper through the MQTT service, which schedules the trigger.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime()
                .compareTo(Duration.ofMillis(SystemClock.uptimeMillis() + 500)) < 0; i++) {
            // The loop ends once the main looper holds a task at least 500 ms past now, meaning
            // the delayed trigger has been scheduled; at most 500 passes of 10 ms.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // 1000 ms of looper time falls short of the due time, so 1.2.3 is not heard yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(heard.containsKey("1.2.3"));
        // 600 ms more, 1600 in all, passes the due time, and the tone carries type 2 from the
        // config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(heard.containsKey("1.2.3"));
        assertEquals(2, heard.get("1.2.3").getType());
    }

    private void publish(String topic, long date, int delaySeconds, String trigger) {
        try {
            String json = new JSONObject().put("date", date).put("delay_s", delaySeconds).put("trigger", trigger).toString();
            // QoS 2 and not retained, so the message reaches only current subscribers.
            peer.publish(topic, json.getBytes(), 2, false);
        } catch (Exception e) {
            // Rethrown unchecked, so publish can be called inside the BooleanSupplier that await
            // takes.
            throw new AssertionError(e);
        }
    }
}
