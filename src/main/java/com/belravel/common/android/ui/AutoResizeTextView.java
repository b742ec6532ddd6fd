/*
 * Turns on uniform auto-sizing in code, so layouts that use it get shrink-to-fit text without
 * setting autoSizeTextType.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/** A text view that shrinks its text to fit its size. */
public class AutoResizeTextView extends AppCompatTextView
{
    public AutoResizeTextView(Context context)
    {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Uses the library's default minimum, maximum and step sizes. The compat call also covers
        // platform versions without built-in auto-size.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
