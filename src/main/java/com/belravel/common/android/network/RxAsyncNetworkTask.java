/*
 * Runs a request on the shared client on an RxJava IO thread and reports the outcome through
 * Callback on the Android main thread.
 */
package com.belravel.common.android.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs one OkHttp request off the main thread and hands the response (or the failure) to the
 * callback on the main thread.
 */
public class RxAsyncNetworkTask
{
    public interface Callback
    {
        void onResponse(Response response);

        void onFailure(IOException e);
    }

    private final Request request;

    public RxAsyncNetworkTask(Request request)
    {
        this.request = request;
    }

    /**
     * Each call subscribes anew and makes its own network call. A non-2xx status is not an error
     * for OkHttp, so it reaches onResponse.
     */
    public void execute(final Callback callback)
    {
        Observable.fromCallable(() -> {
                    try (Response response = OkConnectionFactory.getCachedClient().newCall(request).execute())
                    {
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResponse, error -> callback.onFailure(
                        error instanceof IOException ? (IOException) error : new IOException(error)));
    }
}
