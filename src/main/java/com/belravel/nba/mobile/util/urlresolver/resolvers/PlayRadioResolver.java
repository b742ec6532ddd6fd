/*
 * Works as a toggle: the same link stops the stream it started, and any other id replaces the
 * stream. The service learns what to play through its static fields, not through the intent.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * yc://feature/PLAY_RADIO?id=&url=&title= (a watch/listen radio item's link): stops the radio service
 * when it is playing this id, else starts it on the stream at url. Opens no screen.
 */
public class PlayRadioResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[] {"PLAY_RADIO"};
    }

    @Override
    public Intent resolve(YCUrl ycu, Context context) {
        // Fills the inherited id, url and title fields read below.
        parseYCUrl(ycu);
        Intent service = new Intent(context, RadioService.class);
        // A null id never matches, so such a link always starts playback; a running stream with
        // another id is switched by overwriting the fields and starting again.
        if (RadioService.RUNNING && id != null && id.equals(RadioService.streamId)) {
            context.stopService(service);
        } else {
            RadioService.url = url;
            RadioService.streamName = title;
            RadioService.streamId = id;
            ContextCompat.startForegroundService(context, service);
        }
        // Returning null tells YCUrlResolver there is nothing to launch.
        return null;
    }
}
