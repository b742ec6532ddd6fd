/*
 * Builds on the shared menu screen and only sets the title, after super.onCreate so the parent's
 * set-up is done first.
 */
package com.belravel.nba.mobile.draft.results;

import android.os.Bundle;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nfl.titans.R;

/** The draft results screen the draft headline opens: the shell with its title (no results feed is part of this program). */
public class DraftResultsActivity extends YinzMenuActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.draft_results_title));
    }
}
