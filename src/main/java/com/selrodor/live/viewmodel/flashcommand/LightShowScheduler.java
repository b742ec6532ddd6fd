/*
 * Plays a LightShow against the wall clock by posting Handler messages on the main looper, one
 * flash at a time. start cancels any running show and creates a fresh ScheduleHandler. That
 * handler first reports flashes that already ended, then schedules the next flash relative to the
 * given start time and signals that the show is running. Each delivered flash schedules its
 * successor, and a finish message follows the last one. Flashes tagged with sections play only
 * when the scheduler's tag is in their set.
 */
package com.selrodor.live.viewmodel.flashcommand;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;

import java.util.List;
import java.util.Set;

/**
 * A scheduler class that handles timing between flashes.
 */
class LightShowScheduler {
    private final Listener listener;
    private LightShow currentShow;
    private ScheduleHandler handler;

    public interface Listener {
        void onFlashStart(FlashEvent event);
        void onFlashEnd(FlashEvent event);
    }

    LightShowScheduler(Listener listener) {
        this.listener = listener;
    }

    LightShow getCurrentShow() {
        return currentShow;
    }

    /**
     * Removing messages before dropping the handler keeps any queued flash or finish message from
     * reaching the listener.
     */
    void cancel() {
        currentShow = null;
        if (handler != null) {
            handler.cancelAll();
            handler = null;
        }
    }

    void start(LightShow show, long startTime, String tag) {
        this.cancel();
        this.currentShow = show;
        handler = new ScheduleHandler(show, startTime, tag, Looper.getMainLooper(), listener);
        handler.start();
    }

    private static class ScheduleHandler extends Handler {
        private final LightShow show;
        private final long startTime;
        private final String tag;
        private final Listener listener;

        ScheduleHandler(LightShow show, long startTime, String tag, Looper looper, Listener listener) {
            super(looper);
            this.show = show;
            this.startTime = startTime;
            this.tag = tag;
            this.listener = listener;
        }

        /**
         * A flash with no sections matches any tag, including null. A flash with sections needs a
         * non-null tag in its set, e.g. sections {a, b} match tag b but not c or null.
         */
        private boolean matchesSection(Flash flash) {
            Set<String> sections = flash.getSections();
            if (!sections.isEmpty() && tag == null) return false;
            return sections.isEmpty() || sections.contains(tag);
        }

        void cancelAll() {
            removeCallbacksAndMessages(null);
        }

        public void start() {
            sendEmptyMessage(RUNNING);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RUNNING: {
                    int index = 0;
                    List<Flash> flashes = show.getSequence();

                    // Report flashes that already ended and skip past them.
                    for (int i = 0; i < flashes.size(); i++) {
                        Flash flash = flashes.get(i);
                        if (!matchesSection(flash)) continue;
                        // Example: start 1000, flash start 200 and duration 300 give end 1500; at
                        // time 1600 the flash is reported as ended and index moves past it.
                        long endTime = startTime + flash.getStartTime() + flash.getDuration();

                        if (currentTime() > endTime) {
                            // Ended flashes go to onFlashEnd, not onFlashStart. index ends just
                            // after the last matching flash that has ended, even if an earlier one
                            // has not.
                            listener.onFlashEnd(new FlashEvent(show, FlashEvent.FLASH_START, flash));
                            index = i + 1;
                        }
                    }

                    this.scheduleNext(index);
                    // The running event is sent after the next flash is posted but within this
                    // same message, so it is handled before that flash is delivered.
                    listener.onFlashStart(new FlashEvent(show, FlashEvent.FLASH_RUNNING, null));
                    break;
                }
                case RUN_FLASH: {
                    int index = msg.arg1;
                    Flash flash = (Flash) msg.obj;

                    if (!matchesSection(flash)) { // If you don't match, then process next.
                        this.scheduleNext(index + 1);
                        return;
                    }

                    // Each flash schedules the next only when it fires, so flashes are delivered
                    // strictly in list order.
                    listener.onFlashStart(new FlashEvent(show, FlashEvent.FLASH_START, flash));
                    this.scheduleNext(index + 1);
                    break;
                }
                case RUN_FINISH: {
                    // Completion is reported through onFlashStart with a FLASH_END event that
                    // carries no flash.
                    listener.onFlashStart(new FlashEvent(show, FlashEvent.FLASH_END, null));
                    break;
                }
            }
        }

        /**
         * The delay is measured from the show start, so lateness does not build up; a flash
         * already due gets a negative delay, which Handler treats as immediate.
         */
        private void scheduleNext(int index) {
            List<Flash> flashes = show.getSequence();

            if (index >= flashes.size()) { // Run last task to do cleanup.
                sendEmptyMessageDelayed(RUN_FINISH, 200);
                return;
            }

            // Schedule task
            Flash flash = flashes.get(index);
            long delay = startTime + flash.getStartTime() - currentTime();
            Message msg = obtainMessage();
            msg.what = RUN_FLASH;
            msg.arg1 = index;
            msg.obj = flash;
            sendMessageDelayed(msg, delay);
        }

        private long currentTime() {
            return System.currentTimeMillis();
        }

        private static final int RUNNING = 1;
        private static final int RUN_FLASH = 3;
        private static final int RUN_FINISH = 4;
    }

    /**
     * Event passed to the listener: FLASH_RUNNING and FLASH_END carry no flash, while FLASH_START
     * carries the flash being started or reported as ended.
     */
    public static class FlashEvent {
        static final int FLASH_RUNNING = 0;
        static final int FLASH_START = 1;
        static final int FLASH_END = 2;

        private final LightShow show;
        private final int type;
        private final Flash flash;

        public Flash getFlash() {
            return flash;
        }

        LightShow getShow() {
            return show;
        }

        public int getType() {
            return type;
        }

        private FlashEvent(LightShow show, int type, Flash flash) {
            this.show = show;
            this.type = type;
            this.flash = flash;
        }
    }
}
