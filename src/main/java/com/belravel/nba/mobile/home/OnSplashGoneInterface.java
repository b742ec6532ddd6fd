/*
 * A one-method callback that receives the activity and the id of a container view.
 */
package com.belravel.nba.mobile.home;

import android.app.Activity;

/** An Application told when the home screen's splash is gone, with the view its content may go in. */
public interface OnSplashGoneInterface
{
    void onSplashGone(Activity activity, int containerViewId);
}
