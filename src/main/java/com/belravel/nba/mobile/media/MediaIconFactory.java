/*
 * Picks one of three bundled drawables by item type and decodes it into a new Bitmap on every
 * call, with no caching.
 */
package com.belravel.nba.mobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belravel.common.android.model.MediaItem;
import com.belravel.nfl.titans.R;

/** The picture a media item shows while it has no image of its own, by type. */
public class MediaIconFactory
{
    public static Bitmap getGenericBitmap(Context context, MediaItem.Type type)
    {
        // Without a context there are no resources to decode, so a 1x1 ARGB_8888 bitmap is
        // returned instead of null.
        if (context == null)
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // VIDEO and AUDIO each get their own drawable, and any other type, null included, gets the
        // article drawable.
        int drawable = type == MediaItem.Type.VIDEO ? R.drawable.media_generic_video
                : type == MediaItem.Type.AUDIO ? R.drawable.media_generic_audio : R.drawable.media_generic_article;
        return BitmapFactory.decodeResource(context.getResources(), drawable);
    }
}
