/*
 * Robolectric test that observes the view model's token stream, triggers its click handler, drains
 * the main looper and asserts that no token value was delivered.
 */
package com.selrodor.live.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The info screen's version tap asks the token holder for the push token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CUEInfoViewModelTest {
    @Test
    public void versionTapAsksForThePushTokenWhichStaysUnsetWithoutFirebase() {
        CUEInfoViewModel info = new CUEInfoViewModel();
        List<String> tokens = new ArrayList<>();
        // Records every value the observer receives; observeForever needs no lifecycle owner.
        info.getToken().observeForever(tokens::add);
        info.onClick();
        // Runs pending main-thread tasks, so any value posted asynchronously arrives before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tokens.size());
    }
}
