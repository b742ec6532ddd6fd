/*
 * Moves the activity's content into this FrameLayout and puts the layout in the content's place at
 * index 0 of the decor view. Because content is added after the inflated background, shadow and
 * menu holder, it is drawn over them. Each side's list sits in its own scroll view, and both stay
 * hidden until openMenu shows one. Opening animates the content's scale, horizontal shift and
 * optional Y rotation; closeMenu resets all four and hides both lists. The opened flag only
 * mirrors the last open or close call.
 */
package com.belravel.residemenu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu behind the screen: attached to an activity, it takes the activity's content in front of
 * a background and two item lists (left and right). Opening a side shrinks the content by the
 * scale value and moves it aside (turned a little when 3-D), so that side's items show; closing
 * puts the content back. It opens and closes through code.
 */
public class ResideMenu extends FrameLayout
{
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final ImageView background, shadow;
    private final View leftScroll, rightScroll;
    private final LinearLayout leftItems, rightItems;
    private final List<Integer> swipeDisabled = new ArrayList<>();
    private View content;
    private boolean use3D, opened;
    /**
     * 0.5 halves the content's width and height while a side is open.
     */
    private float scaleValue = 0.5f;

    public ResideMenu(Activity activity)
    {
        super(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.residemenu_custom, this);
        background = findViewById(R.id.iv_background);
        shadow = findViewById(R.id.iv_shadow);
        ViewGroup holder = findViewById(R.id.sv_menu_holder);
        // Inflated against the holder for its layout params but not attached, so the addView calls
        // below decide the order: left first, then right.
        leftScroll = inflater.inflate(R.layout.residemenu_custom_left_scrollview, holder, false);
        rightScroll = inflater.inflate(R.layout.residemenu_custom_right_scrollview, holder, false);
        holder.addView(leftScroll);
        holder.addView(rightScroll);
        leftItems = leftScroll.findViewById(R.id.layout_left_menu);
        rightItems = rightScroll.findViewById(R.id.layout_right_menu);
        // Both lists start hidden so that nothing shows behind the content until a side is opened.
        leftScroll.setVisibility(GONE);
        rightScroll.setVisibility(GONE);
    }

    public void setUse3D(boolean use3D) { this.use3D = use3D; }

    public void setScaleValue(float scaleValue) { this.scaleValue = scaleValue; }

    public void setBackground(String imageUrl, Context context)
    {
        // A null or empty URL leaves the layout's own background; Picasso fills the image
        // asynchronously.
        if (!TextUtils.isEmpty(imageUrl))
            Picasso.get().load(imageUrl).into(background);
    }

    /** Puts the menu behind the activity's content. */
    public void attachToActivity(Activity activity)
    {
        // Expects the decor's first child to be the activity's content; until this runs, content
        // is null, and open and close only toggle visibility.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        // The content must leave the decor before addView, because a view with a parent cannot be
        // added elsewhere.
        decor.removeViewAt(0);
        addView(content);
        decor.addView(this, 0);
    }

    /**
     * Any value other than DIRECTION_LEFT selects the right side, both here and in openMenu.
     */
    private LinearLayout items(int direction)
    {
        return direction == DIRECTION_LEFT ? leftItems : rightItems;
    }

    public void addMenuItem(ResideMenuItem item, int direction)
    {
        // The item must have no parent yet, or addView throws; setMenuItems detaches items first.
        items(direction).addView(item);
    }

    public void setMenuItems(List<ResideMenuItem> menuItems, int direction)
    {
        items(direction).removeAllViews();
        for (ResideMenuItem item : menuItems)
        {
            // Detaching first also lets a list repeat a row: the later occurrence moves it to the
            // end, so it appears once.
            if (item.getParent() instanceof ViewGroup)
                ((ViewGroup) item.getParent()).removeView(item);
            addMenuItem(item, direction);
        }
    }

    public void setSwipeDirectionDisable(int direction)
    {
        // Each call appends the direction, duplicates included.
        swipeDisabled.add(direction);
    }

    public boolean isOpened() { return opened; }

    public void openMenu(int direction)
    {
        (direction == DIRECTION_LEFT ? leftScroll : rightScroll).setVisibility(VISIBLE);
        shadow.setVisibility(VISIBLE);
        if (content != null)
        {
            // On a 1080-pixel-wide menu the content moves right by 540 for the left side,
            // uncovering the left list, and left by 540 for the right.
            float shift = getWidth() * (direction == DIRECTION_LEFT ? 0.5f : -0.5f);
            content.animate().scaleX(scaleValue).scaleY(scaleValue).translationX(shift)
                    .rotationY(use3D ? (direction == DIRECTION_LEFT ? -10 : 10) : 0).start();
        }
        opened = true;
    }

    public void closeMenu()
    {
        leftScroll.setVisibility(GONE);
        rightScroll.setVisibility(GONE);
        shadow.setVisibility(GONE);
        if (content != null)
            content.animate().scaleX(1).scaleY(1).translationX(0).rotationY(0).start();
        opened = false;
    }
}
