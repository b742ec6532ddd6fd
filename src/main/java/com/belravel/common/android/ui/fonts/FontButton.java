/*
 * Button with only the two standard constructors, so it can be created in code or inflated from
 * XML; it adds nothing to AppCompatButton.
 */
package com.belravel.common.android.ui.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's button for layouts that set their font. */
public class FontButton extends AppCompatButton
{
    public FontButton(Context context)
    {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
