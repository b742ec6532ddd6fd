/*
 * Turns fling gestures on a view into one of four swipe directions and passes them to the
 * subclass's onSwipe. onTouch sends every event to a GestureDetector, whose listener looks at each
 * fling's dominant axis, distance and speed.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

//-----------------------------------------------------------------------------

/**
 * Touch listener that reports swipe gestures through {@link #onSwipe}.
 */
abstract class SwipeTouchListener implements View.OnTouchListener {

    /**
     * In pixels for distance and pixels per second for velocity, matching the units of MotionEvent
     * coordinates and GestureDetector fling velocities.
     */
    private static final int MIN_SWIPE_DISTANCE = 120;
    private static final int MIN_SWIPE_VELOCITY = 200;

    private final GestureDetector gestureDetector;

    /**
     * Instantiates a new SwipeTouchListener object.
     *
     * @param context the context
     */
    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned as the touch-handled flag.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * On swipe.
     *
     * @param direction
     *            the direction
     */
    public abstract void onSwipe(JalvilixVideoUI.SwipeDirection direction);

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /* (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event lets the detector keep tracking the gesture, so onFling can
            // be called.
            return true;
        }

        /* (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // The axis with the larger displacement decides the direction. For example,
                // (100,500) to (130,300) at velocityY -900 moves 200 vertically against 30
                // horizontally, so it reports SWIPE_UP.
                if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
                    if (e1.getY() - e2.getY() > MIN_SWIPE_DISTANCE && Math.abs(velocityY) > MIN_SWIPE_VELOCITY) {
                        onSwipe(JalvilixVideoUI.SwipeDirection.SWIPE_UP);
                    } else if (e2.getY() - e1.getY() > MIN_SWIPE_DISTANCE && Math.abs(velocityY) > MIN_SWIPE_VELOCITY) {
                        onSwipe(JalvilixVideoUI.SwipeDirection.SWIPE_DOWN);
                    }
                } else {
                    if (e1.getX() - e2.getX() > MIN_SWIPE_DISTANCE && Math.abs(velocityX) > MIN_SWIPE_VELOCITY) {
                        onSwipe(JalvilixVideoUI.SwipeDirection.SWIPE_LEFT);
                    } else if (e2.getX() - e1.getX() > MIN_SWIPE_DISTANCE && Math.abs(velocityX) > MIN_SWIPE_VELOCITY) {
                        onSwipe(JalvilixVideoUI.SwipeDirection.SWIPE_RIGHT);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Always false, even after reporting a swipe; a fling that fails a threshold, or
            // throws, reports nothing.
            return false;
        }
    }
}
