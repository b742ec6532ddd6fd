/*
 * The popup calls this as its share handler. setShareData must come before getShareIntent, which
 * returns null, offering no share, when there is no data, no social block or the content may not
 * be shared. The activity and the analytics names are used only when a finished share is logged.
 */
package com.belravel.nba.mobile.social;

import android.app.Activity;
import android.content.Intent;

import com.belravel.common.android.model.ShareData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;

/**
 * Shares a screen's content: a text share of its headline and image link, when the content may be
 * shared; the chosen share is logged under the screen's analytics names.
 */
public class ShareLauncher implements Popup.ShareHandler
{
    private final Activity activity;
    private final String analyticsMajor, analyticsMinor;
    /**
     * Null until setShareData is called.
     */
    private ShareData data;

    public ShareLauncher(Activity activity, String analyticsMajor, String analyticsMinor)
    {
        this.activity = activity;
        this.analyticsMajor = analyticsMajor;
        this.analyticsMinor = analyticsMinor;
    }

    public void setShareData(ShareData data)
    {
        this.data = data;
    }

    @Override
    public Intent getShareIntent()
    {
        if (data == null || data.getSocial() == null || !data.getSocial().isShareable)
            return null;
        // A headline "Win!" with image link L gives the text "Win!", a line break, then L; with no
        // image link the text is the headline alone, which is also the subject.
        String text = data.getImageUrl() == null ? data.getHeadline() : data.getHeadline() + "\n" + data.getImageUrl();
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, data.getHeadline()).putExtra(Intent.EXTRA_TEXT, text);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        // Only a successful result of the share request is logged; a cancelled share leaves no
        // trace.
        if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK)
            DLog.d("Share", analyticsMajor + " " + analyticsMinor + " shared " + data.getId() + " from " + activity.getLocalClassName());
    }
}
