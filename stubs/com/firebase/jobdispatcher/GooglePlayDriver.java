/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * here serves. Only the members that the app calls.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs each job once, at the start of its execution window: it starts the job's service with the
 * job's tag and extras, as the Play services scheduler would.
 */
public class GooglePlayDriver {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    void schedule(Job job) {
        if (job.replaceCurrent) cancel(job.getTag());
        Intent intent = new Intent(context, job.service)
                .putExtra(JobService.EXTRA_TAG, job.getTag())
                .putExtra(JobService.EXTRA_EXTRAS, job.getExtras());
        // Posts to the main looper, so pending jobs are lost with the process, and windowEnd is
        // never used.
        HANDLER.postAtTime(() -> context.startService(intent), job.getTag(),
                SystemClock.uptimeMillis() + Math.max(0, job.trigger.windowStart) * 1000L);
    }

    void cancel(String tag) {
        HANDLER.removeCallbacksAndMessages(tag);
    }
}
