/*
 * Opens the audio player for a podcast link. It wraps the inherited url and id in a
 * SerializableMediaItem built from an empty Node and passes the item as an extra. It also adds the
 * major resource when present, plus the podcast open-link label.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.audio.AudioActivity;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nfl.titans.R;

public class PodcastResolver extends AbstractYcUrlResolver {
    @Override
    public String[] getFeatures() {
        return new String[] {"POD", "PODCAST"};
    }

    @Override
    public Intent resolve(YCUrl ycu, Context context) {
        parseYCUrl(ycu);

        Intent i = new Intent(context, AudioActivity.class);
        // Only url and id are set on the item afterwards. All other fields keep whatever the
        // constructor derives from the empty Node.
        SerializableMediaItem pod = new SerializableMediaItem(new Node());
        pod.url = url;
        pod.id = id;
        i.putExtra("Audio activity extra item", pod);

        if (!TextUtils.isEmpty(this.majorResource))
            i.putExtra("Audio Activity Resource Major", this.majorResource);

        i.putExtra("Extra default button link label", context.getString(R.string.podcast_open_link_label));
        return i;
    }
}
