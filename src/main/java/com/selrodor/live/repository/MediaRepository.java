/*
 * Runs media work off the main thread and hands results back as LiveData. On the disk IO executor,
 * image bytes become an ImageResult and a source Uri is resized, while loadDelayed emits a string
 * after a fixed wait on the main looper. Each call creates a fresh MutableValue and returns it at
 * once; the value arrives later through postValue.
 */
package com.selrodor.live.repository;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;

import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.audio.MediaUtils;
import com.selrodor.live.viewmodel.livedata.MutableValue;

public class MediaRepository {

    private final Context context;

    public MediaRepository(Context context) {
        this.context = context;
    }

    public LiveData<MediaUtils.ImageResult> loadImage(final ImageRequest request) {
        final MutableValue<MediaUtils.ImageResult> result = new MutableValue<>();
        AppExecutors.getInstance().diskIO().execute(
            () -> postImage(request, result)
        );
        return result;
    }

    private void postImage(ImageRequest request, MutableValue<MediaUtils.ImageResult> result) {
        result.postValue(MediaUtils.createImageResult(context, request.bytes, request.length));
    }

    public LiveData<Pair<String, Uri>> loadUri(final UriRequest request) {
        final MutableValue<Pair<String, Uri>> result = new MutableValue<>();
        AppExecutors.getInstance().diskIO().execute(
            () -> postUri(request, result)
        );
        return result;
    }

    private void postUri(UriRequest request, MutableValue<Pair<String, Uri>> result) {
        Uri uri = MediaUtils.resizeImage(
            context,
            request.uri,
            request.subtitle,
            request.maxSize,
            4,
            5
        );
        // A failed resize posts nothing, so the returned LiveData never emits and observers get no
        // error signal.
        if (uri != null) {
            // The label travels with the Uri so an observer can tell which request produced it.
            result.postValue(new Pair<>(request.label, uri));
        }
    }

    public LiveData<String> loadDelayed(final String item) {
        final MutableValue<String> result = new MutableValue<>();
        // A null item is posted at once, while any other item arrives 5000 ms later. The Handler
        // is bound to the main looper, so the delay runs there whatever thread calls this.
        if (item == null) {
            result.postValue(null);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> postString(result, item), 5000);
        }
        return result;
    }

    private static void postString(MutableValue<String> result, String item) {
        result.postValue(item);
    }

    /**
     * Immutable input for loadUri. Its fields are package-private and are read directly by
     * postUri.
     */
    public static class UriRequest {
        /*package*/final String label;
        /*package*/final Uri uri;
        /*package*/final String subtitle;
        /*package*/final int maxSize;

        public UriRequest(String label, Uri uri, String subtitle, int maxSize) {
            this.label = label;
            this.uri = uri;
            this.subtitle = subtitle;
            this.maxSize = maxSize;
        }

    }

    public static class ImageRequest {
        /*package*/final byte[] bytes;
        /*package*/final int length;

        public ImageRequest(byte[] bytes, int length) {
            this.bytes = bytes;
            this.length = length;
        }

    }

}
