/*
 * Checks that NielsenAnalyticsManager and NielsenOptOutActivity hand the right calls to AppSdk,
 * which keeps each call as "name argument" text in its static calls list. sdkCalls snapshots that
 * list and lastCall parses the JSON argument of the newest call with a given name. The tests rely
 * on the name-ascending order set on the class.
 */
package com.belravel.nba.mobile.analytics.nielsen;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nfl.titans.R;
import com.nielsen.app.sdk.AppSdk;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Nielsen measurement through the Nielsen App SDK's stand-in (which keeps what it is handed), and
 * the opt-out screen; the screen runs first, as it must start the SDK itself.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NielsenTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Copies under the list's own lock, so the test iterates a snapshot while SDK calls may still
     * be added from other threads.
     */
    private static List<String> sdkCalls()
    {
        synchronized (AppSdk.calls)
        {
            return new ArrayList<>(AppSdk.calls);
        }
    }

    /** The argument of the SDK's last call of this name, as JSON. */
    private static JSONObject lastCall(String name) throws Exception
    {
        // Keeps overwriting the match, so the newest call wins; null when none matches. For "play
        // {...}" the substring after "play " parses as the JSON object. The " {" suffix keeps a
        // longer name such as "initX" from matching "init".
        JSONObject argument = null;
        for (String call : sdkCalls())
            if (call.startsWith(name + " {"))
                argument = new JSONObject(call.substring(name.length() + 1));
        return argument;
    }

    @Test
    public void startedMeasurementHasTheAppIdAndHandsPlayPlayheadAndStopToTheSdk() throws Exception
    {
        NielsenAnalyticsManager.init(app);
        JSONObject config = lastCall("init");
        assertEquals(app.getString(R.string.nielsen_app_id), config.getString("appid"));
        assertEquals("dcr", config.getString("sfcode"));
        assertEquals("Team", config.getString("appname"));
        // the settings screen's privacy entry is the SDK's opt-out page
        assertEquals("Nielsen Measurement", ApplicationSettingsActivity.SECONDARY_PRIVACY_TITLE);
        assertEquals(AppSdk.optOutPageUrl, ApplicationSettingsActivity.SECONDARY_PRIVACY_URL);

        // These reports reach the SDK asynchronously, so the wait polls for all three. "stop "
        // with its trailing space is a stop call with an empty argument.
        NielsenAnalyticsManager.reportVideoPlay("http://127.0.0.1:8765/video/7.m3u8");
        NielsenAnalyticsManager.reportPlayheadUpdate(42);
        NielsenAnalyticsManager.reportVideoStop();
        waitFor(() -> sdkCalls().contains("setPlayheadPosition 42") && sdkCalls().contains("stop ")
                && sdkCalls().stream().anyMatch(call -> call.startsWith("play ") && call.contains("7.m3u8")));
        assertEquals("http://127.0.0.1:8765/video/7.m3u8", lastCall("play").getString("mediaURL"));
    }

    @Test
    public void optOutScreenLoadsTheSdkPageAndRecordsTheChoiceThePageReturns()
    {
        NielsenOptOutActivity screen = Robolectric.buildActivity(NielsenOptOutActivity.class).setup().get();
        WebView page = screen.findViewById(R.id.nielsen_webview);
        assertEquals(AppSdk.optOutPageUrl, shadowOf(page).getLastLoadedUrl());
        // JavaScript must be on, since the opt-out page runs script.
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // the page's links load in place; its answer goes to the SDK
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://127.0.0.1:8765/privacy"));
        // Ordinary links load in the WebView, while the nielsenappsdk scheme is intercepted and
        // its whole URL is passed to userOptOut.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nielsenappsdk://1"));
        assertTrue(sdkCalls().contains("userOptOut nielsenappsdk://1"));
    }
}
