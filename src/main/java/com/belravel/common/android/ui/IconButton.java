/*
 * Image button that gives itself one fixed id in its constructor, so all instances share that id
 * and a lookup by it finds the first. animateIcon starts the animation on the whole button.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.belravel.common.android.R;

/** A title bar icon button (its icon view is itself, view_button_titlebar_icon) whose icon can turn. */
public class IconButton extends ImageButton
{
    public IconButton(Context context)
    {
        super(context);
        setId(R.id.view_button_titlebar_icon);
    }

    public void animateIcon(Animation animation)
    {
        startAnimation(animation);
    }
}
