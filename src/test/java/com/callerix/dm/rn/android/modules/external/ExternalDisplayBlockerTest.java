/*
 * Registers the display-blocking lifecycle listener on the application, adds a secondary display,
 * then takes a plain activity through resume and pause while reading the Presentation that the
 * listener shows. The listener must be registered before the activity is built, or it would miss
 * the resume that puts the cover up.
 */
package com.callerix.dm.rn.android.modules.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Presentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

/** A secondary display is covered while an activity is in front, and uncovered when it pauses. */
@RunWith(RobolectricTestRunner.class)
public class ExternalDisplayBlockerTest {

    @Test
    public void coversSecondaryDisplayWhileResumed() {
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new ExternalDisplayBlockerActivityLifecycleListener(app));
        // The qualifier string sets the new display's size; the returned id is later matched
        // against the presentation's display.
        int displayId = ShadowDisplayManager.addDisplay("w320dp-h200dp");

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Presentation presentation = (Presentation) ShadowDialog.getLatestDialog();
        assertTrue(presentation.isShowing());
        assertEquals(displayId, presentation.getDisplay().getDisplayId());

        // Pausing the only activity must dismiss the cover.
        controller.pause();
        assertFalse(presentation.isShowing());
    }
}
