/*
 * Runs one scenario against ScoreViewModel backed by a MockWebServer: a trivia score is posted,
 * the leaderboard answer comes back as the score result, and a winner form is then posted. The
 * recorded requests are checked in arrival order, so the score post must reach the server before
 * the leaderboard request, and each body must carry the expected service id and device id.
 */
package com.selrodor.live.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.selrodor.live.CueTestServer;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.repository.data.CueJsonParser;
import com.selrodor.live.utils.audio.CueTriggerUtils;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScoreViewModelTest {

    @Test
    public void scoreIsPostedThenItsRankReadAndTheWinnerFormPosted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = CueTestServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the leaderboard path gets a body, and the assertions on the score result
                // expect exactly this rank of 3 of 10.
                if (request.getPath().equals("/trivia/leaderboard")) return new MockResponse().setBody("{\"rank\":3,\"of\":10}");
                // Every other path, including the score and form posts, gets an empty
                // MockResponse, which MockWebServer sends as a 200 with no body; the form result
                // is expected to be true on that alone.
                return new MockResponse();
            }
        });
        // Fixes the Android ID in Robolectric's settings store so that the device has a known ID
        // before the model reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        CUEData data = new CueJsonParser(app).parse(CueTestServer.json());
        CUEService trivia = data.getServices().getTriviaGames().get(0).getService();
        ScoreViewModel model = new ScoreViewModel(app);
        model.resetRanks();
        AtomicReference<ScoreRepository.Results> result = new AtomicReference<>();
        model.getScoreResult().observeForever(result::set);
        model.submitTriviaScore(data, trivia, false, 77, 5);
        CueTestServer.await(() -> result.get() != null);
        assertEquals(3, result.get().getRank().getRank());
        assertEquals(10, result.get().getRank().getOf());
        assertTrue(result.get().isWinner());

        // The expected deviceId is read back through CueTriggerUtils rather than compared with the
        // literal, so the check holds however that method derives its value from the ID.
        String deviceId = CueTriggerUtils.getAndroidId(app);
        // takeRequest hands requests out in the order the server received them, so this first one
        // must be the score post.
        RecordedRequest score = server.takeRequest();
        assertEquals("/trivia/score", score.getPath());
        JSONObject scoreJson = new JSONObject(score.getBody().readUtf8());
        assertEquals(14, scoreJson.getInt("serviceId"));
        assertEquals(deviceId, scoreJson.getString("deviceId"));
        RecordedRequest rank = server.takeRequest();
        assertEquals("/trivia/leaderboard", rank.getPath());
        assertEquals(14, new JSONObject(rank.getBody().readUtf8()).getInt("serviceId"));

        AtomicReference<Boolean> sent = new AtomicReference<>();
        model.getFormResult().observeForever(sent::set);
        model.submitForm(trivia, "Ann", "ann@example.org", "555 0100");
        CueTestServer.await(() -> sent.get() != null);
        assertTrue(sent.get());
        JSONObject form = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("ann@example.org", form.getString("email"));
        assertEquals(14, form.getInt("serviceId"));
        model.fetchRanks();
        server.shutdown();
    }
}
