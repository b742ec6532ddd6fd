/*
 * Tests CUEController on its own, hosted in a bare FragmentActivity with a stub
 * CUEPermissionController, against the local config server and the silent microphone. With the
 * microphone permission granted, the controller loads the config, readies the shared CUEEngine and
 * maps each played trigger to its service type from the config. Without that permission the engine
 * stays off, and a permission request is raised only when the mode is switched. setUp and tearDown
 * bracket each test because the engine is a process-wide singleton.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CUEControllerTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = CueTestServer.start(CueTestServer.config());
        CueTestServer.silentMicrophone();
    }

    @After
    public void tearDown() throws Exception {
        CUEEngine.getInstance().setTransmittingEnabled(false);
        CUEEngine.getInstance().release();
        server.shutdown();
    }

    @Test
    public void triggersHeardByTheEngineBecomeTonesOfTheirServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the microphone is granted; this test needs no camera, storage or location.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registered before the controller is constructed, so its MQTT binding is answered.
        CueTestServer.hostMqttService(app);
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).create();
        // The permission callbacks do nothing here, as RECORD_AUDIO is already granted.
        CUEController controller = new CUEController(activity.get(), new CUEPermissionController() {
            @Override
            public void requestPermissions(String[] permissions) {
            }

            @Override
            public void onPermissionsAccepted() {
            }
        }, CueTestServer.API_KEY);
        CueTestServer.hostFresco(app);
        activity.start();
        CUEDataViewModel data = new ViewModelProvider(activity.get()).get(CUEDataViewModel.class);
        // Polls until the activity-scoped data model holds the parsed config; the engine and
        // listening checks rely on that.
        CueTestServer.await(() -> data.getCueData().getValue() != null);
        CUEEngine engine = CUEEngine.getInstance();
        assertTrue(engine.isReady());
        assertTrue(controller.isListening());

        Map<String, Integer> types = new HashMap<>();
        new ViewModelProvider(activity.get(), new CUEViewModelFactory(data)).get(CUEToneViewModel.class)
                .getTrigger().observeForever(tone -> types.putIfAbsent(tone.getTrigger(), tone.getType()));
        engine.setTransmittingEnabled(true);
        // Each trigger is queued only after the previous one was heard, so the tones never
        // overlap.
        for (String trigger : new String[] {"5.5.5", "1.2.3", "3.3.3", "4.4.4"}) {
            engine.queueTrigger(trigger);
            CueTestServer.await(() -> types.containsKey(trigger));
        }
        // Types 1 to 4 are the service types that the test config gives these four triggers.
        assertEquals(Integer.valueOf(1), types.get("5.5.5"));
        assertEquals(Integer.valueOf(2), types.get("1.2.3"));
        assertEquals(Integer.valueOf(3), types.get("3.3.3"));
        assertEquals(Integer.valueOf(4), types.get("4.4.4"));
    }

    @Test
    public void withoutTheMicrophoneTheEngineStaysOffAndSwitchingModeAsksForIt() throws Exception {
        // No permission is granted in this test, so RECORD_AUDIO is missing.
        CueTestServer.hostMqttService(RuntimeEnvironment.getApplication());
        List<String[]> requested = new ArrayList<>();
        ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).create();
        CUEController controller = new CUEController(activity.get(), new CUEPermissionController() {
            @Override
            public void requestPermissions(String[] permissions) {
                // Records each request, so the test can count them and check the first permission
                // asked for.
                requested.add(permissions);
            }

            @Override
            public void onPermissionsAccepted() {
            }
        }, CueTestServer.API_KEY);
        activity.start();
        // Returns false without the microphone and, as the next checks show, neither readies the
        // engine nor asks for permission.
        assertFalse(controller.startListening());
        assertFalse(CUEEngine.getInstance().isReady());
        assertTrue(requested.isEmpty());
        // Switching to demo mode raises exactly one request, with RECORD_AUDIO first in its array.
        controller.setMode(CUEController.MODE_DEMO);
        assertEquals(1, requested.size());
        assertEquals(Manifest.permission.RECORD_AUDIO, requested.get(0)[0]);
    }
}
