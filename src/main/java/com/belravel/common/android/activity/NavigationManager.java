/*
 * Keeps one process-wide, ordered list of live activities. The root sits at index 0 and the newest
 * screen is last. Activities join when created and leave when destroyed or replaced. The pop
 * methods finish everything above a given depth, and the delayed and replace helpers start a new
 * screen before trimming the stack.
 */
package com.belravel.common.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own screen stack: the root (home) screen first, then the screens opened on top of it.
 * Menu navigation uses it to go back to the root or the second screen instead of piling screens up.
 */
public class NavigationManager
{
    /**
     * Shared by all threads. Every read and write holds the class lock, and index 0 is always the
     * root once setRootActivity has run.
     */
    private static final List<Activity> STACK = new ArrayList<>();

    /** Called by every YinzActivity as it is created. */
    static synchronized void addActivity(Activity activity)
    {
        // The contains check keeps a second call for the same activity from listing it twice.
        if (!STACK.contains(activity))
            STACK.add(activity);
    }

    public static synchronized void setRootActivity(Activity activity)
    {
        // The activity is removed first so that setting an already listed activity as root moves
        // it rather than duplicating it.
        STACK.remove(activity);
        STACK.add(0, activity);
    }

    public static synchronized void removeActivity(Activity activity)
    {
        STACK.remove(activity);
    }

    /** Finishes every screen above the first count ones. */
    private static synchronized void popTo(int count)
    {
        // Pops from the top and finishes each popped screen. With 4 screens and count 1, the top
        // three are finished. With fewer than count screens, nothing happens.
        while (STACK.size() > count)
            STACK.remove(STACK.size() - 1).finish();
    }

    public static void popToRoot()
    {
        popTo(1);
    }

    public static void popToSecondActivity()
    {
        popTo(2);
    }

    /**
     * After the delay, closes every screen above the root and opens the intent as the second one.
     */
    public static void setSecondIntentDelayed(final Activity activity, final Intent intent, int delayMillis, final boolean suppressTransitions)
    {
        // Posted to the main looper because starting and finishing activities belongs on the UI
        // thread. The new screen is started before popToRoot and is not yet listed (it adds itself
        // in its onCreate), so it survives the pop as the second screen.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            activity.startActivity(intent);
            if (suppressTransitions)
                activity.overridePendingTransition(0, 0);
            popToRoot();
        }, delayMillis);
    }

    /** Opens the intent in place of the top screen. */
    public static void replaceTopActivity(Context context, Intent intent, boolean suppressTransitions)
    {
        Activity top;
        synchronized (NavigationManager.class)
        {
            // Only the read of the top screen holds the lock. Starting and finishing happen
            // outside it.
            top = STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
        }
        if (top == null)
        {
            // No screen is tracked, so the intent starts from the given context. NEW_TASK is added
            // because a non-activity context can't start an activity without it.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        top.startActivity(intent);
        if (suppressTransitions)
            top.overridePendingTransition(0, 0);
        top.finish();
        // The screen is unlisted right away rather than at its onDestroy, so a following call
        // won't treat it as the top. The later removal in onDestroy is then a no-op.
        removeActivity(top);
    }
}
