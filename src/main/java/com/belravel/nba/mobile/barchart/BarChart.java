/*
 * Collects bars through addBar and draws them all in onDraw; every change calls invalidate so the
 * view redraws. Each bar gets an equal slice of the width, with a label strip under the bars.
 * Heights are scaled to the larger of the set maximum and the largest bar value, so no bar goes
 * past the top.
 */
package com.belravel.nba.mobile.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belravel.common.android.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bars side by side, each as tall as its value against the chart's maximum (the largest
 * value when none is set), drawn in the colour it is added with and labelled under it.
 */
public class BarChart extends View
{
    private static class Bar
    {
        final BarChartModel model;
        final String label;
        final int color, textColor;

        Bar(BarChartModel model, String label, int color, int textColor)
        {
            this.model = model;
            this.label = label;
            this.color = color;
            this.textColor = textColor;
        }
    }

    private final List<Bar> bars = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero until setBarMaxValue is called. It can raise the scale above the largest value but
     * never lower it below that value.
     */
    private int maxValue;

    public BarChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(UiUtils.dpToPixels(12));
    }

    public void setBarMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
        invalidate();
    }

    public void addBar(BarChartModel model, String label, int color, int textColor)
    {
        bars.add(new Bar(model, label, color, textColor));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (bars.isEmpty())
            return;
        int max = maxValue;
        for (Bar bar : bars)
            max = Math.max(max, bar.model.value);
        // The label strip is one and a half text heights tall, and the bars end at its top.
        float labelHeight = paint.getTextSize() * 1.5f;
        float slot = (float) getWidth() / bars.size();
        float chartHeight = getHeight() - labelHeight;
        for (int i = 0; i < bars.size(); i++)
        {
            Bar bar = bars.get(i);
            // Each bar fills the middle half of its slot: with a width of 400 and four bars, the
            // slot is 100 and bar 0 runs from 25 to 75.
            float left = slot * i + slot / 4, right = slot * (i + 1) - slot / 4;
            // When max is 0 or less, every bar lies flat on the baseline and no division by zero
            // happens. Otherwise a value of 5 against a max of 10 puts the top half way up the
            // chart.
            float top = max > 0 ? chartHeight * (1 - (float) bar.model.value / max) : chartHeight;
            paint.setColor(bar.color);
            canvas.drawRect(left, top, right, chartHeight, paint);
            if (bar.label != null)
            {
                paint.setColor(bar.textColor);
                canvas.drawText(bar.label, slot * i + slot / 2, getHeight() - paint.getTextSize() / 4, paint);
            }
        }
    }
}
