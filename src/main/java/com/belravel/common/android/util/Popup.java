/*
 * Every public method leads to show, which builds an AlertDialog and posts it to the given handler
 * or to the main thread. Without a handler it can be called from a background thread. Each button
 * runs its action when tapped, and a null action is ignored. The negative and neutral buttons
 * appear only when their text is given. sharePopup opens the system chooser for a handler's intent
 * and starts it for a result.
 */
package com.belravel.common.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Alert dialogs: a plain message, or a message with up to three buttons that each run an action.
 */
public class Popup
{
    public static void popup(Context context, String title, String message)
    {
        // A single OK button with no action; back and outside taps also close it.
        show(context, null, title, message, true, null, "OK", null, null, null, null);
    }

    public static void actionPopup(Activity activity, String title, String message, Runnable positive, String positiveText,
                                   Runnable negative, String negativeText)
    {
        show(activity, null, title, message, true, positive, positiveText, negative, negativeText, null, null);
    }

    /** With a third (neutral) button when neutralText is given. */
    public static void actionPopup(Activity activity, String title, String message, Runnable positive, String positiveText,
                                   Runnable negative, String negativeText, Runnable neutral, String neutralText)
    {
        show(activity, null, title, message, true, positive, positiveText, negative, negativeText, neutral, neutralText);
    }

    public static void actionPopup(Activity activity, Handler handler, String title, String message, Runnable positive, String positiveText)
    {
        show(activity, handler, title, message, true, positive, positiveText, null, null, null, null);
    }

    public static void actionPopup(Activity activity, Handler handler, String title, String message, Runnable positive, String positiveText,
                                   Runnable negative, String negativeText)
    {
        show(activity, handler, title, message, true, positive, positiveText, negative, negativeText, null, null);
    }

    /** Unless cancelable, back and outside taps do not close it: one of the buttons must be chosen. */
    public static void actionPopupNoCancel(Activity activity, String title, String message, Runnable positive, String positiveText,
                                           Runnable negative, String negativeText, boolean cancelable)
    {
        show(activity, null, title, message, cancelable, positive, positiveText, negative, negativeText, null, null);
    }

    public static void forcedPopup(Activity activity, String title, String message, Runnable positive, String positiveText,
                                   Runnable negative, String negativeText, Runnable neutral, String neutralText)
    {
        // Never cancelable: back and outside taps are ignored, so only a button closes it.
        show(activity, null, title, message, false, positive, positiveText, negative, negativeText, neutral, neutralText);
    }

    private static void show(final Context context, Handler handler, final String title, final String message, final boolean cancelable,
                             final Runnable positive, final String positiveText, final Runnable negative, final String negativeText,
                             final Runnable neutral, final String neutralText)
    {
        Runnable showIt = () -> {
            // The dialog is shown later, when the post runs, and the activity may be finishing by
            // then; in that case nothing is shown.
            if (context instanceof Activity && ((Activity) context).isFinishing())
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable);
            builder.setPositiveButton(positiveText, (d, w) -> run(positive));
            if (negativeText != null)
                builder.setNegativeButton(negativeText, (d, w) -> run(negative));
            if (neutralText != null)
                builder.setNeutralButton(neutralText, (d, w) -> run(neutral));
            builder.show();
        };
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(showIt);
    }

    private static void run(Runnable action)
    {
        // Lets callers pass null for a button that only closes the dialog.
        if (action != null)
            action.run();
    }

    /** The chooser of share targets for what the handler shares; nothing opens while it has nothing to share. */
    public static void sharePopup(Activity activity, ShareHandler handler)
    {
        Intent share = handler.getShareIntent();
        // Started with REQUEST_SHARE, so the activity's onActivityResult can tell the share result
        // from others.
        if (share != null)
            activity.startActivityForResult(Intent.createChooser(share, null), ShareHandler.REQUEST_SHARE);
    }

    /** Makes the share intent of the content on screen (the app's share launcher). */
    public interface ShareHandler
    {
        int REQUEST_SHARE = 4101;

        Intent getShareIntent();
    }
}
