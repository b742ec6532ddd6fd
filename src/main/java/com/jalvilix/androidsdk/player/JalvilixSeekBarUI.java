/*
 * Draws a custom seek bar from four inflated child views: a progress bar scaled horizontally to
 * the current percentage, a secondary bar, a thumb moved to the progress bar's right edge, and a
 * holder for ad-marker images. Progress is stored as a float from 0 to 100. Host calls to
 * setProgress apply it without notifying the listener and are dropped while a touch drag is
 * active. Touches go through the same clamp-and-scale path but report start, change and stop to
 * the listener. After a resize, the stored progress and markers are re-applied after a delay,
 * because both depend on child widths.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;

public class JalvilixSeekBarUI extends RelativeLayout implements SeekBarView {
    private static final String TAG = "JalvilixSeekBarUI";

    /**
     * Each part's ordinal indexes partViews and count() sizes that array, so a new part gets a
     * slot automatically but still has to be looked up in initViews.
     */
    private enum SeekBarPart {
        PROGRESS,
        SECONDARY_PROGRESS,
        THUMB,
        MARKER_HOLDER;

        public static int count() { return SeekBarPart.values().length; }
    }

    /**
     * Methods that need the context log an error and return early once it has been collected.
     */
    private WeakReference<Context>   contextRef;
    private SeekBarUIListener listener;

    /**
     * Always kept within 0..100 by clampProgress, which compares it exactly so that an unchanged
     * value causes no redraw or notification.
     */
    private float progress    = 0.0f;
    /**
     * Kept so onSizeChanged can place the markers again at the new width; it stays null until
     * setAdMarkers receives a non-null array.
     */
    private double[] adMarkers;
    /**
     * Set from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true, updateProgress ignores
     * non-notifying updates so playback position does not fight the user's drag.
     */
    private boolean  tracking = false;
    private View[]  partViews = new View[SeekBarPart.count()];
    /**
     * Created on the first setAdMarkers call and shared by every marker image view after that.
     */
    private RelativeLayout.LayoutParams markerParams = null;

    public JalvilixSeekBarUI(Context context) {
        super(context);
        initViews(context);
    }

    public JalvilixSeekBarUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public JalvilixSeekBarUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    public void onProgressChangeEvent(float progress) {
        if (listener != null) {
            listener.onProgressChangeEvent(progress);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Context context = contextRef.get();
        if (context == null) {
            AnvtLog.e(TAG, "Context is released. onSizeChanged() fails. ");
            return;
        }

        /* Re-apply the thumb position and the ad markers after a delay of 50 ms.
         */
        Handler handler = new Handler(context.getMainLooper());
        // Thumb position and marker x values are computed from child widths, so they are
        // recomputed 50 ms later on the main looper rather than inside this callback.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Passing notify false keeps a resize from being reported to the listener as a
                // progress change.
                setPartProgress(SeekBarPart.PROGRESS, progress, false);
                setAdMarkers(adMarkers);
            }
        },50);
    }

    @Override
    public void onStartTrackTouchEvent() {
        if (listener != null) {
            listener.onStartTrackTouchEvent();
        }
    }

    @Override
    public void onStopTrackTouchEvent(float progress) {
        if (listener != null) {
            listener.onStopTrackTouchEvent(progress);
        }
    }

    /**
     * Every event is consumed so that MOVE and UP keep arriving. Both UP and CANCEL report a stop
     * with the last clamped progress, but only UP after a tracked DOWN counts as a click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int actionCode = event.getAction();
        if (actionCode == MotionEvent.ACTION_DOWN) {
            tracking = true;
            onStartTrackTouchEvent();
            seekToTouch(event);
        } else if (actionCode == MotionEvent.ACTION_MOVE) {
            seekToTouch(event);
        } else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
            if (tracking && actionCode == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            onStopTrackTouchEvent(progress);
            tracking = false;
        }

        return true;
    }

    @Override
    public void setAdMarkers(double[] adMarkers) {
        // Marker positions are percentages of the bar. For example, a secondary bar 400 px wide
        // gives a factor of 4, so a marker at 25.0 goes to x = 100. A null array keeps the
        // previous markers. Existing markers are removed first, so repeated calls do not duplicate
        // them.
        Context context = contextRef.get();
        if (context == null) {
            AnvtLog.e(TAG, "Context is released. setAdMarkers() fails. ");
            return;
        }

        if (adMarkers == null) {
            return;
        }

        this.adMarkers = adMarkers;
        RelativeLayout mContainer = (RelativeLayout) partViews[SeekBarPart.MARKER_HOLDER.ordinal()];
        mContainer.removeAllViews();
        float factor = (float) (partViews[SeekBarPart.SECONDARY_PROGRESS.ordinal()].getWidth() / 100.0);

        if (markerParams == null) {
            markerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            markerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        }

        for (double adPosition : adMarkers) {
            ImageView iv = new ImageView(context);
            iv.setLayoutParams(markerParams);
            iv.setImageResource(R.drawable.ad_marker);
            iv.setX((float) (adPosition * factor));
            mContainer.addView(iv);
        }
    }

    @Override
    public void setJalvilixSeekBarUIListener(SeekBarUIListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(final float position) {
        // Host updates never notify the listener and are skipped during a drag; see
        // updateProgress.
        updateProgress(position, false);
    }

    @Override
    public void setProgressDrawable(Drawable progressDrawable) {
        // The drawable becomes the bar's background, so the scaleX that shows progress stretches
        // it as well.
        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            partViews[SeekBarPart.PROGRESS.ordinal()].setBackgroundDrawable(progressDrawable);
        } else {
            partViews[SeekBarPart.PROGRESS.ordinal()].setBackground(progressDrawable);
        }
    }

    @Override
    public void setSecondaryProgressDrawable(Drawable progressDrawable) {
        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            partViews[SeekBarPart.SECONDARY_PROGRESS.ordinal()].setBackgroundDrawable(progressDrawable);
        } else {
            partViews[SeekBarPart.SECONDARY_PROGRESS.ordinal()].setBackground(progressDrawable);
        }
    }

    @Override
    public void setThumbDrawable(Drawable thumbDrawable) {
        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // The thumb is only moved, never scaled, so this drawable keeps its own size.
            partViews[SeekBarPart.THUMB.ordinal()].setBackgroundDrawable(thumbDrawable);
        } else {
            partViews[SeekBarPart.THUMB.ordinal()].setBackground(thumbDrawable);
        }
    }

    private void initViews(final Context context) {
        contextRef    = new WeakReference<Context>(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.seekbar, null);

        partViews[SeekBarPart.PROGRESS.ordinal()] = view.findViewById(R.id.progress);
        partViews[SeekBarPart.SECONDARY_PROGRESS.ordinal()] = view.findViewById(R.id.secondaryProgress);
        partViews[SeekBarPart.THUMB.ordinal()] = view.findViewById(R.id.thumb);
        partViews[SeekBarPart.MARKER_HOLDER.ordinal()] = view.findViewById(R.id.markerHolder);

        View bar = partViews[SeekBarPart.PROGRESS.ordinal()];
        // Pivoting at the left edge makes setScaleX shrink the bar toward its start. With the
        // default centre pivot, 50% progress would draw the middle half of the bar.
        bar.setPivotX(0);
        bar.setPivotY(0);

        bar = partViews[SeekBarPart.SECONDARY_PROGRESS.ordinal()];
        bar.setPivotX(0);
        bar.setPivotY(0);

        view.setOnTouchListener(this);
        addView(view);
    }

    private void updateProgress(final float position, final boolean notify) {
        // A drag owns the progress; only the notifying touch path may change it until tracking
        // ends.
        if (tracking && !notify) {
            return;
        }

        if (clampProgress(position)) {
            setPartProgress(SeekBarPart.PROGRESS, progress, notify);
        }
    }

    /**
     * Returns whether the stored value changed: -5 becomes 0, 130 becomes 100, and a value equal
     * to the current progress returns false.
     */
    private boolean clampProgress(final float position) {
        float p = position;
        if (p < 0.0f) {
            p = 0.0f;
        }
        if (p > 100.0f) {
            p = 100.0f;
        }
        if (p != progress) {
            progress = p;
            return true;
        }
        return false;
    }

    /**
     * Scales the part to position/100. For PROGRESS it also moves the thumb, using the unscaled
     * width: a width of 400 and a position of 25 give scaleX 0.25 and thumb x 100. The listener
     * receives the stored progress field rather than the argument.
     */
    private synchronized void setPartProgress(SeekBarPart part, float position, boolean notify) {
        final View partView = partViews[part.ordinal()];
        if (partView != null) {
            final float percent = position / 100.0f;
            partView.setScaleX(percent);
            if (part == SeekBarPart.PROGRESS) {
                int width = partView.getWidth();
                setPartPosition(width, SeekBarPart.THUMB, percent);
            }

            if (notify) {
                onProgressChangeEvent(progress);
            }
        }
    }

    private void setPartPosition(int width, SeekBarPart part, float percent) {
        View partView = partViews[part.ordinal()];
        if (partView != null) {
            partView.setX(width * percent);
        }
    }

    private void seekToTouch(final MotionEvent motionEvent) {
        int width = partViews[SeekBarPart.PROGRESS.ordinal()].getWidth();
        // Touch x as a percentage of the progress bar width. For example, x = 150 on a 300 px bar
        // gives 50, and touches past either end clamp to 0 or 100.
        float percent = 100.0f * (motionEvent.getX() / width);
        boolean affected = clampProgress(percent);
        if (affected) {
            setPartProgress(SeekBarPart.PROGRESS, progress, true);
        }
    }
}
