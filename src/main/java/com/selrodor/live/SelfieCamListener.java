/*
 * Callbacks for a selfie camera session: start with its tone, a result Uri, and the end.
 */
package com.selrodor.live;

import android.net.Uri;

import com.selrodor.live.model.CUETone;

public interface SelfieCamListener {

    public void onSelfieCamStarted(final CUETone tone);

    public void onSelfieCamResult(final Uri uri);

    public void onSelfieCamEnded();

}
