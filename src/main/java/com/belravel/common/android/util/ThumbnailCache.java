/*
 * Fronts its own 4 MB store with the same methods as ImageCache. Its downloads go through
 * ImageCache.Store, so they share ImageCache's two fetch threads.
 */
package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.os.Handler;

/** Small images (logos, thumbnails) kept apart from ImageCache, so large images don't evict them. */
public class ThumbnailCache
{
    /**
     * Sized by decoded bitmap bytes, like ImageCache's store.
     */
    private static final ImageCache.Store THUMBNAILS = new ImageCache.Store(4 * 1024 * 1024);

    public static boolean containsImageForUrl(String url)
    {
        return url != null && THUMBNAILS.get(url) != null;
    }

    public static Bitmap cachedImageForUrl(String url)
    {
        return url != null ? THUMBNAILS.get(url) : null;
    }

    public static void retreiveImage(Handler handler, String url, ImageCache.ImageCacheListener listener, Object userData)
    {
        THUMBNAILS.retreive(handler, url, listener, userData);
    }
}
