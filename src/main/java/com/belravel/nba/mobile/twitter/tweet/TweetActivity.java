/*
 * Builds its whole layout in code, showing the tweet's text and the hashtag string from the
 * starting intent, joined by a space, in one text view.
 */
package com.belravel.nba.mobile.twitter.tweet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** One tweet's text (extra "Tweet activity extra tweet"), followed by the hashtags (extra "Tweet activity extra hashtags"). */
public class TweetActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Callers must put a TweetData under this key; any other type fails the cast.
        TweetData tweet = (TweetData) getIntent().getSerializableExtra("Tweet activity extra tweet");
        TextView text = new TextView(this);
        text.setText(tweet.text + " " + getIntent().getStringExtra("Tweet activity extra hashtags"));
        setContentView(text);
    }
}
