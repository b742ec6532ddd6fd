/*
 * Binds single card view holders to layouts inflated into a FrameLayout inside a ScrollView on a
 * bare activity. The holders get anonymous popup, provider and cache objects that record what they
 * ask for. Each test starts a server on the fixed port the app calls: a MockWebServer for push
 * tags and device saves, or a SignOnServer whose JSON holds users, config and lists. Network work
 * runs off the main thread, so the tests alternate waitFor on visible state with idle(), which
 * drains the main looper, before asserting. Most assertions read the popup titles and editor
 * arguments recorded in popups and editPopups.
 */
package com.belravel.nba.mobile.home.recycler;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belravel.android.integrations.rover.RoverIntegration;
import com.belravel.common.android.bus.events.UserSelectedImageEvent;
import com.belravel.common.android.bus.events.YCLoginCompleteEvent;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.integrations.jalvilix.model.play.PlaybackUrlData;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.SSOWebActivity;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.DataConverter;
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup;
import com.belravel.nba.mobile.home.cards.SourceLoader;
import com.belravel.nba.mobile.home.cards.pager.CustomViewPagerAdapter;
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem;
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardSSOFormH16ViewHolder;
import com.belravel.nba.mobile.home.recycler.authgatedviewholders.CardSSOProfileH15ViewHolder;
import com.belravel.nba.mobile.home.recycler.customviewholders.CardPushToggleG55ViewHolder;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioManager;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer;
import com.belravel.nba.mobile.home.recycler.utils.TopCategoriesCardOperationsHelper;
import com.belravel.nba.mobile.infogate.data.InfoGateData;
import com.belravel.nfl.titans.R;
import com.google.gson.Gson;

import belravel.signon.SignOnServer;
import io.rover.campaigns.core.RoverCampaigns;
import io.rover.campaigns.core.events.UserInfoInterface;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account-backed cards, on their layouts, bound to cards whose data the app loaded: the push
 * toggle (G55), the top categories (F6, F6B) with their edit popup behind sign-in, the SSO profile
 * card (H15) with its photo change and the SSO form card (H16), against the sign-on server's
 * stand-in (server_root, 127.0.0.1:8765). The card list that hands holders its popup, provider and
 * cache comes later; here the test stands in for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCardsTest
{
    /**
     * One account with a basic profile segment. It is a bare "users" entry, so callers wrap it in
     * braces, and anything added after it must start with a comma, as LISTS does.
     */
    private static final String USERS = "\"users\": {\"fan@example.com\": {\"password\": \"secret\", \"yinz_id\": \"yinz-1\", \"profile\": {\"basic\": "
            + "{\"first_name\": \"Sam\", \"last_name\": \"Lee\", \"city\": \"Nashville\", \"country\": \"United States\", \"state\": \"Tennessee\","
            + " \"birthday\": \"1990-04-02\", \"phone\": \"6155550100\", \"team\": \"t1\", \"news_opt_out\": \"false\"}}}}";

    private AppCompatActivity activity;
    private Fragment listFragment;
    private ViewGroup parent;
    private SignOnServer signOn;
    /**
     * Titles passed to showMessagePopup, in call order; tests compare entry 0 with a success or
     * error title string.
     */
    private final List<String> popups = new ArrayList<>();
    /**
     * Each entry is {all, selected, isF6B}, read back by index in the top categories test.
     */
    private final List<Object[]> editPopups = new ArrayList<>();

    private final RedesignCardsListPopup popup = new RedesignCardsListPopup()
    {
        @Override
        public void showEditCategoriesPopup(ArrayList<TopCategoriesCardItem> all, ArrayList<TopCategoriesCardItem> selected, int borderColor,
                                            int cardBackgroundColor, int cardPrimaryTintColor, int cardPrimaryTextColor, int cardSecondaryTextColor,
                                            int cardSecondaryTintColor, int cardTertiaryTintColor, int cardThirdTextColor, int position, boolean isF6B)
        {
            editPopups.add(new Object[]{all, selected, isF6B});
        }

        @Override
        public void showMessagePopup(String title, String message)
        {
            popups.add(title);
        }
    };

    private final MiscDataProvider provider = new MiscDataProvider()
    {
        // Reads the field at call time, so holders see the activity that setUp creates even though
        // this object is built before it.
        public FragmentActivity getActivityRef() { return activity; }
        public Fragment getParentFragmentRef() { return listFragment; }
        public Map<String, String> getInjectedParameters() { return null; }
        public InlineAudioManager getInlineAudioManager() { return InlineAudioPlayer.INSTANCE; }
    };

    private final ViewHolderCacheProvider cache = new ViewHolderCacheProvider()
    {
        // Held in the anonymous object, so a holder finds its own earlier entries when it binds
        // again. The getters below return a new empty map on each call and so keep nothing.
        final Map<Integer, Bitmap> images = new HashMap<>();
        final Map<Integer, Map<String, String>> forms = new HashMap<>();
        public Map<Integer, Integer> getF13StatsSelectionCache() { return new HashMap<>(); }
        public Map<Integer, Integer> getF22teamSelectionCache() { return new HashMap<>(); }
        public Map<Integer, Integer> getG50teamSelectionCache() { return new HashMap<>(); }
        public Map<Integer, Bitmap> getH15ProfileImageCache() { return images; }
        public Map<Integer, Map<String, String>> getH16SSOFormCache() { return forms; }
        public Map<Integer, WebView> getWebViewMap() { return new HashMap<>(); }
        public PlaybackUrlData getPlaybackData() { return null; }
        public Map<Integer, CustomViewPagerAdapter> getViewPagerAdapterMap() { return new HashMap<>(); }
        public Map<Integer, Integer> getViewPagerScrollPositionMap() { return new HashMap<>(); }
    };

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new FrameLayout(activity);
        // The FrameLayout sits in a ScrollView set as the content view, so inflated cards are
        // attached to a window and can take focus and clicks.
        android.widget.ScrollView list = new android.widget.ScrollView(activity);
        list.addView(parent);
        activity.setContentView(list);
        listFragment = new Fragment();
        // A headless fragment committed at once, so it is attached before any holder asks for it
        // as parent fragment; the image event later names it as its target.
        activity.getSupportFragmentManager().beginTransaction().add(listFragment, "list").commitNow();
        // Picasso reads its context from this provider, which Robolectric does not start unless
        // asked.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void tearDown()
    {
        // Null when a test started no sign-on server, or stopped and cleared it itself.
        if (signOn != null)
            signOn.stop();
    }

    /**
     * extraData is spliced after USERS inside one JSON object, so it must be empty or begin with a
     * comma. init has to run before authenticateUser, and the wait is there because sign-in
     * completes off the test thread.
     */
    private void signIn(String extraData) throws Exception
    {
        signOn = new SignOnServer(new JSONObject("{" + USERS + extraData + "}")).start(8765);
        BelravelAccountManager.init(activity);
        BelravelAccountManager.authenticateUser(AuthenticationType.BELRAVEL, null,
                new AccountCredentials(AuthenticationType.BELRAVEL, "fan@example.com", "secret"));
        waitFor(BelravelAccountManager::isUserAuthenticated);
    }

    private View inflate(int layout)
    {
        // attachToRoot false still gives the view the parent's layout params; addView then
        // attaches it.
        View view = LayoutInflater.from(activity).inflate(layout, parent, false);
        parent.addView(view);
        return view;
    }

    private static Card card(String xml, List<?> data)
    {
        // Data is set directly, so the holder binds without any loading step.
        Card card = new Card(NodeFactory.nodeFromString(xml));
        card.setData(data);
        return card;
    }

    private static void idle()
    {
        // Runs tasks queued on the paused main looper, such as UI updates posted back from
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the item whose text equals choice in the newest list dialog, then drains the looper.
     * The choice must be one of the items shown.
     */
    private static AlertDialog pickFrom(String choice)
    {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = new ArrayList<>();
        for (CharSequence item : shadowOf(picker).getItems())
            items.add(item);
        shadowOf(picker).clickOnItem(items.indexOf(choice));
        idle();
        return picker;
    }

    @Test
    public void pushToggleSavesItsTagThroughBetterC2DMManagerAndRover() throws Exception
    {
        // Written on the server's dispatch thread while the test thread reads it, hence a
        // copy-on-write list.
        List<RecordedRequest> stored = new CopyOnWriteArrayList<>();
        // A one-element array, so the anonymous dispatcher sees the later switch to failing saves.
        boolean[] storeUp = {true};
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                // The tag feed offers one tag. /sso/device requests are recorded and answered 200
                // or 500 according to storeUp, and anything else gets 404.
                if (request.getPath().startsWith("/app/Push/Tags"))
                    return new MockResponse().setBody("<Tags><Tag Id=\"news\" Description=\"Breaking news\"/></Tags>");
                if (!request.getPath().startsWith("/sso/device"))
                    return new MockResponse().setResponseCode(404);
                stored.add(request);
                return new MockResponse().setResponseCode(storeUp[0] ? 200 : 500).setBody("{}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        try
        {
            BelravelAccountManager.init(activity);
            BetterC2DMManager.init(activity);
            // Waits until init has loaded the tag feed in the background.
            waitFor(() -> BetterC2DMManager.getTagData() != null);
            BetterC2DMManager.HAS_OPTED_IN = true;
            // Rover is initialised here because the tag save is checked in its user info after the
            // click.
            RoverIntegration.INSTANCE.initRoverIntegration("token", RuntimeEnvironment.getApplication(), Collections.singletonList("nflapp"),
                    Collections.singletonList("nflapp.example"), 0, null, completion -> Unit.INSTANCE);
            View view = inflate(R.layout.card_push_toggle_g55);
            new CardPushToggleG55ViewHolder(view, provider).bind(card("<Card Type=\"Single\" ContentType=\"PushToggle\"/>",
                    new SourceLoader(new DataConverter()).fetchNotificationTags()));
            SwitchCompat toggle = view.findViewById(R.id.card_push_tag_toggle);
            assertEquals("Breaking news", ((TextView) view.findViewById(R.id.card_push_tag_name)).getText().toString());
            // No tag has been saved yet, so the switch starts off.
            assertFalse(toggle.isChecked());

            toggle.performClick();
            // The Rover user info tags are the signal waited on; the device request and the local
            // tag set are then asserted as well.
            waitFor(() -> RoverCampaigns.getShared().resolve(UserInfoInterface.class).getCurrentUserInfo().get("tags") != null);
            assertEquals(Collections.singleton("news"), BetterC2DMManager.getAllTags());
            assertTrue(stored.get(0).getBody().readUtf8().contains("\"tags\":[\"news\"]"));
            assertEquals(Collections.singleton("news"), RoverCampaigns.getShared().resolve(UserInfoInterface.class).getCurrentUserInfo().get("tags"));

            // a failed save says so and turns the switch back, once
            storeUp[0] = false;
            toggle.performClick();
            // After the failed click, the test expects three device requests in all, an error
            // dialog, and the switch turned back on.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && stored.size() == 3);
            // Gives any further save request time to arrive, so a count of three shows that
            // turning the switch back does not repeat.
            Thread.sleep(300);
            idle();
            assertTrue(toggle.isChecked());
            assertEquals(3, stored.size());
            assertEquals(Collections.singleton("news"), BetterC2DMManager.getAllTags());
        }
        finally
        {
            server.shutdown();
        }
    }

    @Test
    public void topCategoriesShowTheUsersChoiceAndOpenTheEditorBehindSignIn() throws Exception
    {
        // Config with one FAN_PICKS feature; its landingPageUrl is what the edit item opens for a
        // signed-out user.
        signOn = new SignOnServer(new JSONObject("{\"config\": {\"features\": [{\"type\": \"FAN_PICKS\", \"title\": \"Picks\","
                + " \"landingPageUrl\": \"http://127.0.0.1:8765/sso/page/picks\"}]}, " + USERS + "}")).start(8765);
        BelravelAccountManager.init(activity);
        // The SSO config loads asynchronously, so binding waits until the FAN_PICKS feature is
        // known.
        waitFor(() -> BelravelAccountManager.getSSOConfig() != null);
        StringBuilder feed = new StringBuilder("<TopCategories>");
        for (String name : new String[]{"Tickets", "Roster", "Schedule", "Stats", "Radio", "Shop"})
            feed.append("<Category Id=\"").append(name.toUpperCase()).append("\" Title=\"").append(name).append("\"/>");
        // Flattens the six-category XML feed into item objects for the card.
        List<Object> items = new DataConverter().flattenResponse(NodeFactory.nodeFromString(feed + "</TopCategories>"), Card.ContentType.TopCategory);
        String cardXml = "<Card Type=\"Single\" ContentType=\"TopCategory\" AnalyticsId=\"top5\"><Parameters AuthFeatureID=\"FAN_PICKS\"/></Card>";

        View view = inflate(R.layout.card_top_categories_f6);
        new TopCategoriesCardF6ViewHolder(view, null, popup).bind(card(cardXml, items));
        ViewGroup row = view.findViewById(R.id.card_parent_container);
        // Signed out with no saved choice: five categories plus the edit item, which is child 5.
        assertEquals(6, row.getChildCount());
        // Child 4 is the fifth category, Radio, the last one shown; Shop is left out.
        assertEquals("Radio", ((TextView) row.getChildAt(4).findViewById(com.belravel.nba.mobileapp.R.id.card_top_5_menu_item_name)).getText().toString());

        // EDIT asks a signed-out user to sign in first, then opens the editor
        row.getChildAt(5).findViewById(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_container).performClick();
        // The landing page opens in SSOWebActivity with the feature URL as an extra, and no editor
        // has opened yet.
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSOWebActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/sso/page/picks", landing.getStringExtra("Web activity extra url"));
        assertTrue(editPopups.isEmpty());
        // The login-complete event plays the return from that page. The editor then opens with all
        // six items, the first five selected, and isF6B false.
        RxBus.getInstance().post(new YCLoginCompleteEvent());
        idle();
        assertEquals(6, ((List<?>) editPopups.get(0)[0]).size());
        assertEquals(5, ((List<?>) editPopups.get(0)[1]).size());
        assertEquals(false, editPopups.get(0)[2]);

        // a signed-in user's saved choice wins; F6B opens its editor at once
        BelravelAccountManager.authenticateUser(AuthenticationType.BELRAVEL, null,
                new AccountCredentials(AuthenticationType.BELRAVEL, "fan@example.com", "secret"));
        waitFor(BelravelAccountManager::isUserAuthenticated);
        TopCategoriesCardItem shop = new TopCategoriesCardItem("SHOP", "Shop", null);
        // Saves a choice of Shop alone for the signed-in user, so the F6B row shows that one
        // category plus the edit item, two children in all.
        new TopCategoriesCardOperationsHelper(activity).cacheUserSelectedCategories(new ArrayList<>(Collections.singletonList(shop)));
        View viewB = inflate(R.layout.card_top_categories_f6);
        new TopCategoriesCardF6BViewHolder(viewB, null, popup).bind(card(cardXml, items));
        ViewGroup rowB = viewB.findViewById(R.id.card_parent_container);
        assertEquals(2, rowB.getChildCount());
        rowB.getChildAt(1).findViewById(com.belravel.nba.mobileapp.R.id.card_top_5_edit_item_container).performClick();
        // Signed in, so no sign-in page opens, and the editor gets the saved choice and isF6B true
        // directly.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Collections.singletonList(shop), editPopups.get(1)[1]);
        assertEquals(true, editPopups.get(1)[2]);
    }

    /**
     * Native graphics make the PNG written below and the uploaded bytes decode to real pixels and
     * sizes.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void ssoProfileCardGreetsTheUserAndSavesANewPhoto() throws Exception
    {
        signIn("");
        // fetchDataFromNetwork is a suspend function; runBlocking calls it from Java by passing
        // the coroutine's continuation through a raw cast.
        List<Object> profile = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                new SourceLoader(new DataConverter()).fetchDataFromNetwork("basic", Card.ContentType.SSOProfile, (Continuation) continuation));
        View view = inflate(R.layout.card_sso_profile_h15);
        CardSSOProfileH15ViewHolder holder = new CardSSOProfileH15ViewHolder(view, null, provider, cache, popup);
        // welcomeMessage fills {{firstName}} from the profile's first_name, allowImageUpload makes
        // the edit badge visible, and profileSegment names the basic segment fetched above.
        holder.bind(card("<Card Type=\"Single\" ContentType=\"SSOProfile\"><AdditionalData><Item Key=\"welcomeMessage\" Value=\"Hi {{firstName}}\"/>"
                + "<Item Key=\"loggedInLeftLabel\" Value=\"MY ACCOUNT\"/><Item Key=\"loggedInLeftUrl\" Value=\"https://example.com/account\"/>"
                + "<Item Key=\"allowImageUpload\" Value=\"true\"/><Item Key=\"profileSegment\" Value=\"basic\"/></AdditionalData></Card>", profile));
        idle();
        TextView button = view.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_button1);
        assertEquals("Hi Sam", ((TextView) view.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_welcome_message)).getText().toString());
        assertEquals("MY ACCOUNT", button.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_user_profile_image_edit).getVisibility());

        // Tapping the photo opens the image source chooser.
        view.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_profile_user_profile_image).performClick();
        idle();
        assertEquals("Select Picture", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // the photo the user picked comes back to the list's fragment, which posts it
        Bitmap picked = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        // Writes a 320 by 240 red PNG to the cache dir for the image event below.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Object> refreshes = new ArrayList<>();
        // Collects refresh events so the end of the test can check that exactly one was posted.
        RxBus.getInstance().register(ForceRefreshCardsListEvent.class, refreshes::add);
        // The event names listFragment, which the holder has as its parent fragment, and carries
        // the file's URI as result data.
        RxBus.getInstance().post(new UserSelectedImageEvent(listFragment, new Intent().setData(Uri.fromFile(file))));
        idle();
        // A pending photo turns the left button into SAVE.
        assertEquals("SAVE", button.getText().toString());
        button.performClick();
        idle();
        // Confirms the save dialog; the upload then runs off the main thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !popups.isEmpty());
        assertEquals(activity.getString(R.string.h15_success_popup_title), popups.get(0));
        // The last path segment of the profile's image_url is the key under which the server
        // stored the uploaded bytes.
        String imageUrl = signOn.user("fan@example.com").getJSONObject("profile").getJSONObject("basic").getString("image_url");
        byte[] uploaded = signOn.images.get(imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
        Bitmap photo = android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The 320 by 240 pick is expected to arrive as 120 by 120.
        assertEquals(120, photo.getWidth());
        assertEquals(120, photo.getHeight());
        // After the save, the button is back to its logged-in label and one refresh event has gone
        // out.
        assertEquals("MY ACCOUNT", button.getText().toString());
        assertEquals(1, refreshes.size());
    }

    /**
     * One page of six fields, all in the basic segment, in the order openForm and field() rely on.
     * nickname is mandatory but absent from USERS, so the form opens unable to save. news_opt_out
     * is inverted, so a stored "false" shows as checked.
     */
    private static final String FORM = "{\"pages\": [{\"fields\": ["
            + "{\"type\": \"address\", \"title\": \"Address\", \"keys\": {\"country\": \"country\", \"state\": \"state\", \"city\": \"city\"},"
            + " \"editable\": true, \"mandatory\": true, \"readSegment\": \"basic\", \"writeSegment\": \"basic\", \"validation\":"
            + " {\"allowedCountries\": {\"elements\": [\"US\", \"CA\"]}, \"allowedStates\": {\"elements\": [\"TN\", \"ON\"]}}},"
            + "{\"type\": \"date\", \"key\": \"birthday\", \"title\": \"Birthday\", \"editable\": true, \"readSegment\": \"basic\","
            + " \"writeSegment\": \"basic\", \"validation\": {\"minAge\": 18, \"errorMessage\": \"You must be 18\"}},"
            + "{\"type\": \"phone\", \"key\": \"phone\", \"title\": \"Phone\", \"editable\": true, \"readSegment\": \"basic\","
            + " \"writeSegment\": \"basic\", \"validation\": {\"regex\": \"[0-9]{10}\", \"errorMessage\": \"Ten digits\"}},"
            + "{\"type\": \"dropdown\", \"key\": \"team\", \"title\": \"Team\", \"editable\": true, \"readSegment\": \"basic\","
            + " \"writeSegment\": \"basic\", \"options\": [{\"name\": \"Titans\", \"value\": \"t1\"}, {\"name\": \"Predators\", \"value\": \"t2\"}]},"
            + "{\"type\": \"checkbox\", \"key\": \"news_opt_out\", \"title\": \"Send me news\", \"inverted\": true, \"editable\": true,"
            + " \"readSegment\": \"basic\", \"writeSegment\": \"basic\"},"
            + "{\"type\": \"rawtext\", \"key\": \"nickname\", \"title\": \"Nickname\", \"mandatory\": true, \"editable\": true,"
            + " \"readSegment\": \"basic\", \"writeSegment\": \"basic\"}]}]}";

    /**
     * Lists the sign-on server returns. Mexico is offered but is not in allowedCountries, and
     * Canada has a state outside allowedStates.
     */
    private static final String LISTS = ", \"lists\": {\"countries.json\": {\"countries\": [{\"country\": {\"countryID\": \"US\", \"countryName\": \"United States\"}},"
            + " {\"country\": {\"countryID\": \"CA\", \"countryName\": \"Canada\"}}, {\"country\": {\"countryID\": \"MX\", \"countryName\": \"Mexico\"}}]},"
            + " \"states/US.json\": {\"states\": [{\"stateAbbreviation\": \"TN\", \"stateName\": \"Tennessee\"}]},"
            + " \"states/CA.json\": {\"states\": [{\"stateAbbreviation\": \"ON\", \"stateName\": \"Ontario\"}, {\"stateAbbreviation\": \"QC\", \"stateName\": \"Quebec\"}]}}";

    private CardSSOFormH16ViewHolder form;
    private ViewGroup fields;
    private TextView save;

    private void bindForm(View view)
    {
        // Parses FORM through Gson into InfoGateData, then flattens it into the card's items.
        List<Object> data = new DataConverter().flattenResponse(new Gson().fromJson(FORM, InfoGateData.class), Card.ContentType.SSOForm);
        form.bind(card("<Card Type=\"Single\" ContentType=\"SSOForm\"/>", data));
    }

    /**
     * Inflates the form card, binds it, and waits until the six field rows exist, one child per
     * FORM field.
     */
    private View openForm() throws Exception
    {
        View view = inflate(com.belravel.nba.mobileapp.R.layout.card_sso_form_h16);
        form = new CardSSOFormH16ViewHolder(view, null, cache, provider, popup);
        fields = view.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_form_fields);
        save = view.findViewById(com.belravel.nba.mobileapp.R.id.card_sso_form_button);
        bindForm(view);
        waitFor(() -> fields.getChildCount() == 6);
        return view;
    }

    /**
     * index follows FORM's field order: 0 address, 1 date, 2 phone, 3 dropdown, 4 checkbox, 5
     * rawtext.
     */
    private <V extends View> V field(int index, int id)
    {
        return fields.getChildAt(index).findViewById(id);
    }

    /**
     * The test relies on focus leaving the input to make the field check the value, then drains
     * the looper so the result shows.
     */
    private static void type(EditText input, String text, View next)
    {
        input.requestFocus();
        input.setText(text);
        next.requestFocus();
        idle();
    }

    @Test
    public void ssoFormEditsItsFieldsChecksThemAndSavesThemToTheSignOnServer() throws Exception
    {
        signIn(LISTS);
        openForm();
        TextView country = field(0, R.id.address_input_country);
        EditText city = field(0, R.id.address_edit_input_city);
        TextView state = field(0, R.id.address_edit_input_state);
        TextView birthday = field(1, R.id.date_input);
        EditText phone = field(2, R.id.phone_edit_input);
        TextView team = field(3, R.id.dropdown_input);
        CheckBox news = field(4, R.id.checkbox_input);
        EditText nickname = field(5, R.id.raw_text_edit_input);
        // Profile values show on bind, the country as its list name and the birthday as
        // month/day/year.
        assertEquals("United States", country.getText().toString());
        assertEquals("Nashville", city.getText().toString());
        assertEquals("04/02/1990", birthday.getText().toString());
        assertEquals("6155550100", phone.getText().toString());
        assertEquals("Titans", team.getText().toString());
        assertTrue(news.isChecked());
        // Save stays disabled while the mandatory nickname is empty.
        assertFalse(save.isEnabled());

        // mandatory and regex checks: the value is not kept and the field says why
        type(nickname, "", phone);
        assertEquals(View.VISIBLE, field(5, R.id.raw_text_error).getVisibility());
        // "123" fails the ten-digit regex, so the field shows the configured message and keeps the
        // stored number, which is what gets saved at the end.
        type(phone, "123", nickname);
        assertEquals("Ten digits", ((TextView) field(2, R.id.phone_error)).getText().toString());
        assertFalse(save.isEnabled());
        type(nickname, "Sammy", city);
        assertEquals(View.GONE, field(5, R.id.raw_text_error).getVisibility());
        // With a valid nickname and the phone left at its stored value, save becomes enabled.
        assertTrue(save.isEnabled());

        // pickers: a country out of the allowed list is refused, another loads its states
        country.performClick();
        pickFrom("Mexico");
        // Mexico is in the list but not in allowedCountries, so the address field shows its error.
        assertEquals(View.VISIBLE, field(0, R.id.address_error).getVisibility());
        country.performClick();
        pickFrom("Canada");
        // Canada's states load asynchronously, so the state picker is reopened until its first
        // item is Ontario, dismissing pickers that still list the old country's states.
        waitFor(() -> {
            state.performClick();
            idle();
            boolean canadian = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString().equals("Ontario");
            if (!canadian)
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            return canadian;
        });
        pickFrom("Ontario");
        team.performClick();
        // The second option maps to value t2.
        pickFrom("Predators");
        // Unchecking an inverted box stores "true".
        news.performClick();
        birthday.performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar today = java.util.Calendar.getInstance();
        // A date ten years back is under minAge 18, so the field shows the configured message.
        dates.updateDate(today.get(java.util.Calendar.YEAR) - 10, 0, 31);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("You must be 18", ((TextView) field(1, R.id.date_error)).getText().toString());
        birthday.performClick();
        dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // An older date passes; it shows as month/day/year and is saved as year-month-day.
        dates.updateDate(2000, 0, 31);
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01/31/2000", birthday.getText().toString());

        save.performClick();
        waitFor(() -> !popups.isEmpty());
        assertEquals(activity.getString(R.string.h16_success_popup_title), popups.get(0));
        JSONObject saved = signOn.user("fan@example.com").getJSONObject("profile").getJSONObject("basic");
        assertEquals("Sammy", saved.getString("nickname"));
        // Country and state are saved by name, not by their list ids.
        assertEquals("Canada", saved.getString("country"));
        assertEquals("Ontario", saved.getString("state"));
        assertEquals("t2", saved.getString("team"));
        assertEquals("true", saved.getString("news_opt_out"));
        assertEquals("2000-01-31", saved.getString("birthday"));
        // Still the stored number, since "123" was refused.
        assertEquals("6155550100", saved.getString("phone"));
    }

    @Test
    public void ssoFormRefusedSaveSaysSoAndARebindKeepsOneSetOfFields() throws Exception
    {
        signIn(LISTS);
        View view = openForm();
        bindForm(view);
        // Lets the second bind finish building rows, so a count of six shows no duplicates rather
        // than a count caught mid-build.
        Thread.sleep(300);
        waitFor(() -> fields.getChildCount() == 6);

        type(field(5, R.id.raw_text_edit_input), "Sammy", field(2, R.id.phone_edit_input));
        // Stopping the server makes the save fail; clearing signOn keeps tearDown from stopping it
        // a second time.
        signOn.stop();
        signOn = null;
        save.performClick();
        waitFor(() -> !popups.isEmpty());
        assertEquals(activity.getString(R.string.h16_error_popup_title), popups.get(0));
    }
}
