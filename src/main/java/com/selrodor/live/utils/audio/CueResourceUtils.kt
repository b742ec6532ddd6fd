/*
 * Sorts resource URLs by file extension, then either resolves them to resources packaged in the
 * app or fetches them ahead of use. URLs that start with the bundle file name string count as
 * bundled, and getResourceId maps them to resource ids. Other image URLs go through the Fresco
 * image pipeline, and audio URLs are downloaded to a local file on a background coroutine.
 * prefetch chooses among these paths, while loadDrawable returns an image either from resources or
 * from a decoded Fresco fetch. The two nested subscribers receive the pipeline's results and
 * either release a waiting thread or hand a drawable to the caller.
 */
package com.selrodor.live.utils.audio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.selrodor.live.R
import com.selrodor.live.analytics.ErrorReporter
import com.selrodor.live.utils.FileUtils
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CueResourceUtils {
    private val debugEnabled: Boolean = false


    /**
     * A URL is an image when its last four characters end in gif, png, jpg or jpeg; null is never
     * an image.
     */
    private fun isImageUrl(url: String?): Boolean {
        return url?.let {
            endsWithAnyExtension(it, "gif", "png", "jpg", "jpeg")
        } ?: false
    }

    private fun isAudioUrl(url: String?): Boolean {
        return url?.let {
            endsWithAnyExtension(it, "wav", "mp3")
        } ?: false
    }

    /**
     * Blocks the calling thread until the disk prefetch ends, and returns at once when the image
     * is already in the disk cache. It reports true whether the prefetch succeeded, failed or was
     * cancelled. It uses the same 1920 by 1920 resize limit as fetchDrawable.
     */
    private fun prefetchImage(url: String): Boolean {
        val maxSize = 1920
        val imageRequest: ImageRequest = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(url))
            .setResizeOptions(ResizeOptions(maxSize, maxSize))
            .build()

        // PrefetchSubscriber counts this down once on success, failure or cancellation, which lets
        // the await below return.
        val latch = CountDownLatch(1)

        val imagePipeline = Fresco.getImagePipeline()
        if (imagePipeline.isInDiskCacheSync(imageRequest)) {
            if (debugEnabled) {
                Log.i("CUEResourcesUtils", "Image cache already exists: $url")
            }

            return true
        } else {
            val dataSource = imagePipeline.prefetchToDiskCache(imageRequest, null)
            dataSource.subscribe(PrefetchSubscriber(url, latch), CallerThreadExecutor.getInstance())
        }

        // An interrupt ends the wait early, and the method still reports true.
        try {
            latch.await()
        } catch (exception: InterruptedException) {
            // NOOP
        }

        return true
    }

    private fun getBundleFileName(context: Context): String {
        return context.getString(R.string.cue_bundle_filename)
    }

    /**
     * Returns false for an empty URL, a bundled URL or an unknown type, and also sends the unknown
     * type to ErrorReporter. Audio returns true as soon as the download is launched, not when it
     * finishes. Images return only after prefetchImage's wait.
     */
    @JvmStatic
    fun prefetch(context: Context, url: String): Boolean {
        if (url.isEmpty()) return false

        if (isBundledResource(context, url)) return false

        if (debugEnabled) {
            Log.d("CUEResourcesUtils", "Pre-fetch.. $url")
        }

        return if (isAudioUrl(url)) {
            cacheResourceAsync(context, url)
        } else if (isImageUrl(url)) {
            prefetchImage(url)
        } else {
            val message = "Unknown resource type: $url"
            if (debugEnabled) {
                Log.w("CUEResourcesUtils", message)
            }
            ErrorReporter.report(context, message)
            false
        }
    }

    /**
     * A URL is bundled only when it starts with the cue_bundle_filename string; null is never
     * bundled.
     */
    @JvmStatic
    fun isBundledResource(context: Context, url: String?): Boolean {
        return if (url == null) false else url.startsWith(getBundleFileName(context))
    }

    /**
     * Uses the same extension test as getResourceId to give the Android resource type name for a
     * URL.
     */
    @JvmStatic
    fun getResourceType(url: String): String {
        return if (isImageUrl(url)) {
            "drawable"
        } else if (isAudioUrl(url)) {
            "raw"
        } else {
            "unknown"
        }
    }

    /**
     * Bundled URLs call back synchronously with the packaged drawable. Others call back later
     * through BitmapCallbackSubscriber, with null on failure.
     */
    @JvmStatic
    fun loadDrawable(context: Context, url: String, callback: (Drawable?) -> Unit) {
        if (isBundledResource(context, url)) {
            callback.invoke(context.resources.getDrawable(getResourceId(context, url)))
        } else {
            fetchDrawable(context, url, callback)
        }
    }

    /**
     * CallerThreadExecutor runs the subscriber on whichever thread delivers the pipeline result,
     * so the callback may run off the main thread.
     */
    private fun fetchDrawable(context: Context, url: String, callback: (Drawable?) -> Unit) {
        val maxSize = 1920
        val imageRequest = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(url))
            .setResizeOptions(ResizeOptions(maxSize, maxSize))
            .build()

        val imagePipeline = Fresco.getImagePipeline()
        val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)
        dataSource.subscribe(BitmapCallbackSubscriber(dataSource, callback, context), CallerThreadExecutor.getInstance())
    }


    /**
     * Returns 0 for empty, non-bundled, nameless or unknown-type URLs. For example, the bundle
     * prefix followed by "Big-Tone.mp3" gives the name "Big-Tone.mp3" and the type raw, and the
     * identifier lookup uses "bigtone".
     */
    @JvmStatic
    fun getResourceId(context: Context, url: String): Int {
        if (TextUtils.isEmpty(url)) {
            return 0
        }

        val bundleFileName = getBundleFileName(context)
        if (!url.startsWith(bundleFileName)) {
            return 0
        }

        // The name is everything after the bundle prefix.
        val name = url.substring(url.lastIndexOf(bundleFileName) + bundleFileName.length)
        if (name.isEmpty()) {
            return 0
        }

        val resourceType: String
        if (isImageUrl(url)) {
            resourceType = "drawable"
        } else if (isAudioUrl(url)) {
            resourceType = "raw"
        } else {
            ErrorReporter.report(context, "Unknown resource type: $url")
            return 0
        }

        // resource name is the file name without extension, lowercased and without dashes
        val extIndex = name.lastIndexOf('.')
        val mainName = name.substring(0, extIndex)

        val resourceName = mainName.lowercase(Locale.ROOT).replace("-", "")
        return context.resources.getIdentifier(resourceName, resourceType, context.packageName)
    }

    /**
     * Only the last four characters are compared, so "photo.JPEG" matches jpeg and "a.png" matches
     * png through ".png". Values of three or fewer characters never match.
     */
    private fun endsWithAnyExtension(value: String, vararg extensions: String): Boolean {
        if (value.length > 3) {
            val ext = value.substring(value.length - 4).lowercase(Locale.ROOT)
            return extensions.any { ext.endsWith(it) }
        }
        return false
    }

    /**
     * Each call starts its own coroutine scope on the IO dispatcher, not tied to any lifecycle. It
     * returns true before the download to the path from LightShowUtils.getLocalPath completes.
     */
    private fun cacheResourceAsync(context: Context, url: String): Boolean {
        CoroutineScope(Dispatchers.IO).launch {
            val file = File(LightShowUtils.getLocalPath(context, url))
            FileUtils.downloadToFile(url, file)
        }
        return true
    }

    /**
     * Every terminal callback counts the latch down, so prefetchImage's wait ends once the data
     * source ends; progress updates are ignored.
     */
    private class PrefetchSubscriber internal constructor(private val url: String, private val latch: CountDownLatch) : DataSubscriber<Void> {

        override fun onCancellation(dataSource: DataSource<Void>) {
            if (debugEnabled) {
                Log.w("CUEResourcesUtils", "Image cache canceled: $url")
            }
            latch.countDown()
        }

        override fun onProgressUpdate(dataSource: DataSource<Void>) {
           // NOOP
        }

        override fun onFailure(dataSource: DataSource<Void>) {
            if (debugEnabled) {
                Log.w("CUEResourcesUtils", "Image cache failed: $url")
            }
            latch.countDown()
        }

        override fun onNewResult(dataSource: DataSource<Void>) {
            if (debugEnabled) {
                Log.i("CUEResourcesUtils", "Image cache success: $url")
            }

            dataSource.close()
            latch.countDown()
        }
    }

    /**
     * Ignores intermediate results: the callback fires only when the source is finished and holds
     * a bitmap, and the source is closed afterwards. A failure calls back with null and closes the
     * data source.
     */
    private class BitmapCallbackSubscriber internal constructor(
        private val source: DataSource<CloseableReference<CloseableImage>>,
        private val callback: (Drawable?) -> Unit,
        private val context: Context) : BaseBitmapDataSubscriber() {


        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            callback(null)
            dataSource.close()
        }

        override fun onNewResultImpl(bitmap: Bitmap?) {
            if (source.isFinished && bitmap != null) {
                val drawable = BitmapDrawable(context.resources, bitmap)
                callback(drawable)
                source.close()
            }
        }
    }
}
