/*
 * Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry
 * here serves. Only the members that the app calls.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class JobService extends Service {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.extras";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
        Job job = new Job(getClass(), intent.getStringExtra(EXTRA_TAG), extras, null, false);
        if (!onStartJob(job)) stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * needsReschedule is ignored and the whole service stops, unlike the real dispatcher, which
     * can reschedule.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
