/*
 * Drives the app's two inline media players, both shared singletons, under Robolectric's paused
 * main looper, whose clock carries playback time forward. The audio test registers a 200 s clip
 * with the shadow media player, so the clip's position follows that clock. It then checks the
 * controller's remaining time and the play button's content description. It also checks the
 * position kept in default shared preferences when playback stops, the resume from that position,
 * and the clip running out. The video test answers two ad-settings requests from a MockWebServer
 * on the loopback port the item URLs also name, and plays the same video once per answer. Each
 * player reports spinner, toggle and pause events through Kotlin callbacks that append to the
 * shared actions list.
 */
package com.belravel.nba.mobile.home.recycler;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.cards.DataConverter;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioManager;
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer;
import com.belravel.nba.mobile.home.recycler.inlinevideoplayer.ImaInlineVideoPlayer;
import com.belravel.nba.mobile.video.ima.ImaVideoPlayerActivity;
import com.belravel.nba.mobile.video.ima.ImaVideoView;

import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The inline players of the media cards, driven as the media cards' tap listeners drive them: a
 * podcast plays in its card, pauses and resumes, and a later play starts where it was stopped; a
 * video plays in its card once the pre-roll settings are loaded from the app server.
 */
@RunWith(RobolectricTestRunner.class)
public class InlinePlayersTest
{
    private AppCompatActivity activity;
    private FrameLayout container;
    /**
     * Names of the callbacks fired so far, in call order; it belongs to the test instance, so each
     * test starts with it empty.
     */
    private final List<String> actions = new ArrayList<>();

    @Before
    public void setUp()
    {
        // setup() takes the activity through create, start and resume, so the players attach to a
        // running activity.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Registers Picasso's content provider, which is where Picasso takes its context from, so
        // any Picasso.get() during the players' view work finds one.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    private static MediaItem item(String type, String url)
    {
        // Runs a one-item Media XML through the card converter, so the item is built as the app
        // builds it. The id is the type plus "-1", giving "AUDIO-1" for the podcast, and the title
        // is part of the key the audio player saves its position under.
        return (MediaItem) new DataConverter().flattenResponse(NodeFactory.nodeFromString("<Media><Section><Item Id=\"" + type + "-1\" Type=\"" + type
                + "\" Title=\"Camp report\" Url=\"" + url + "\"/></Section></Media>"), Card.ContentType.Media).get(0);
    }

    private kotlin.jvm.functions.Function0<Unit> record(String action)
    {
        // A Kotlin Function0 must return a value, so each callback returns Unit.INSTANCE after
        // logging its name.
        return () -> {
            actions.add(action);
            return Unit.INSTANCE;
        };
    }

    private static void play(long millis)
    {
        // Advances the main looper's clock by millis and runs everything that falls due, which
        // also moves the shadow media player's position; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** As the audio card's tap listener starts it. */
    private View startAudio(MediaItem podcast)
    {
        InlineAudioManager audio = InlineAudioPlayer.INSTANCE;
        // The audio player is one shared instance, so playback left over from an earlier start is
        // stopped before its controller is replaced.
        audio.stopCurrentAudioPlayBackIfExists();
        container.removeAllViews();
        View controller = audio.inflateAudioControllerView(LayoutInflater.from(activity), container);
        container.addView(controller);
        // The callbacks and parent activity are chained onto what init returns, and play() comes
        // last, so all of them are in place before playback begins.
        audio.init(activity, podcast).setShowSpinnerAction(record("spinner")).setHideSpinnerAction(record("no spinner"))
                .setParentActivity(activity).setOnPauseBehavior(record("paused")).play();
        // The clip's media info gives it 50 ms to prepare, so 100 ms of clock lets it prepare and
        // start before the caller asserts.
        play(100);
        return controller;
    }

    @Test
    public void inlineAudioPlaysPausesAndResumesAtItsPosition() throws Exception
    {
        MediaItem podcast = item("AUDIO", "http://127.0.0.1:8765/media/camp.mp3");
        // Registers the URL with the shadow media player as a 200000 ms clip that takes 50 ms to
        // prepare; without this the shadow has no media for that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(podcast.url), new ShadowMediaPlayer.MediaInfo(200000, 50));

        View controller = startAudio(podcast);
        Button button = controller.findViewById(com.belravel.nba.mobileapp.R.id.audio_button_play);
        assertTrue(InlineAudioPlayer.INSTANCE.isPlaying());
        assertEquals("AUDIO-1", InlineAudioPlayer.INSTANCE.getPlayingMediaItemId());
        // 200000 ms is 3 min 20 s, shown as a negative remaining time right after the start.
        assertEquals("-03:20", ((TextView) controller.findViewById(com.belravel.nba.mobileapp.R.id.audio_time_remaining)).getText().toString());
        assertEquals(View.VISIBLE, controller.findViewById(com.belravel.nba.mobileapp.R.id.audio_player_background).getVisibility());

        // 30 s of playing, then a click pauses and the button offers play. The 10 s paused add
        // nothing to the position. The second click resumes, and 5 s more bring the position to
        // about 35 s.
        play(30000);
        button.performClick();
        assertEquals(activity.getString(com.belravel.nfl.titans.R.string.acc_audio_activity_play), button.getContentDescription());
        play(10000);
        button.performClick();
        assertEquals(activity.getString(com.belravel.nfl.titans.R.string.acc_audio_actiivty_pause), button.getContentDescription());
        play(5000);

        // a stopped clip keeps its place; playing it again starts there
        InlineAudioPlayer.INSTANCE.stopCurrentAudioPlayBackIfExists();
        assertFalse(InlineAudioPlayer.INSTANCE.isPlaying());
        // The key is the title followed by the item id, here "Camp reportAUDIO-1".
        int kept = PreferenceManager.getDefaultSharedPreferences(activity).getInt("Camp report" + podcast.id, 0);
        // 30 s plus 5 s of playing make 35000 ms. The 200 ms of slack covers the part of
        // startAudio's 100 ms that fell after preparation.
        assertTrue(String.valueOf(kept), kept >= 35000 && kept < 35200);
        SeekBar scrubber = startAudio(podcast).findViewById(com.belravel.nba.mobileapp.R.id.audio_scrubber);
        // 1750 to 1770 is 0.175 to 0.177 of 10000, the fraction 35 s is of the 200 s clip, so the
        // new start resumed at the kept position.
        waitFor(() -> scrubber.getProgress() >= 1750 && scrubber.getProgress() < 1770);

        // played to its end, the clip gives its card back in place of the released player's controller
        actions.clear();
        // About 165 s remain after the resume, so 170 s runs past the end of the clip.
        play(170000);
        assertFalse(InlineAudioPlayer.INSTANCE.isPlaying());
        assertTrue(actions.toString(), actions.contains("paused"));
    }

    @Test
    public void inlineVideoPlaysInItsCardWithThePrerollSettings() throws Exception
    {
        MockWebServer server = new MockWebServer();
        // Responses go out in order, one per loop pass: the first settings request gets 404, the
        // second gets the preroll settings.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("{\"config\": {\"preroll\": {\"ad_unit_id\": \"/team/preroll\", \"size\": \"640x360\","
                + " \"channel_interval\": {\"news\": 0}, \"default_interval\": 1}}}"));
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
        try
        {
            MediaItem video = item("VIDEO", "http://127.0.0.1:8765/media/camp.m3u8");
            // The same video plays twice, first with the settings request failing and then with it
            // answered, and both passes must reach playback.
            for (String settings : new String[]{"none loaded", "loaded"})
            {
                // Read before each play, so the check at the end of the pass proves that the play
                // added exactly one.
                int plays = ImaVideoPlayerActivity.PLAYS_SINCE_AD;
                container.removeAllViews();
                ImaVideoView view = new ImaVideoView(activity);
                container.addView(view);
                ImaInlineVideoPlayer.INSTANCE.init(video, activity).setShowSpinnerBehavior(record("spinner")).setHideSpinnerBehavior(record("no spinner"))
                        .setHideFullScreenToggleBehavior(record("no toggle")).setShowFullScreenToggleBehavior(record("toggle"))
                        .setOnPauseBehavior(record("paused")).setVideoView(view).setVideoViewContainer(container)
                        .initImaController().loadPrerollConfigAndPlay();
                assertTrue(ImaInlineVideoPlayer.INSTANCE.isPlaying());
                ShadowVideoView shadow = Shadow.extract(view);
                waitFor(() -> video.url.equals(shadow.getVideoPath()));
                // The shadow video view never prepares by itself, so the test calls the listener
                // the player installed, which moves the view to started.
                shadow.getOnPreparedListener().onPrepared(new MediaPlayer());
                assertEquals(settings, ShadowVideoView.START, shadow.getCurrentVideoState());
                // Once preparation is done, the last callback shows the full-screen toggle.
                assertEquals(settings, "toggle", actions.get(actions.size() - 1));
                assertEquals(settings, plays + 1, ImaVideoPlayerActivity.PLAYS_SINCE_AD);
            }
            // takeRequest returns requests in arrival order: the first has the /app/Ads path with
            // a query, and the second carries major=VIDEO.
            assertTrue(server.takeRequest().getPath().startsWith("/app/Ads?"));
            assertTrue(server.takeRequest().getPath().contains("major=VIDEO"));

            ImaInlineVideoPlayer.INSTANCE.stopVideoPlayBackAndReleaseResources(false);
            assertFalse(ImaInlineVideoPlayer.INSTANCE.isPlaying());
            assertEquals("paused", actions.get(actions.size() - 1));
        }
        finally
        {
            server.shutdown();
        }
    }
}
