/*
 * Runs a background thread that, every 30 seconds, sends an explicit broadcast to NFLAppWidget
 * with the setData action, prompting the widget to refresh. The thread starts in onCreate and
 * stops in onDestroy through interrupt. START_STICKY asks the system to recreate the service if it
 * is killed, and binding returns null.
 */
package com.belravel.nfl.mobile.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * Service that periodically broadcasts a data update request to the widget.
 */

public class WidgetUpdateService extends Service {

    /**
     * 30000 ms = 30 s, which is also the delay before the first broadcast, since each loop sleeps
     * first.
     */
    private static final long UPDATE_PERIOD_MILLIS = 30000;

    private Context context;
    private UpdateThread updateThread;

    @Override
    public void onCreate() {

        context = this;
        updateThread = new UpdateThread();
        updateThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

        updateThread.interrupt();
        updateThread = null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // won't bind
        return null;
    }

    private class UpdateThread extends Thread {

        boolean interrupted;

        public void run() {

            interrupted = false;

            while(!interrupted) {

                try {
                    Thread.sleep(UPDATE_PERIOD_MILLIS);
                }
                catch(InterruptedException e) {
                    interrupted = true;
                    // Returns straight away so no broadcast is sent after the service is stopped.
                    return;
                }

                Intent intent = new Intent(context, NFLAppWidget.class);
                intent.setAction("com.belravel.appwidget.setData");
                context.sendBroadcast(intent);
            }
        }

        /**
         * Setting the flag as well as interrupting ends the loop even when the interrupt arrives
         * between sleeps, where no InterruptedException is thrown.
         */
        public void interrupt() {

            interrupted = true;
            super.interrupt();
        }
    }
}
