/*
 * Shared fixtures for the Robolectric tests: a MockWebServer on a fixed local port that serves the
 * CUE config and placeholder media, a silent microphone source, the host pieces Robolectric lacks
 * (a bound MqttService and a Fresco usable on the JVM), and a polling wait. Tests call start with
 * config() or with their own dispatcher, and call hostMqttService before building anything that
 * binds to MQTT. await advances the main looper and real time together, so work on background
 * threads and work posted to the looper both get to run.
 */
package com.selrodor.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** The CUE servers of the tests on 127.0.0.1:38417 (the port of the cue_* URL settings), and a bounded wait. */
public final class CueTestServer {
    /**
     * Selects the config path in config(); tests pass the same key to the activity, the controller
     * and the initializer.
     */
    public static final String API_KEY = "test-key";

    /**
     * The last server started, kept so that start can shut it down before binding the fixed port
     * again.
     */
    private static MockWebServer current;

    /** The microphone: silence, delivered in real time. */
    public static void silentMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                try {
                    // Sleeps one millisecond per 48 samples: a 4800-sample read blocks for 100 ms,
                    // and a read of fewer than 48 samples returns at once.
                    Thread.sleep(size / 48);
                } catch (InterruptedException e) {
                    // An interrupted read reports no samples.
                    return 0;
                }
                // Every requested sample counts as read, and data is never written, so the caller
                // gets back whatever its array already held.
                return size;
            }
        });
    }

    /** Starts the server, first shutting down one that a failed test left running. */
    public static MockWebServer start(Dispatcher dispatcher) throws IOException {
        // The port is fixed, so a server left running would make this start fail to bind.
        if (current != null) current.shutdown();
        MockWebServer server = current = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start(InetAddress.getByName("127.0.0.1"), 38417);
        return server;
    }

    /** Serves the config of the test resources under the test key, plain bytes for images and audio. */
    public static Dispatcher config() {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Only this exact path returns the config, so the key in the path must be API_KEY.
                if (path.equals("/cue/" + API_KEY + "/CUEDataV2.json")) return new MockResponse().setBody(json());
                if (path.startsWith("/img/") || path.startsWith("/audio/")) {
                    // Every image and audio URL gets the same four bytes, which is why a
                    // downloaded audio file is four bytes long.
                    return new MockResponse().setBody(new Buffer().write(new byte[] {1, 2, 3, 4}));
                }
                // Anything else, including a config request under another key, gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        };
    }

    public static String json() {
        // Read from the test classpath; the same text is served by config() and compared with the
        // cached file in the tests.
        try (InputStream in = CueTestServer.class.getResourceAsStream("/cue/CUEDataV2.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The host's part: binding to Paho's MqttService hands over the running service, as Android does. */
    public static void hostMqttService(Application app) {
        // A created service instance whose binder is returned for any bindService to the
        // MqttService component.
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
    }

    /** Fresco on Java memory chunks: its native ones need Fresco's native library, which the JVM host lacks. */
    public static void hostFresco(Application app) {
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }

    /** Runs the loopers, their clock following the wall clock, until the condition holds (ten seconds at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            // Each pass moves the main looper's clock 25 ms and sleeps 25 ms, so scheduled looper
            // tasks and real-time background threads advance together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a condition met on the last pass still succeeds.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    private CueTestServer() {
    }
}
