package com.jalvilix.androidsdk.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalvilix.androidsdk.player.JalvilixPlayerUI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jalvilix.backend.ApiServer;

/** The SDK from its config JSON to a loaded video, against the loopback backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalvilixSdkTest {
    private final LinkedBlockingQueue<Object[]> dataEvents = new LinkedBlockingQueue<>();
    private ApiServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(new JSONObject().put("anvack", "key").put("secret", "secret")).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JalvilixSDK start(JSONObject plugins) throws Exception {
        JSONObject config = new JSONObject().put("api", server.apiConfig())
                .put("restrictions", new JSONObject()).put("plugins", plugins);
        JalvilixConfig.createNew(activity, "key", "secret", config);
        JalvilixSDK sdk = JalvilixSDK.getInstance(activity, (event, data) -> false, (event, message, data) -> {
            dataEvents.add(new Object[]{event, message, data});
            return false;
        });
        sdk.video.initPlayer(activity, new JalvilixPlayerUI(activity));
        return sdk;
    }

    private Object[] awaitData(JalvilixGlobals.DataEvent wanted) throws InterruptedException {
        for (Object[] e; (e = dataEvents.poll(10, TimeUnit.SECONDS)) != null; )
            if (e[0] == wanted) return e;
        throw new AssertionError("no " + wanted);
    }

    @Test
    public void configFromJsonStartsTheSdk() throws Exception {
        start(new JSONObject().put("vpaid", new JSONObject().put("player_url", "http://127.0.0.1/vpaid.html")));

        JalvilixConfig config = JalvilixConfig.getInstance();
        assertTrue(config.api.getParam("video").startsWith("http://127.0.0.1:"));
        assertTrue(config.plugin.isActive(JalvilixConfig.Plugin.vpaid));
        assertEquals("http://127.0.0.1/vpaid.html", config.vpaid.getParam(JalvilixConfig.VpaidParam.player_url.toString()));
        assertTrue(!config.plugin.isActive(JalvilixConfig.Plugin.conviva));
        assertNotNull(awaitData(JalvilixGlobals.DataEvent.SDK_READY));
    }
}
