/*
 * Toolbar that keeps extra views on both sides and tells them apart by layout gravity: right views
 * get END and left views START. Adding a view first removes it from any parent, so calling again
 * moves it. Icon buttons come from one helper that places them first or last among the right
 * views; callers may then tint them. The left-view toggles skip image buttons, so the toolbar's
 * own image buttons keep their visibility.
 */
package com.belravel.common.android.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belravel.common.android.R;
import com.belravel.common.android.ui.IconButton;

/**
 * The screens' title bar: a Toolbar that also carries views on its right (radio button, sponsor
 * icon, indicators) beside the title views on its left.
 */
public class YinzToolbar extends Toolbar
{
    public YinzToolbar(Context context)
    {
        super(context);
    }

    public YinzToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdditionalRightView(Activity activity, View view)
    {
        setAdditionalRightView(activity, view, false);
    }

    /** Adds a view on the right; first puts it before the right views already there. */
    public void setAdditionalRightView(Activity activity, View view, boolean first)
    {
        // Removing it from its old parent first keeps addView from throwing for a view that
        // already has a parent.
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        // Toolbar's own LayoutParams, so the toolbar's layout honours the gravity; the view takes
        // full height and is centred vertically.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // By default the view goes at the end of the children. With first, it goes at the index of
        // the first right view, so it lands before them; if there is no right view yet, it still
        // goes last.
        int at = getChildCount();
        if (first)
            for (int i = 0; i < getChildCount(); i++)
                if (isRightView(getChildAt(i)))
                {
                    at = i;
                    break;
                }
        // For example, with children [title (START), radio (END)], first=true inserts at 1, before
        // radio, and first=false appends at 2.
        addView(view, at, lp);
    }

    /** An icon button on the right, tinted like the title bar's icons, at the given place among the right views. */
    public IconButton setAdditionalRightIconButton(Activity activity, int drawableRes, View.OnClickListener listener, int position)
    {
        IconButton button = iconButton(activity, drawableRes, listener, position);
        // Uses the shared title bar icon colour list, so this button follows the same states as
        // the other title bar icons.
        button.setImageTintList(ContextCompat.getColorStateList(activity, R.color.titlebar_icon_tint));
        return button;
    }

    /** The screen's own icon button, last on the right (the resource version picks no other art here). */
    public IconButton setRightIconButton(int drawableRes, View.OnClickListener listener, int resourceVersion)
    {
        // Position 1 means first=false, so this button is appended after all current children.
        IconButton button = iconButton(getContext(), drawableRes, listener, 1);
        button.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.titlebar_icon_tint));
        return button;
    }

    /** An icon button on the right that keeps its drawable's own colours, at the given place among the right views. */
    public void setAdditionalRightUntintedIconButton(Activity activity, int drawableRes, View.OnClickListener listener, int position)
    {
        iconButton(activity, drawableRes, listener, position);
    }

    private IconButton iconButton(Context context, int drawableRes, View.OnClickListener listener, int position)
    {
        IconButton button = new IconButton(context);
        button.setImageResource(drawableRes);
        button.setBackground(null);
        button.setOnClickListener(listener);
        // Position 0 or less puts the button first among the right views and any positive value
        // appends it. No activity is passed, since placement works from the toolbar itself.
        setAdditionalRightView(null, button, position <= 0);
        return button;
    }

    /** Hides the views on the left (the title views added before). */
    public void hideAllLeftViews()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Left means Toolbar params without END gravity and not an ImageButton. IconButtons
            // are skipped both ways, and START views added by setAdditionalLeftView are hidden.
            if (child.getLayoutParams() instanceof LayoutParams && !isRightView(child) && !(child instanceof ImageButton))
                child.setVisibility(View.GONE);
        }
    }

    /** Shows the views on the left again. */
    public void showAllLeftViews()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Same test as hideAllLeftViews, so exactly the views that it hid are shown again.
            if (child.getLayoutParams() instanceof LayoutParams && !isRightView(child) && !(child instanceof ImageButton))
                child.setVisibility(View.VISIBLE);
        }
    }

    /** Adds a view on the left; first puts it before the left views already there. */
    public void setAdditionalLeftView(View view, boolean first)
    {
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // With first the view goes at index 0, ahead of every child, not only ahead of the left
        // views.
        addView(view, first ? 0 : getChildCount(), lp);
    }

    private static boolean isRightView(View v)
    {
        // The mask keeps only the horizontal bits, so END|CENTER_VERTICAL gives END and counts as
        // right, while START|CENTER_VERTICAL does not. Plain RIGHT gravity masks to RIGHT, which
        // is not END.
        return v.getLayoutParams() instanceof LayoutParams
                && (((LayoutParams) v.getLayoutParams()).gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END;
    }
}
