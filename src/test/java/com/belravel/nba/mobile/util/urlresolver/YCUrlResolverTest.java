/*
 * Checks YCUrlResolver's launch types on a bare Activity: a plain resolveUrl call both returns and
 * starts its intent, DO_NOT_LAUNCH returns without starting, and REPLACE_TOP starts the intent and
 * finishes the caller.
 */
package com.belravel.nba.mobile.util.urlresolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.common.integration.util.URLResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's URL resolver: yc://feature links go to the resolver of their feature, web links to the system. */
@RunWith(RobolectricTestRunner.class)
public class YCUrlResolverTest {

    @Test
    public void linksResolveByFeatureAndLaunchAsAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // phone_call turns its url parameter into a dial intent with a tel: URI.
        Intent dial = YCUrlResolver.get().resolveUrl("yc://feature/phone_call?url=5551234", activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        // The string form launches the same intent it returns.
        assertEquals(dial, shadowOf(activity).getNextStartedActivity());

        Intent home = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/HOME"), activity, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(NBAHomeActivity.class.getName(), home.getComponent().getClassName());
        Intent web = YCUrlResolver.get().intentForUrl("https://example.com/a", activity, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/a", web.getDataString());
        // Neither DO_NOT_LAUNCH call started anything, since the dial intent was already consumed
        // above.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A feature with no resolver gives null.
        assertNull(YCUrlResolver.get().resolveUrl("yc://feature/NO_SUCH_FEATURE", activity));

        YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/HOME"), activity, URLResolver.LaunchType.REPLACE_TOP);
        assertEquals(NBAHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // REPLACE_TOP finishes the activity the link was opened from.
        assertTrue(activity.isFinishing());
    }
}
