/*
 * Drives LightShowViewModel with the first light show of the parsed configuration and checks the
 * FlashAction values it posts, in order, by their type codes. Tones carry a start time, so a show
 * can be joined on time or late. Time moves either through advance(), which keeps the main looper
 * in step with the wall clock, or by idling the looper alone.
 */
package com.selrodor.live.viewmodel.flashcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;

import com.selrodor.live.CueTestServer;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.repository.data.CueJsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightShowViewModelTest {
    private CUEData data;
    private LightShowViewModel model;
    private final List<FlashAction> actions = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        data = new CueJsonParser(app).parse(CueTestServer.json());
        model = new LightShowViewModel(app);
        model.getShowState().observeForever(actions::add);
    }

    private List<Integer> types() {
        return actions.stream().map(a -> a.type).collect(Collectors.toList());
    }

    /** The scheduler times flashes by the wall clock: the looper's clock follows it here. */
    private static void advance(long ms) throws InterruptedException {
        // Sleeps 5 ms at a time and idles the looper by the wall time that has passed, capped at
        // ms. For ms 150 it makes steps of about 5 ms, the last one cut so that done ends at
        // exactly 150.
        long start = System.currentTimeMillis();
        for (long done = 0; done < ms; ) {
            Thread.sleep(5);
            long step = Math.min(ms, System.currentTimeMillis() - start) - done;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            done += step;
        }
    }

    @Test
    public void lightShowFlashesAreMappedToActionsAndDispatchedOnTime() throws Exception {
        LightShow show = data.getServices().getLightShows().get(0);
        assertTrue(model.trigger(data, CUETone.fromTrigger(show, "1.2.3", 0, System.currentTimeMillis()), null));
        // Runs only the tasks due now, so at the show's start only the colour action, type 7, has
        // been posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7), types());
        assertEquals(Color.RED, ((ColorAction) actions.get(0)).config.endColor);
        // By 150 ms a type 1 action has followed: a SwitchCommand that is on for 50 ms, while the
        // show reports itself active.
        advance(150);
        assertEquals(List.of(7, 1), types());
        assertEquals(Boolean.TRUE, model.getActiveState().getValue());
        assertTrue(((SwitchCommand) actions.get(1)).on);
        assertEquals(Long.valueOf(50), ((SwitchCommand) actions.get(1)).duration);
        for (int i = 0; i < 6; i++) advance(100);
        // audio (prefetch + play), image fade-in, link, vibration + torch, text
        assertEquals(List.of(7, 1, 10, 9, 8, 6, 5, 1, 4), types());
        // The casts tie each index to a class: index 3 (type 9) is a TimedTextCommand carrying the
        // audio URL, 4 (type 8) an AnimationAction, 5 (type 6) a UriAction and 8 (type 4) a
        // TextCommand.
        assertEquals("http://127.0.0.1:38417/audio/show.mp3", ((TimedTextCommand) actions.get(3)).text);
        assertTrue(((AnimationAction) actions.get(4)).fadeIn);
        assertEquals("https://www.example.org/after-show", ((UriAction) actions.get(5)).uri.toString());
        assertEquals("7", ((TextCommand) actions.get(8)).text);
        advance(2000);
        assertFalse(model.getActiveState().getValue());
    }

    @Test
    public void lateListenerGetsTheLookOfEndedFlashesThenTheRest() {
        LightShow show = data.getServices().getLightShows().get(0);
        // Heard 1.1 s after the start: colour (0-1000 ms) and image (300-400 ms) have ended.
        model.trigger(data, CUETone.fromTrigger(show, "1.2.3", 0, System.currentTimeMillis() - 1100), null);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> replayed = types();
        // Types 7 and 8 must be replayed, while 1 and 6, the SwitchCommand and UriAction kinds of
        // the first test, must not.
        assertTrue(replayed.containsAll(List.of(7, 8)));
        assertFalse(replayed.contains(1));
        assertFalse(replayed.contains(6));
    }

    @Test
    public void liveCommandsAreMappedAndTheTorchResetsAfterThreeSeconds() throws Exception {
        assertTrue(model.trigger(data, CUETone.live("7.7.1"), null));
        // A live tone acts at once, with no idling: type 2 and then a SwitchCommand that is on.
        assertEquals(List.of(2, 1), types());
        assertTrue(((SwitchCommand) actions.get(1)).on);
        // 2900 ms falls short of the three-second reset and posts nothing; 200 ms more, 3100 in
        // all, passes it, and the same pair follows with the switch off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(2, actions.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of(2, 1, 2, 1), types());
        assertFalse(((SwitchCommand) actions.get(3)).on);
    }
}
