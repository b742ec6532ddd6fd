/*
 * Checks that Robolectric runs on the app's own manifest and resources, and that CUEBroadcastUtils
 * turns a message into bytes and back.
 */
package com.belravel.nba.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.selrodor.cuetv.broadcast.utils.CUEBroadcastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's Robolectric set-up: the app's manifest and resource table, and first-commit code on its own input. */
@RunWith(RobolectricTestRunner.class)
public class BuildSetupTest {

    @Test
    public void appResourcesAndBroadcastMessageRoundTrip() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.belravel.nba.mobileapp", app.getPackageName());
        // The string is read from the app's resource table, so a wrong resource set would fail
        // here.
        assertEquals("Team", app.getString(R.string.app_name));

        byte[] message = CUEBroadcastUtils.INSTANCE.prepareMessage(
                CUEBroadcastUtils.INSTANCE.convertIndicesToByteArray("1.258"));
        assertArrayEquals(new byte[] {'C', 'U', 'E', 0, 1, 1, 2}, message);
        // parseMessage inverts prepareMessage for this input.
        assertEquals("1.258", CUEBroadcastUtils.INSTANCE.parseMessage(message));
        // A first byte other than 'C' breaks the header, so parsing gives null.
        assertNull(CUEBroadcastUtils.INSTANCE.parseMessage(new byte[] {'X', 'U', 'E', 0, 1}));
    }
}
