/*
 * Opens the onboarding activity against a MockWebServer that answers only the onboarding config
 * path, serving whatever JSON the test last put in the config field. It then walks the pages
 * through the fragment in the page container. Each test waits for reloadConfig's callback before
 * building the activity, so the activity reads a config already loaded. The first test follows
 * three pages of three kinds, checking text, colors, gradient, corner radius and margin drawn from
 * the shared styles, then the web view's link handling and the finish. The second checks the
 * vertical default, and the third drives the page's JavaScript bridge and reads its reports back
 * from the web view's last loaded URL.
 */
package com.belravel.nba.mobile.onboarding;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.onboarding.modern.OnboardingDetailPageFragment;
import com.belravel.nba.mobile.onboarding.modern.OnboardingHTMLPageFragment;
import com.belravel.nba.mobile.onboarding.modern.OnboardingPageFragment;
import com.belravel.nba.mobile.onboarding.modern.OnboardingWebInterface;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nfl.titans.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Onboarding from the Application's onboarding intent, on the onboarding config from the config
 * server (server_root + /config/Onboarding, 127.0.0.1:8765): its pages in order with their styles,
 * the buttons, and the web page's JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest
{
    /**
     * Three styles keyed by id: page for page text and gradient, and bar and round for buttons,
     * which differ in button type and colors. Pages name a style through styleId, buttons through
     * unselectedStyleId.
     */
    private static final String STYLES = "\"styles\": {\"page\": {\"textColor\": \"#FFFFFF\", \"gradientColor\": \"#4B92DB\"},"
            + " \"bar\": {\"buttonType\": \"BAR\", \"backgroundColor\": \"#4B92DB\", \"borderColor\": \"#FFFFFF\", \"textColor\": \"#FFFFFF\"},"
            + " \"round\": {\"buttonType\": \"ROUND\", \"backgroundColor\": \"#FFFFFF\", \"borderColor\": \"#4B92DB\", \"textColor\": \"#0C2340\"}}";
    /**
     * One HTML page whose content comes from descriptionUrl. Its single button has no
     * targetPageId, and clicking it ends onboarding.
     */
    private static final String WEB_PAGE = "{\"id\": \"web\", \"type\": \"HTML\", \"styleId\": \"page\","
            + " \"descriptionUrl\": \"http://127.0.0.1:8765/onboarding/permissions.html\", \"buttonOrientation\": \"VERTICAL\","
            + " \"buttons\": [{\"id\": \"done\", \"text\": \"Done\", \"unselectedStyleId\": \"bar\"}]}";
    /**
     * welcome leads to alerts through its button's targetPageId, and both buttons of alerts lead
     * to web.
     */
    private static final String THREE_PAGES = "{" + STYLES + ", \"pages\": ["
            + "{\"id\": \"welcome\", \"type\": \"PAGE\", \"styleId\": \"page\", \"descriptionHtml\": \"<h1>Welcome</h1>\", \"nextPageId\": \"alerts\","
            + " \"buttonOrientation\": \"VERTICAL\", \"buttons\": [{\"id\": \"go\", \"text\": \"Get started\", \"targetPageId\": \"alerts\", \"unselectedStyleId\": \"bar\"}]},"
            + "{\"id\": \"alerts\", \"type\": \"DETAIL\", \"styleId\": \"page\", \"descriptionHtml\": \"<p>Game alerts</p>\", \"buttonOrientation\": \"HORIZONTAL\","
            + " \"buttons\": [{\"id\": \"yes\", \"text\": \"Turn on\", \"targetPageId\": \"web\", \"unselectedStyleId\": \"bar\"},"
            + "  {\"id\": \"no\", \"text\": \"Not now\", \"targetPageId\": \"web\", \"unselectedStyleId\": \"round\"}]}, " + WEB_PAGE + "]}";

    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written on the test thread and read on the server's dispatcher thread, hence volatile.
     */
    private volatile String config;

    @Before
    public void setUp() throws Exception
    {
        // Serves the current config at the config path and 404 for every other path.
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/config/Onboarding"))
                    return new MockResponse().setBody(config);
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
    }

    @After
    public void tearDown() throws Exception
    {
        // the config outlives the test, as a process's: an empty one for the next tests' home screens
        config = "{}";
        // The test waits for the reload to finish before the server shuts down, so the request is
        // not cut off.
        AtomicBoolean loaded = new AtomicBoolean();
        ModernOnboardingManager.reloadConfig(app, () -> loaded.set(true));
        waitFor(loaded::get);
        server.shutdown();
    }

    /** The home screen reloads the config as it starts, then opens the Application's onboarding intent. */
    private Activity openOnboarding(String onboardingConfig) throws InterruptedException
    {
        config = onboardingConfig;
        AtomicBoolean loaded = new AtomicBoolean();
        ModernOnboardingManager.reloadConfig(app, () -> loaded.set(true));
        waitFor(loaded::get);
        // createIntent gives the Application's onboarding intent, and setup() runs create, start
        // and resume.
        return Robolectric.buildActivity(OnboardingActivity.class, OnboardingActivity.createIntent(app)).setup().get();
    }

    private static Fragment page(Activity onboarding)
    {
        // Fragment transactions run on the paused main looper, so idling it first makes the page
        // from the last click the one found in the container.
        shadowOf(Looper.getMainLooper()).idle();
        return ((OnboardingActivity) onboarding).getSupportFragmentManager().findFragmentById(R.id.onboarding_page_container);
    }

    private static TextView button(Fragment page, int id)
    {
        // requireView throws if the page has no view yet, so a missed page change fails here.
        return page.requireView().findViewById(id);
    }

    @Test
    public void onboardingShowsTheConfigsPagesInOrderWithTheirStylesAndItsButtonsMoveOnOrFinish() throws Exception
    {
        Activity onboarding = openOnboarding(THREE_PAGES);

        Fragment welcome = page(onboarding);
        assertTrue(welcome instanceof OnboardingPageFragment);
        TextView getStarted = button(welcome, R.id.button_one);
        assertEquals("Get started", getStarted.getText().toString());
        // White comes from the bar style's textColor #FFFFFF.
        assertEquals(Color.WHITE, getStarted.getCurrentTextColor());
        // Welcome has one button, so the second and third vertical slots stay hidden.
        assertEquals(View.GONE, button(welcome, R.id.button_two).getVisibility());
        assertEquals(View.GONE, button(welcome, R.id.button_three).getVisibility());
        // The page style's gradientColor fades to transparent in the background of the view with
        // id view.
        assertArrayEquals(new int[]{Color.parseColor("#4B92DB"), Color.TRANSPARENT},
                ((GradientDrawable) welcome.requireView().findViewById(R.id.view).getBackground()).getColors());
        getStarted.performClick();

        // a horizontal detail page: a bar button is a flush rectangle, another kind rounded with a margin
        Fragment alerts = page(onboarding);
        assertTrue(alerts instanceof OnboardingDetailPageFragment);
        TextView turnOn = button(alerts, R.id.button_one_horizontal);
        TextView notNow = button(alerts, R.id.button_two_horizontal);
        assertEquals("Turn on", turnOn.getText().toString());
        assertEquals("Not now", notNow.getText().toString());
        assertEquals(View.VISIBLE, notNow.getVisibility());
        assertEquals(View.GONE, button(alerts, R.id.button_one).getVisibility());
        // The bar button's radius is exactly 0. The round button gets a positive radius and a left
        // margin of 8 beside the first button.
        assertEquals(0f, ((GradientDrawable) turnOn.getBackground()).getCornerRadius(), 0f);
        assertTrue(((GradientDrawable) notNow.getBackground()).getCornerRadius() > 0);
        assertEquals(8, ((LinearLayout.LayoutParams) notNow.getLayoutParams()).leftMargin);
        // #0C2340 is the round style's textColor.
        assertEquals(Color.parseColor("#0C2340"), notNow.getCurrentTextColor());
        notNow.performClick();

        // the web page, with the app's bridge; what the page adds for after onboarding opens when it is done
        Fragment web = page(onboarding);
        assertTrue(web instanceof OnboardingHTMLPageFragment);
        WebView content = web.requireView().findViewById(R.id.content_view_html);
        // An HTML page loads its descriptionUrl into the web view.
        assertEquals("http://127.0.0.1:8765/onboarding/permissions.html", shadowOf(content).getLastLoadedUrl());
        // a link of the page's own site stays in the page, one of another site opens outside
        WebViewClient client = shadowOf(content).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(content, "http://127.0.0.1:8765/onboarding/more.html"));
        // true means the web view does not load the link itself; the activity starts a view intent
        // for it instead, which the next lines check.
        assertTrue(client.shouldOverrideUrlLoading(content, "https://example.com/offer"));
        Intent outside = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.com/offer", outside.getDataString());
        ((OnboardingWebInterface) shadowOf(content).getJavascriptInterface("YinzNativeApplication"))
                .ycOnboardingPostOnboardingActions("yc://feature/HOME");
        button(web, R.id.button_one).performClick();
        assertTrue(onboarding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
        assertEquals(NBAHomeActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    /** A page of any kind that gives no button orientation shows its buttons in the vertical row. */
    @Test
    public void pagesWithoutAButtonOrientationShowVerticalButtons() throws Exception
    {
        // None of the three pages has buttonOrientation: the first two never set it, and replace
        // strips it from the web page.
        Activity onboarding = openOnboarding("{" + STYLES + ", \"pages\": ["
                + "{\"id\": \"welcome\", \"type\": \"PAGE\", \"styleId\": \"page\", \"descriptionHtml\": \"<h1>Welcome</h1>\","
                + " \"buttons\": [{\"id\": \"go\", \"text\": \"Get started\", \"targetPageId\": \"alerts\", \"unselectedStyleId\": \"bar\"}]},"
                + "{\"id\": \"alerts\", \"type\": \"DETAIL\", \"styleId\": \"page\", \"descriptionHtml\": \"<p>Game alerts</p>\","
                + " \"buttons\": [{\"id\": \"yes\", \"text\": \"Turn on\", \"targetPageId\": \"web\", \"unselectedStyleId\": \"bar\"}]}, "
                + WEB_PAGE.replace(" \"buttonOrientation\": \"VERTICAL\",", "") + "]}");
        // Each click leads to the next page, whose only button is again in button_one, the
        // vertical slot.
        for (String text : new String[]{"Get started", "Turn on", "Done"})
        {
            TextView button = button(page(onboarding), R.id.button_one);
            assertEquals(text, button.getText().toString());
            button.performClick();
        }
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void webPageBridgeAsksForLocationMicrophoneAndPushAndThePushAnswerReachesThePushManager() throws Exception
    {
        Activity onboarding = openOnboarding("{" + STYLES + ", \"pages\": [" + WEB_PAGE + "]}");
        // The web page is the config's only page, so it is the first one shown.
        WebView content = page(onboarding).requireView().findViewById(R.id.content_view_html);
        // The bridge is the object the fragment added to its web view under the name
        // YinzNativeApplication.
        OnboardingWebInterface bridge = (OnboardingWebInterface) shadowOf(content).getJavascriptInterface("YinzNativeApplication");
        ShadowActivity shadow = shadowOf(onboarding);

        bridge.ycOnboardingTriggerLocation();
        // Each trigger asks the activity for one permission. The shadow does not answer, so the
        // result is delivered by hand with request code 1004.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadow.getLastRequestedPermission().requestedPermissions);
        onboarding.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the result is delivered, the page hears of it through a javascript: URL, with a
        // grant reported as 'authorized'.
        assertEquals("javascript:ycOnboardingPermissionUpdate('location','authorized')", shadowOf(content).getLastLoadedUrl());

        bridge.ycOnboardingTriggerMicrophone();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadow.getLastRequestedPermission().requestedPermissions);
        onboarding.onRequestPermissionsResult(1004, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // A denial is reported as 'denied'.
        assertEquals("javascript:ycOnboardingPermissionUpdate('microphone','denied')", shadowOf(content).getLastLoadedUrl());

        // push: the prompt's Enable opts in; the push token needs Google Play services, which the host lacks
        BetterC2DMManager.HAS_OPTED_IN = false;
        // Both flags are static, so they are cleared here to start the push request neither opted
        // in nor acked.
        BetterC2DMManager.HAS_ACKED = false;
        bridge.ycOnboardingTriggerNotification(new String[]{"scores"});
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt is the latest dialog the shadow saw once the main looper ran.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Team would like to send you push notifications.  Would you like to enable now?",
                shadowOf(prompt).getMessage().toString());
        // Enable is the dialog's positive button.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BetterC2DMManager.HAS_ACKED);
        assertTrue(BetterC2DMManager.HAS_OPTED_IN);
        // The report follows the opt-in instead of arriving with it, so the test waits for the URL
        // rather than reading it at once.
        waitFor(() -> "javascript:ycOnboardingPermissionUpdate('notification','denied')".equals(shadowOf(content).getLastLoadedUrl()));
    }
}
