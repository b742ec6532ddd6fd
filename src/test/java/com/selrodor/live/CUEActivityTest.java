/*
 * Drives the whole CUEActivity under Robolectric against the local test server. startScreen brings
 * the activity up with every permission granted, waits for the config and the light show, then
 * subscribes to the tone view model. play queues a trigger on the shared CUEEngine and waits until
 * that tone is observed. Each test then checks which fragment the child fragment manager shows
 * under the cue-main tag. The engine is a process-wide singleton, so setUp starts the server and
 * the silent microphone first, and tearDown switches off and releases the engine only after the
 * activity is destroyed.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUESelfieCamFragment;
import com.selrodor.live.fragments.CUETriviaGameFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CUEActivityTest {
    private MockWebServer server;
    private ActivityController<CUEActivity> activity;
    /**
     * Child fragment manager of the CUEFragment, where the screens are swapped; set by startScreen
     * and read by screen().
     */
    private FragmentManager screens;
    /**
     * Triggers seen by the tone view model's observer, in arrival order; play clears it before
     * each trigger.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = CueTestServer.start(CueTestServer.config());
        CueTestServer.silentMicrophone();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before startScreen built the activity; otherwise the lifecycle
        // is walked down in order before the engine is touched.
        if (activity != null) activity.pause().stop().destroy();
        // CUEEngine is a singleton that outlives the test, so transmitting is switched off and the
        // engine released to keep its state out of the next test.
        CUEEngine.getInstance().setTransmittingEnabled(false);
        CUEEngine.getInstance().release();
        server.shutdown();
    }

    /** CUEActivity with the test key; every permission granted, so onboarding hands on to the light show. */
    private void startScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh process: the data not yet refreshed, and the view model factory that
        // ViewModelProviders keeps for the process made for this Application.
        java.lang.reflect.Field refreshed = CUEController.class.getDeclaredField("isCueDataRefreshed");
        refreshed.setAccessible(true);
        refreshed.setBoolean(null, false);
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // Granted before the activity is created, so no permission request is raised while it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN);
        // Registered before the activity is built, so any bindService to the MqttService component
        // is answered by the Robolectric-built service.
        CueTestServer.hostMqttService(app);
        // The key selects the path /cue/test-key/CUEDataV2.json, which the config dispatcher
        // answers; any other key would get a 404.
        Intent intent = new Intent(app, CUEActivity.class).putExtra(CUEFragment.ARG_CUE_API_KEY, CueTestServer.API_KEY);
        activity = Robolectric.buildActivity(CUEActivity.class, intent).create().start();
        CueTestServer.hostFresco(app);
        activity.resume().visible();
        CUEFragment cue = (CUEFragment) activity.get().getSupportFragmentManager().findFragmentByTag("cue-fragment");
        screens = cue.getChildFragmentManager();
        // Waits for both the loaded data and the light show, so every test starts from the same
        // screen.
        CueTestServer.await(() -> cue.isDataReady() && screen() instanceof CUELightShowFragment);
        CUEDataViewModel data = new ViewModelProvider(activity.get()).get(CUEDataViewModel.class);
        // The tone view model is built through the factory with the activity-scoped data model,
        // and observeForever needs no lifecycle owner.
        new ViewModelProvider(activity.get(), new CUEViewModelFactory(data)).get(CUEToneViewModel.class)
                .getTrigger().observeForever((CUETone tone) -> heard.add(tone.getTrigger()));
        // Enabled last, so queued triggers play only once the observer is in place.
        CUEEngine.getInstance().setTransmittingEnabled(true);
    }

    private Fragment screen() {
        // Null while no fragment has the tag; the instanceof checks then fail and await keeps
        // polling.
        return screens.findFragmentByTag("cue-main");
    }

    /** The trigger sounds from the speaker, the microphone hears it. */
    private void play(String trigger) throws Exception {
        // Cleared first, so a trigger heard by an earlier call cannot satisfy this wait.
        heard.clear();
        CUEEngine.getInstance().queueTrigger(trigger);
        CueTestServer.await(() -> heard.contains(trigger));
    }

    @Test
    public void cueActivityShowsCueFragmentAndEachTriggerOpensItsScreen() throws Exception {
        startScreen();
        assertTrue(screen() instanceof CUELightShowFragment);

        play("5.5.5");
        CueTestServer.await(() -> screen() instanceof CUEUpnFragment);
        // Each back press must restore the light show before the next trigger, since every later
        // trigger is played from that screen.
        activity.get().onBackPressed();
        CueTestServer.await(() -> screen() instanceof CUELightShowFragment);

        play("4.4.4");
        CueTestServer.await(() -> screen() instanceof CUETriviaInstructionsFragment);
        activity.get().onBackPressed();
        CueTestServer.await(() -> screen() instanceof CUELightShowFragment);

        play("3.3.3");
        CueTestServer.await(() -> screen() instanceof CUESelfieCamFragment);
        activity.get().onBackPressed();
        CueTestServer.await(() -> screen() instanceof CUELightShowFragment);

        // The show plays in place: its first flash colours the screen. It comes last, as a tone
        // is swallowed while a show runs (CUEFragment.dispatchTriggerTone).
        CUELightShowFragment show = (CUELightShowFragment) screen();
        play("1.2.3");
        View colour = show.requireView().findViewById(R.id.light_show_color_background);
        CueTestServer.await(() -> colour.getVisibility() == View.VISIBLE);
        // The same fragment instance is still shown, so the 1.2.3 show did not open a new screen.
        assertSame(show, screen());
    }

    @Test
    public void selfieCamTakesTheFrontCameraPictureWhenItsCountdownEndsAndIgnoresOtherTones() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Back camera at id 0 and front at id 1, so a last opened id of 1 means the front camera
        // was chosen.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        startScreen();
        play("3.3.3");
        CueTestServer.await(() -> screen() instanceof CUESelfieCamFragment);
        Fragment selfie = screen();
        View view = selfie.requireView();
        // The host's part: the window gives the camera view its surface.
        TextureView cameraView = view.findViewById(R.id.cue_texture_view);
        // The texture and the 400 by 500 size are arbitrary values handed to the listener.
        cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 500);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        play("5.5.5");
        // From the light show, 5.5.5 opens the UPN screen; here the selfie screen stays in place.
        assertSame(selfie, screen());

        View picture = view.findViewById(R.id.selfie_cam_image);
        // Hidden before the countdown ends, so the later VISIBLE check shows that the timeout took
        // the picture.
        assertEquals(View.GONE, picture.getVisibility());
        // The selfie cam counts down to the end of its 30 s, then takes the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        CueTestServer.await(() -> picture.getVisibility() == View.VISIBLE);
    }

    @Test
    public void triviaRulesHoldTheScreenUntilTheGameStarts() throws Exception {
        startScreen();
        play("4.4.4");
        CueTestServer.await(() -> screen() instanceof CUETriviaInstructionsFragment);
        Fragment rules = screen();

        // A running screen lets no other tone replace it.
        play("5.5.5");
        // Gives any screen change posted for the tone a second of looper time before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(rules, screen());

        // The rules show for the game's rulesDisplayDuration (30 s), then the game takes over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The extra second past the 30 s lets the timed switch run before await starts polling.
        CueTestServer.await(() -> screen() instanceof CUETriviaGameFragment);
    }
}
