/*
 * Follows a shared photo from MediaViewModel.saveToUri to the HTTP post made by CUEShareService.
 * saveToUri starts the share service, and the test runs that service's intent by hand. The server
 * answers every request with an empty 200, and the test inspects the one post it receives. That
 * post goes to /videoboard as JSON carrying the service id, the file type, a device id and the
 * photo bytes in Base64.
 */
package com.selrodor.live.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.selrodor.live.CueTestServer;
import com.selrodor.live.repository.CUEShareService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaViewModelTest {

    @Test
    public void photoSharedToTheVideoBoardIsPostedByTheShareJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty 200 for every request; the test checks the request, not the reply.
        MockWebServer server = CueTestServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        File photo = new File(app.getCacheDir(), "selfie.jpg");
        // Arbitrary bytes; the test checks only that they come back unchanged after Base64.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(photo.toPath(), bytes);

        // The service id 13 appears as the string 13 in the posted JSON.
        new MediaViewModel(app).saveToUri(13, Uri.fromFile(photo));
        // Idling the main looper lets the view model start the share service before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent job = shadowOf(app).getNextStartedService();
        assertNotNull(job);
        Robolectric.buildService(CUEShareService.class, job).create().startCommand(0, 1);

        // Returns null after 10 s without a request, which assertNotNull then reports.
        RecordedRequest post = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(post);
        assertEquals("/videoboard", post.getPath());
        JSONObject body = new JSONObject(post.getBody().readUtf8());
        assertEquals("13", body.getString("service-id"));
        assertEquals("jpg", body.getString("photo-type"));
        // Only the length of the device id, 15 characters, is fixed by the test.
        assertEquals(15, body.getString("device-id").length());
        // NO_WRAP gives Base64 with no line breaks, so it matches the field exactly.
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), body.getString("photo-bytes"));
        server.shutdown();
    }
}
