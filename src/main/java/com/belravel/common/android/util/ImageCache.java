/*
 * Two LRU stores share one pool of two threads. Store.retreive checks the store and, on a miss,
 * downloads and decodes the image and caches the bitmap. It then posts the result to the caller's
 * handler. The static methods here front a 16 MB store, and ThumbnailCache fronts another.
 */
package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;

import com.belravel.common.android.network.OkConnectionFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Images fetched by URL and kept in memory. retreiveImage fetches off the main thread and tells
 * the listener on the given handler; a failed fetch reports a null bitmap.
 */
public class ImageCache
{
    public interface ImageCacheListener
    {
        void onImageRetreived(String url, Bitmap bitmap, Object userData);
    }

    /**
     * Shared by every Store, ThumbnailCache's included, so at most two fetches run at once.
     */
    private static final ExecutorService FETCHER = Executors.newFixedThreadPool(2);
    /**
     * The limit is 16 MB of decoded bitmap bytes, not a count of entries.
     */
    private static final Store IMAGES = new Store(16 * 1024 * 1024);

    /** Bitmaps by URL, sized by their bytes. */
    static class Store extends LruCache<String, Bitmap>
    {
        Store(int maxBytes)
        {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String url, Bitmap bitmap)
        {
            // Counts decoded pixel bytes: a 1000×500 ARGB_8888 bitmap counts 2,000,000.
            return bitmap.getByteCount();
        }

        void retreive(final Handler handler, final String url, final ImageCacheListener listener, final Object userData)
        {
            FETCHER.execute(() -> {
                // Even a cache hit is delivered asynchronously, through the pool and then the
                // handler.
                Bitmap bitmap = url != null ? get(url) : null;
                if (bitmap == null && url != null)
                {
                    // The body is decoded straight from the stream; a body that is not an image
                    // decodes to null.
                    try (Response response = OkConnectionFactory.getCachedClient().newCall(new Request.Builder().url(url).build()).execute())
                    {
                        if (response.isSuccessful() && response.body() != null)
                            bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    } catch (Exception e)
                    {
                        DLog.e("Image fetch failed: " + url, e);
                    }
                    // Failures are not cached, so the next request for the same URL downloads
                    // again.
                    if (bitmap != null)
                        put(url, bitmap);
                }
                final Bitmap result = bitmap;
                // Runs on the handler's thread, with a null bitmap when the URL is null or the
                // fetch or decode failed.
                handler.post(() -> listener.onImageRetreived(url, result, userData));
            });
        }
    }

    public static boolean containsImageForUrl(String url)
    {
        // LruCache.get also marks the entry as recently used.
        return url != null && IMAGES.get(url) != null;
    }

    public static Bitmap cachedImageForUrl(String url)
    {
        return url != null ? IMAGES.get(url) : null;
    }

    public static void retreiveImage(Handler handler, String url, ImageCacheListener listener, Object userData)
    {
        IMAGES.retreive(handler, url, listener, userData);
    }

    public static void clearCache()
    {
        IMAGES.evictAll();
    }
}
