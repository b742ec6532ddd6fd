/*
 * Works on one child container whose children are the pages. reset sizes them to the strip and
 * jumps to one, lifting the finger snaps to the nearest, and every scroll change is forwarded with
 * its delta. Page positions are multiples of the strip's width, so all the index arithmetic
 * assumes pages of equal width.
 */
package com.belravel.nba.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The headline strip: a row of pages (its one child's children), each as wide as the strip, that
 * snaps to the nearest page when a swipe ends; it tells its listener of every scroll.
 */
public class RedesignHeadlineScrollView extends HorizontalScrollView
{
    public interface ScrollUpdateListener
    {
        /**
         * dx and dy are the change from the previous scroll position, in pixels.
         */
        void onScrollUpdate(int x, int y, float dx, float dy);
    }

    private ScrollUpdateListener scrollUpdateListener;

    public RedesignHeadlineScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setScrollUpdateListener(ScrollUpdateListener listener)
    {
        scrollUpdateListener = listener;
    }

    /** Makes each of the count pages as wide as the strip and shows the selected one (once the strip is laid out). */
    public void reset(final int count, final int selected)
    {
        // Posted so getWidth() is read after layout; before layout it is 0, and every page would
        // get zero width.
        post(() -> {
            if (getChildCount() == 0)
                return;
            ViewGroup pages = (ViewGroup) getChildAt(0);
            // Stops at the smaller of count and the pages present, so a count larger than the
            // pages does no harm.
            for (int i = 0; i < pages.getChildCount() && i < count; i++)
            {
                ViewGroup.LayoutParams params = pages.getChildAt(i).getLayoutParams();
                params.width = getWidth();
                pages.getChildAt(i).setLayoutParams(params);
            }
            // Posted again so the new widths are laid out before scrolling; with a width of 1080
            // and selected 2, it scrolls to x=2160.
            pages.post(() -> scrollTo(selected * getWidth(), 0));
        });
    }

    public void snapToChild(int index)
    {
        smoothScrollTo(index * getWidth(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = super.onTouchEvent(event);
        // With a width of 1080, scrollX 1700 gives (1700+540)/1080 = 2 and scrollX 1600 gives 1;
        // the width check keeps a zero width from dividing by zero.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && getWidth() > 0)
            snapToChild((getScrollX() + getWidth() / 2) / getWidth());
        return handled;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY)
    {
        super.onScrollChanged(x, y, oldX, oldY);
        // Also called for scrolls made in code, so the listener hears the moves made by reset and
        // snapToChild too.
        if (scrollUpdateListener != null)
            scrollUpdateListener.onScrollUpdate(x, y, x - oldX, y - oldY);
    }
}
