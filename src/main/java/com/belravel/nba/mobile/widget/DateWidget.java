/*
 * Shows a date as centered two-line text: the US-English month abbreviation in capitals, a line
 * break, then the day without padding.
 */
package com.belravel.nba.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A calendar leaf: the month over the day of the month. */
public class DateWidget extends AppCompatTextView
{
    public DateWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setDate(Date date)
    {
        // For the fifth of March this gives "MAR" over "5"; the formatter uses the device's
        // default time zone.
        setText(new SimpleDateFormat("MMM\nd", Locale.US).format(date).toUpperCase(Locale.US));
    }
}
