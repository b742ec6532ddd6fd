/*
 * Builds background-color animations for a view and wraps each one in a handle that can loop the
 * color back and forth and halt on chosen colors. buildForward and buildReverse differ only in
 * direction. Both go through createColorAnimator, which attaches a LoopingColorAnimator as the
 * animator's listener and returns it as the AnimationHandle. Once started, the handle stores
 * itself as the view's tag. Each time a leg ends, it either schedules the next leg on a
 * main-thread handler or, without repeat, reports the final color. setStopValues and setListener
 * let a caller end a loop on a given color and learn which color it stopped on.
 */
package com.selrodor.live.utils.audio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

public class ColorAnimations {
    /**
     * Animates from the configured start color, or from stopAt when none is configured, to the end
     * color; for example, a null startColor, stopAt red and endColor blue give red to blue.
     */
    static AnimationHandle buildForward(View view, AnimationConfig config, int stopAt) {
        int startColor = config.startColor != null ? config.startColor : stopAt;
        return createColorAnimator(view, startColor, config.endColor, config.duration, config.delay, config.repeat);
    }

    /**
     * Uses the same colors as buildForward with the direction swapped: the end color comes first,
     * then the configured start color or stopAt.
     */
    static AnimationHandle buildReverse(View view, AnimationConfig config, int stopAt) {
        int startColor = config.startColor != null ? config.startColor : stopAt;
        return createColorAnimator(view, config.endColor, startColor, config.duration, config.delay, config.repeat);
    }

    private static AnimationHandle createColorAnimator(View view,
                                                         int from,
                                                         int to,
                                                         long duration,
                                                         long delayBetweenRepeat,
                                                         boolean repeat) {
        // Drives View.setBackgroundColor through the property name, and ArgbEvaluator blends each
        // channel between the two ints. Linear timing keeps the pace even. Auto-cancel stops any
        // other ObjectAnimator on the same view and property when this one starts.
        ObjectAnimator animator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setAutoCancel(true);
        // The pause between legs is delay minus duration, so legs start delay apart: with delay
        // 1000 and duration 400, the handle waits 600 ms after each end.
        LoopingColorAnimator listener = new LoopingColorAnimator(animator, delayBetweenRepeat - duration, repeat);
        animator.addListener(listener);
        return listener;
    }

    /**
     * Immutable settings. A null startColor means the start is taken from the stopAt value passed
     * to the builders.
     */
    public static class AnimationConfig {
        public final Integer startColor;
        public final int endColor;
        public final long duration;
        public final long delay;
        public final boolean repeat;

        public AnimationConfig(Integer startColor, int endColor, long duration) {
            this(startColor, endColor, duration, 0, false);
        }

        public AnimationConfig(Integer startColor, int endColor, long duration, long delay, boolean repeat) {
            this.startColor = startColor;
            this.endColor = endColor;
            this.duration = duration;
            this.delay = delay;
            this.repeat = repeat;
        }
    }

    public interface AnimationHandle {

        interface ValueListener {
            void onStopValueReached(int current);
        }

        void start(View view);

        void setListener(ValueListener valueListener);

        void setStopValues(int[] ints);

        boolean isRunning();
    }

    private static class LoopingColorAnimator extends AnimatorListenerAdapter implements AnimationHandle {

            private final ObjectAnimator animator;
            private final long repeatDelay;
            private final boolean repeat;
            private final Handler handler = new Handler(Looper.getMainLooper());
            /**
             * False at first because start() plays the first leg forward, so the first toggle
             * reverses back toward the start color.
             */
            private boolean forward = false;
            private AnimationHandle.ValueListener listener;
            /**
             * Colors on which a loop may halt; null means it never halts.
             */
            private int[] stopValues;
            private boolean running;

            // Plays the animation back and forth until a stop value is reached
            private final Runnable toggleRunnable = new Runnable() {

                @Override
                public void run() {
                    // Checked only between legs, when the animated value sits on one end color, so
                    // an exact match with a stop value is possible.
                    if(reachedStop()) {
                        return;
                    }
                    if (forward) {
                        animator.start();
                    } else {
                        animator.reverse();
                    }
                    forward = !forward;
                }
            };

            LoopingColorAnimator(ObjectAnimator animator, long repeatDelay, boolean repeat) {
                this.animator = animator;
                this.repeatDelay = repeatDelay;
                this.repeat = repeat;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears any start delay so the following start or reverse runs without one.
                animation.setStartDelay(0);
                if (repeat) {
                    handler.postDelayed(toggleRunnable, repeatDelay);
                } else {
                    running = false;
                    if (listener != null) {
                        // After a single non-repeating leg, this is the leg's final color.
                        final int current = (int) animator.getAnimatedValue();
                            listener.onStopValueReached(current);
                    }
                }
            }

            private boolean reachedStop() {
                if(stopValues == null) {
                    return false;
                }
                // Exact int comparison, so a stop must equal the color including alpha.
                final int currentColor = (int) animator.getAnimatedValue();
                boolean found = false;
                for(int nextStop : stopValues) {
                    if(currentColor == nextStop) {
                        found = true;
                        break;
                    }
                }
                if(found) {
                    running = false;
                    if(listener != null) {
                        listener.onStopValueReached(currentColor);
                    }
                    // Drops any toggle already posted so the loop cannot resume after halting.
                    handler.removeCallbacksAndMessages(null);
                    return true;
                }
                return false;
            }

            @Override
            public void setListener(AnimationHandle.ValueListener listener) {
                this.listener = listener;
            }

            @Override
            public boolean isRunning() {
                return running;
            }


            @Override
            public void start(View view) {
                Log.d("LightShowUtils", "start");
                running = true;
                animator.start();
                // Publishes this handle on the view so a later showColor call can find and
                // redirect the running animation. It replaces any earlier tag.
                view.setTag(this);
            }

            @Override
            public void setStopValues(int[] newStops) {
                stopValues = newStops;
                // Checks at once, so a loop paused between legs on a stop color halts now rather
                // than after one more leg.
                reachedStop();
            }
        }
}
