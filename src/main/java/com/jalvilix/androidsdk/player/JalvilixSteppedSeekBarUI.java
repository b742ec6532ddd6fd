/*
 * Wraps a platform SeekBar with a 0..100 range so that user drags snap to a fixed number of steps,
 * and draws a marker image at each step boundary. init(steps) works out the percent per step and
 * the pixel spacing. It is called again after the first layout pass using the stored step count,
 * because markers can only be placed once the seek bar has a width. The listener hears only when a
 * drag changes the step number. setCurrentStep moves the bar in code, which the progress callback
 * treats as not from the user, so it does not notify.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jalvilix.androidsdk.R;

public class JalvilixSteppedSeekBarUI extends RelativeLayout {

    @SuppressWarnings("UnusedDeclaration")
    public interface StepChangeListener {
        void onStepChanged(JalvilixSteppedSeekBarUI steppedSeekBar, int currentStep);
    }

    private Context             context;
    private StepChangeListener  stepListener;
    private RelativeLayout      container;
    private SeekBar             seekBar;

    private int                 stepCount;
    /**
     * Last snapped step. setCurrentStep assigns it directly, without clamping it to 0..stepCount.
     */
    private int                 currentStep = 0;
    /**
     * Pixel gap between markers: the seek bar width minus its left padding counted twice, divided
     * by the step count.
     */
    private float               stepWidth;
    private double              stepSize;       // progress percent change per step
    private RelativeLayout.LayoutParams markerParams;

    public JalvilixSteppedSeekBarUI(Context context) {
        super(context);
        initViews(context);
    }

    public JalvilixSteppedSeekBarUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public JalvilixSteppedSeekBarUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public int getCurrentStep() { return currentStep; }

    /**
     * With steps 4, width 440 and left padding 20, stepSize is 25 and stepWidth is (440 - 40) / 4
     * = 100. The loop adds steps + 1 markers, including one at each end.
     */
    public void init(int steps) {
        stepCount = steps;
        stepSize  = 100.0/steps;
        stepWidth = (float) ((seekBar.getWidth() - seekBar.getPaddingLeft()*2)/(steps*1.0));

        // Do not set markers if the container is not rendered
        if (stepWidth <= 0) {
            return;
        }

        // populate graphic step markers
        for (int i = 0; i <= stepCount; ++i) {
            addStepMarker(i);
        }
    }

    public void setCurrentStep(int step) {
        currentStep = step;
        // The step is converted to percent and truncated: step 1 of 3 gives 33.
        seekBar.setProgress((int) (step*1.0 / stepCount * 100.0));
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        stepListener = listener;
    }

    private void initViews(Context context) {
        this.context = context;
        // Every marker shares these 32 × 32 px, vertically centred params.
        markerParams = new RelativeLayout.LayoutParams(32, 32);
        markerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (RelativeLayout) li.inflate(R.layout.custom_stepped_seekbar, null);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself on its first call, so init runs from layout only
                    // once.
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                init(stepCount);
            }
        });
        seekBar = (SeekBar) container.findViewById(R.id.seekBar);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(100);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // For example, with a stepSize of 25, a progress of 60 rounds to step 2 and
                    // snaps to 50. That setProgress call arrives back here with fromUser false, so
                    // it does not recurse.
                    final int currStep = (int) Math.round(progress / stepSize);
                    if (currentStep != currStep) {
                        currentStep = currStep;

                        // implement step change callback
                        if (stepListener != null) {
                            stepListener.onStepChanged(JalvilixSteppedSeekBarUI.this, currentStep);
                        }
                    }

                    // step progression adjustment
                    final int newProgress = (int) Math.round(currentStep * stepSize);
                    seekBar.setProgress(newProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {  }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        this.addView(container);
    }

    private void addStepMarker(int step) {
        ImageView iv = new ImageView(context);
        iv.setLayoutParams(markerParams);
        iv.setImageResource(R.drawable.circle_blue_light);
        // The x value is the marker's left edge plus a fixed 16 px. For example, a stepWidth of
        // 100 and step 2 give x = 216.
        iv.setX(step * stepWidth + 16);
        container.addView(iv);
    }
}
