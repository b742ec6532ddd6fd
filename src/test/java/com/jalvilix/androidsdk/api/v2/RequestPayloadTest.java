/*
 * Builds a request payload under a config that turns on the pal and dfp plugins. It serializes the
 * payload with toString and parses the text back as JSON to check where each value lands.
 */
package com.jalvilix.androidsdk.api.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvilix.androidsdk.integration.JalvilixConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The body of the video requests, as ApiV2 fills and sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestPayloadTest {
    /** Auth values and a DVR start event (once) in the user's rstv, one content id per group, the PAL nonce beside DFP; a copy serializes too. */
    @Test
    public void bodyCarriesAuthValuesTheEventOnceOneIdPerGroupAndThePalNonce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty pal object turns that plugin on, and dfp is given its server_url. With both
        // present, the nonce set below lands at ads.dfp.pal_nonce.
        JalvilixConfig.createNew(app, "key", "secret", new JSONObject().put("plugins", new JSONObject()
                .put("pal", new JSONObject()).put("dfp", new JSONObject().put("server_url", "http://127.0.0.1/dfp"))));
        RequestPayload payload = new RequestPayload(app);
        payload.setAuthParam(RequestPayload.AuthParam.MVPD, "cable-1");
        payload.setEvent("e7");
        payload.setPalNonce("n0nce");
        payload.setContentParam(RequestPayload.ContentParam.mcp_video_id, "v1");
        // toString gives the request body text, and parsing it back lets the test read the nested
        // objects.
        JSONObject body = new JSONObject(payload.toString());
        JSONObject rstv = body.getJSONObject("user").getJSONObject("rstv");
        assertEquals("cable-1", rstv.getString("mvpd"));
        assertEquals("e7", rstv.getString("event"));
        assertEquals("n0nce", body.getJSONObject("ads").getJSONObject("dfp").getString("pal_nonce"));
        assertEquals("v1", body.getJSONObject("content").getString("mcp_video_id"));

        // Setting mpx_guid drops mcp_video_id from content. This second serialization has no
        // event, since the event was already sent once.
        payload.setContentParam(RequestPayload.ContentParam.mpx_guid, "g1");
        body = new JSONObject(payload.toString());
        assertFalse(body.getJSONObject("user").getJSONObject("rstv").has("event"));
        assertFalse(body.getJSONObject("content").has("mcp_video_id"));
        assertEquals("g1", body.getJSONObject("content").getString("mpx_guid"));

        // A clone still serializes with its user object.
        assertTrue(new JSONObject(payload.clone().toString()).has("user"));
    }
}
