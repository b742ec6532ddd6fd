/*
 * Copies a tweet's id and text into final fields so they can travel between screens as a
 * Serializable intent extra.
 */
package com.belravel.nba.mobile.twitter.tweet;

import com.belravel.nba.mobile.twitter.data.Tweet;

import java.io.Serializable;

/** What the tweet screen shows of a tweet, handed over as an intent extra. */
public class TweetData implements Serializable
{
    public final String id, text;

    public TweetData(Tweet tweet)
    {
        id = tweet.id;
        text = tweet.text;
    }
}
