package com.belravel.nba.mobile.gamestats;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belravel.integrations.jalvilix.JalvilixFragment;
import com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragment;
import com.belravel.nba.mobile.home.data.DMAResponse;
import com.belravel.nba.mobile.home.dma.data.Item;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.recycler.NFLLiveStreamViewHolder;
import com.belravel.nba.mobile.home.recycler.ViewHolderCacheProvider;
import com.belravel.nfl.titans.R;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The game centre and the live game video on the app's servers (server_root, 127.0.0.1:8765). */
@RunWith(RobolectricTestRunner.class)
public class GameCentreTest
{
    /**
     * Base64 image bytes, decoded and served as the body of /img/ad.png.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    final MockWebServer server = new MockWebServer();
    /** Feed bodies by request path. */
    public final Map<String, String> feeds = new HashMap<>();
    final Application app = RuntimeEnvironment.getApplication();
    /** Each request as "METHOD path?query", with the Authorization header and the body when there is one. */
    final List<String> requests = new ArrayList<>();
    /** The DMA of the device, as the sign-on server puts it in the video token. */
    String deviceDma = "659";

    @Before
    public void setUp() throws Exception
    {
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                // encodedPath leaves out the query, so feeds are keyed by bare path, while the log
                // below uses getPath, which keeps the query.
                String path = request.getRequestUrl().encodedPath();
                String auth = request.getHeader("Authorization");
                // The dispatcher runs on the server's threads while tests read the log through
                // requestsTo, so both sides lock the list.
                synchronized (requests)
                {
                    // An entry looks like "POST /dma/play/ext-1 Bearer <token> {…}": the header
                    // and body are appended only when present.
                    requests.add(request.getMethod() + " " + request.getPath() + (auth != null ? " " + auth : "")
                            + (request.getBodySize() > 0 ? " " + request.getBody().readUtf8() : ""));
                }
                // deviceDma is read per request, so changing it affects the next token. The claims
                // carry it with country "US", wrapped in an XML VideoToken.
                if (path.equals("/sso/dma/token"))
                    return new MockResponse().setBody("<Auth><VideoToken>" + jwt("{\"dmaCode\":\"" + deviceDma + "\",\"countryCode\":\"US\"}")
                            + "</VideoToken></Auth>");
                if (path.equals("/img/ad.png"))
                    return new MockResponse().setBody(new okio.Buffer().write(okio.ByteString.decodeBase64(PNG)));
                String body = feeds.get(path);
                return body != null ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        // Bound to the fixed port that the app's server root and the feed URLs use.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        // Sets up Picasso's content provider, which Picasso uses to get its context, so images
        // such as the ad can load.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void tearDown() throws Exception
    {
        server.shutdown();
    }

    static String jwt(String claims)
    {
        // JWT segments are base64url without padding or line breaks; the header declares "alg"
        // none and the signature is the literal "sig". For the same claims, the output is the same
        // string each time, which livePlayer relies on.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    /** The view showing the text, under root, or null. */
    public static TextView find(View root, String text)
    {
        // The text must match exactly and the view must be shown, which also requires visible
        // ancestors, so a TextView with the same text that is hidden, or on a hidden page, is not
        // returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
            return (TextView) root;
        // The instanceof check in the loop condition ends the loop at once for leaf views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
        {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The four buttons become four tabs, the third titled "Plays". The header shows WEEK 3, home
     * score 21 and clock 4:12, and the one stats section is headed TEAM STATS.
     */
    static final String BOX_SCORE = "<BoxScore GameId=\"g1\" IsHome=\"true\" State=\"CURRENT\" ScheduleHeader=\"WEEK 3\" Clock=\"4:12\" Quarter=\"Q3\">"
            + "<HomeTeam Name=\"Titans\" TriCode=\"TEN\" Score=\"21\"/><AwayTeam Name=\"Texans\" TriCode=\"HOU\" Score=\"17\"/>"
            + "<StatsSections><Section Heading=\"TEAM STATS\"><Stat Name=\"YARDS\" Max=\"400\" AwayValue=\"250\" HomeValue=\"310\"/></Section></StatsSections>"
            + "<Resources><Resource Type=\"GT_BOX\"><Button Title=\"Overview\" Type=\"GT_BOX\"/><Button Title=\"Box Score\" Type=\"GT_PLAYER\"/>"
            + "<Button Title=\"Plays\" Type=\"GT_PBP\"/><Button Title=\"Shot Chart\" Type=\"GT_SHOT\"/></Resource></Resources></BoxScore>";

    /** The tabs are the box score feed's buttons, each page shows its feed, the overview the score header; the ad slot shows the ads feed's banner. */
    @Test
    public void gameCentreShowsTheFeedsTabsTheirDataTheScoreHeaderAndTheAd() throws Exception
    {
        feeds.put("/app/Game/BoxScore/g1", BOX_SCORE);
        feeds.put("/app/Game/Flow/g1", "<GameFlow GameId=\"g1\" State=\"CURRENT\"><Point Label=\"Q1 10:02\" Home=\"7\" Away=\"0\"/>"
                + "<Point Label=\"Q3 4:12\" Home=\"21\" Away=\"17\"/></GameFlow>");
        feeds.put("/app/Game/Plays/g1", "<Plays><Play Quarter=\"Q3\" Clock=\"4:12\" TriCode=\"TEN\" Text=\"12 yd run, touchdown\"/></Plays>");
        feeds.put("/app/Game/Shots/g1", "<ShotTracker GameId=\"g1\" IsHome=\"true\" Available=\"true\"><AwayTeam Name=\"HOUSTON TEXANS\"/>"
                + "<HomeTeam Name=\"TENNESSEE TITANS\"/></ShotTracker>");
        // The ads feed's single IMAGE ad points back at this server's /img/ad.png.
        feeds.put("/app/Ads", "{\"ads\":[{\"id\":\"b1\",\"type\":\"IMAGE\",\"image_url\":\"" + server.url("/img/ad.png") + "\"}]}");

        GameStatsTabActivity screen = Robolectric.buildActivity(GameStatsTabActivity.class,
                new Intent(app, GameStatsTabActivity.class).putExtra(GameStatsTabActivity.EXTRA_GAME_ID, "g1")).setup().get();
        ViewPager pager = screen.findViewById(R.id.tab_segmented_view_pager);
        // The pager gets its adapter only once the box score has loaded, so the tab checks must
        // wait for it.
        waitFor(() -> pager.getAdapter() != null);
        TabLayout tabs = screen.findViewById(R.id.tab_segmented_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Plays", tabs.getTabAt(2).getText().toString());

        // The overview page shows the game flow chart, the schedule header, the home score and the
        // clock together.
        waitFor(() -> find(pager, "GAME FLOW") != null && find(pager, "WEEK 3") != null && find(pager, "21") != null && find(pager, "4:12") != null);
        pager.setCurrentItem(1);
        waitFor(() -> find(pager, "TEAM STATS") != null);
        pager.setCurrentItem(2);
        // A play row joins quarter, clock, tri-code and text with two spaces each.
        waitFor(() -> find(pager, "Q3  4:12  TEN  12 yd run, touchdown") != null);
        pager.setCurrentItem(3);
        waitFor(() -> find(pager, "SHOT CHART") != null);
        assertTrue(find(pager, "TENNESSEE TITANS") != null);

        View adFrame = screen.superFindViewById(R.id.yinz_menu_ad_frame);
        // The ad slot turns visible only after the ads feed and its image have loaded.
        waitFor(() -> adFrame.getVisibility() == View.VISIBLE);
    }

    /** The home index with its DMA node: the media objects and playback servers, the game, the overlays' texts. */
    void serveLiveGame()
    {
        // The home feed's NFLDMA node supplies the media objects URL, the playback base URL, the
        // current game's shield id, CBS as the one allowed network and the location overlay's
        // message.
        feeds.put("/app/Home", "<Home><Lists Default=\"MEDIA\"/><CardTabs Default=\"CARDS\"/><NFLDMA Enabled=\"true\"><URL>" + server.url("/dma/media") + "</URL><PlaybackUrl>" + server.url("/dma/play/")
                + "</PlaybackUrl><CurrentGameShieldId>shield-1</CurrentGameShieldId><AllowedNetworks><Network>CBS</Network></AllowedNetworks>"
                + "<LocationUnavailableOverlay><Message>Turn on location to watch</Message></LocationUnavailableOverlay></NFLDMA></Home>");
        // One item matches shield-1 for DMA 659, country US and network CBS. Its externalId,
        // ext-1, is appended to the playback base to form /dma/play/ext-1, and v1 is the playback
        // id the player receives.
        feeds.put("/dma/media", "{\"items\":[{\"gameId\":\"shield-1\",\"dmaCodes\":[\"659\"],\"countryCodes\":[\"US\"],\"networks\":[\"CBS\"],"
                + "\"hostNetwork\":\"CBS\",\"mcpPlaybackId\":\"v1\",\"externalId\":\"ext-1\",\"title\":\"HOU at TEN\"}]}");
        // The playback response carries the Nielsen TVR plugin config and the accessUrl of the
        // live playlist.
        feeds.put("/dma/play/ext-1", "{\"init\":{\"plugins\":{\"nielsentvr\":{\"sf_code\":\"dcr\"}}},\"accessUrl\":\"" + server.url("/live/v1.m3u8") + "\"}");
        // A playlist with only its header lines, enough for the player to fetch.
        feeds.put("/live/v1.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
    }

    /** Grants fine location with GPS on. */
    void allowLocation()
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With only the permission granted, no location arrives; the GPS provider must be enabled
        // too.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix, once the given number of listeners listen for one. */
    void fix(int listeners) throws Exception
    {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation reaches only registered listeners, so this waits until at least the
        // given number of GPS requests exist; passing 2 covers an earlier screen still listening.
        waitFor(() -> shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size() >= listeners);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.166);
        here.setLongitude(-86.771);
        shadowOf(locations).simulateLocation(here);
    }

    public String requestsTo(String path)
    {
        StringBuilder found = new StringBuilder();
        synchronized (requests)
        {
            for (String request : requests)
                if (request.contains(" " + path))
                    found.append(request).append('\n');
        }
        return found.toString();
    }

    /**
     * The video SDK's player fragment in the container, once the SDK's player is loaded with the playback response's stream URL and fetches it.
     * The SDK is one per process: its video type and an earlier test's player (which may still fetch the same live playlist) outlive that test, so
     * the wait is for the session this fragment's initPlayer made to hold its loaded playlist.
     */
    JalvilixFragment startedPlayer(FragmentActivity activity) throws Exception
    {
        // The SDK instance sits in the fragment's private "anvSDK" field, reached by reflection.
        java.lang.reflect.Field sdk = JalvilixFragment.class.getDeclaredField("anvSDK");
        sdk.setAccessible(true);
        // A one-element array lets the lambda hand the found fragment back out of waitFor.
        Fragment[] player = new Fragment[1];
        waitFor(() -> {
            player[0] = activity.getSupportFragmentManager().findFragmentById(R.id.jalvilix_player_fragment);
            try
            {
                // All three must hold: the fragment is the SDK's, its SDK exists, and the current
                // session is URL-type with a playable loaded. This excludes an earlier test's
                // player that outlives it.
                return player[0] instanceof JalvilixFragment && sdk.get(player[0]) != null
                        && ((JalvilixSDK) sdk.get(player[0])).video.getCurrentPlayingVideoType() == JalvilixGlobals.VideoType.VIDEO_TYPE_URL
                        && ((JalvilixSDK) sdk.get(player[0])).video.getVideoSession().getCurrentPlayable() != null;
            } catch (IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
        });
        // startsWith requires the first logged request for the playlist to be a GET.
        waitFor(() -> requestsTo("/live/v1.m3u8").startsWith("GET /live/v1.m3u8"));
        // The playable's first URL must be exactly the accessUrl from the playback response.
        assertEquals(server.url("/live/v1.m3u8").toString(),
                ((JalvilixSDK) sdk.get(player[0])).video.getVideoSession().getCurrentPlayable().getPlayURL(0).toString());
        return (JalvilixFragment) player[0];
    }

    /** Inside the allowed region the game centre's live player gets the token, the media objects and the playback URL and starts the SDK's player on the game's video. */
    @Test
    public void livePlayerStartsTheGameVideoInsideTheRegion() throws Exception
    {
        serveLiveGame();
        // Adding LiveVideoType="NFL" to the box score is what makes the game centre show the live
        // player.
        feeds.put("/app/Game/BoxScore/g1", BOX_SCORE.replace("<BoxScore ", "<BoxScore LiveVideoType=\"NFL\" "));
        allowLocation();
        GameStatsTabActivity screen = Robolectric.buildActivity(GameStatsTabActivity.class,
                new Intent(app, GameStatsTabActivity.class).putExtra(GameStatsTabActivity.EXTRA_GAME_ID, "g1")).setup().get();
        fix(1);

        JalvilixFragment player = startedPlayer(screen);
        // The player's arguments carry the media item's playback id, v1.
        assertEquals("v1", player.getArguments().getString("JALVILIX PLAYBACK ID"));
        assertEquals(app.getString(R.string.nielsen_app_id), JalvilixConfig.getInstance().nielsenTVR.getParam("app_id"));
        // Rebuilt exactly as the dispatcher builds it for DMA 659, so the Bearer headers can be
        // compared as plain strings.
        String token = jwt("{\"dmaCode\":\"659\",\"countryCode\":\"US\"}");
        assertTrue(requestsTo("/sso/dma/token").startsWith("GET /sso/dma/token?application="));
        assertTrue(requestsTo("/dma/media").startsWith("GET /dma/media Bearer " + token));
        String play = requestsTo("/dma/play/ext-1");
        // The play POST must carry the token plus a JSON body naming the encoder v1 and host
        // network CBS; the request log is the failure message.
        assertTrue(play, play.startsWith("POST /dma/play/ext-1 Bearer " + token) && play.contains("\"encoder\":\"v1\"")
                && play.contains("\"hostNetwork\":\"CBS\""));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.location_overlay).getVisibility());

        // the live player's view goes with its player and location updates; a new view's load listens again
        FragmentManager fragments = screen.getSupportFragmentManager();
        LivePlayerFragment live = (LivePlayerFragment) fragments.findFragmentByTag(LivePlayerFragment.getTAG());
        // Detaching destroys the live fragment's view; the nested player fragment and every GPS
        // request must go with it, leaving zero.
        fragments.beginTransaction().detach(live).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, fragments.findFragmentById(R.id.jalvilix_player_fragment));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(0, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        fragments.beginTransaction().attach(live).commitNow();
        // After reattaching, refresh must register for location again, shown by fix waiting on a
        // new request before the player restarts.
        live.refresh();
        fix(1);
        startedPlayer(screen);
    }

    /** The media objects' items keep their free authorizations through a parcel. */
    @Test
    public void mediaObjectsKeepTheirAuthorizationsThroughAParcel()
    {
        // Free authorizations nest platform and form-factor requirements under "web"; Gson fills
        // the response from this JSON.
        DMAResponse objects = new Gson().fromJson("{\"items\":[{\"gameId\":\"shield-1\",\"authorizations\":{\"free\":"
                + "[{\"web\":{\"requirements\":{\"platform\":[\"android\"],\"formFactor\":[\"phone\"]}}}]}}]}", DMAResponse.class);
        Parcel parcel = Parcel.obtain();
        objects.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start past the
        // written data.
        parcel.setDataPosition(0);
        Item item = DMAResponse.CREATOR.createFromParcel(parcel).getItems().get(0);
        assertEquals("shield-1", item.getGameId());
        // The platform list survives the round trip, so its toString reads "[android]".
        assertEquals("[android]", item.getAuthorizations().getRequirements().get(0).platform.toString());
    }

    /** Without location permission the live player shows the home index's location overlay; outside the region it starts no video and hides itself. */
    @Test
    public void livePlayerIsBlockedWithoutLocationAndOutsideTheRegion() throws Exception
    {
        serveLiveGame();
        feeds.put("/app/Game/BoxScore/g1", BOX_SCORE.replace("<BoxScore ", "<BoxScore LiveVideoType=\"NFL\" "));
        Intent intent = new Intent(app, GameStatsTabActivity.class).putExtra(GameStatsTabActivity.EXTRA_GAME_ID, "g1");
        // Without the location permission the screen shows the overlay with the home feed's
        // message and never asks for a token.
        GameStatsTabActivity blocked = Robolectric.buildActivity(GameStatsTabActivity.class, intent).setup().get();
        waitFor(() -> blocked.findViewById(R.id.location_overlay) != null && blocked.findViewById(R.id.location_overlay).isShown());
        assertEquals("Turn on location to watch", ((TextView) blocked.findViewById(R.id.location_overlay)).getText().toString());
        assertEquals("", requestsTo("/sso/dma/token"));

        // 501 is not in the media item's dmaCodes, which list only 659, so this device is outside
        // the region.
        deviceDma = "501";
        allowLocation();
        GameStatsTabActivity outside = Robolectric.buildActivity(GameStatsTabActivity.class, intent).setup().get();
        fix(1);
        // Outside the region the media objects are still fetched, but no play request follows and
        // the video container hides.
        waitFor(() -> !requestsTo("/dma/media").isEmpty());
        waitFor(() -> outside.findViewById(R.id.video_container).getVisibility() == View.GONE);
        assertEquals("", requestsTo("/dma/play/"));
        assertEquals(null, outside.getSupportFragmentManager().findFragmentById(R.id.jalvilix_player_fragment));
    }

    /** The home screen's live stream card gates the same way: inside the region it starts the SDK's player, outside it hides itself. */
    @Test
    public void liveStreamCardStartsTheGameVideoOnlyInsideTheRegion() throws Exception
    {
        serveLiveGame();
        allowLocation();
        // The card list hands its holders its cache (the adapter is the ViewHolderCacheProvider).
        ViewHolderCacheProvider cache = (ViewHolderCacheProvider) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ViewHolderCacheProvider.class}, (proxy, method, args) -> null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The card's layout replaces the home content so the holder binds to real views in that
        // activity.
        home.setContentView(R.layout.nfl_live_stream);
        new NFLLiveStreamViewHolder(home.findViewById(R.id.nfl_live_stream_root), cache).bind();
        fix(1);
        assertEquals("v1", startedPlayer(home).getArguments().getString("JALVILIX PLAYBACK ID"));
        // The play request from the card names the club with the app's app_name string.
        assertTrue(requestsTo("/dma/play/ext-1").contains("\"clubName\":\"" + app.getString(R.string.app_name) + "\""));

        deviceDma = "501";
        HomeActivity away = Robolectric.buildActivity(HomeActivity.class).setup().get();
        away.setContentView(R.layout.nfl_live_stream);
        new NFLLiveStreamViewHolder(away.findViewById(R.id.nfl_live_stream_root), cache).bind();
        // Waits for two GPS requests, since the first home's holder and this one each registered
        // one.
        fix(2);
        waitFor(() -> away.findViewById(R.id.nfl_live_stream_root).getVisibility() == View.GONE);
        assertEquals(null, away.getSupportFragmentManager().findFragmentById(R.id.jalvilix_player_fragment));
    }

    /** The home screen's game stats load when made and again on refreshAll, each load told to the listener until the listeners are cleared. */
    @Test
    public void gameStatsCacheRefreshesItsGamesForTheirListeners() throws Exception
    {
        feeds.put("/app/Game/BoxScore/g1", BOX_SCORE);
        List<String> told = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each load is recorded as "gameId homeScore", so order and values can be compared as one
        // string.
        GameStatsCardData game = new GameStatsCardData("g1", app, (gameId, data) -> told.add(gameId + " " + data.boxScoreData.homeTeam.score));
        waitFor(() -> told.size() == 1);
        feeds.put("/app/Game/BoxScore/g1", BOX_SCORE.replace("Score=\"21\"", "Score=\"28\""));
        // refreshAll on the shared cache refetches every game it holds; the changed feed now gives
        // 28.
        com.belravel.nba.mobile.util.config.Config.gameStatsCache.refreshAll();
        waitFor(() -> told.size() == 2);
        assertEquals("[g1 21, g1 28]", told.toString());

        com.belravel.nba.mobile.util.config.Config.gameStatsCache.clearListeners();
        game.refresh();
        // The log ends with a newline, and split drops trailing empty strings, so three box score
        // requests give a length of 3.
        waitFor(() -> requestsTo("/app/Game/BoxScore/g1").split("\n").length == 3);
        // The third load happened; the pause gives a late listener call time to arrive before
        // checking that none was made.
        Thread.sleep(200);
        assertEquals(2, told.size());
    }
}
