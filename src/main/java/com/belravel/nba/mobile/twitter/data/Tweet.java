/*
 * A mutable two-field holder; TweetData copies it to pass between screens.
 */
package com.belravel.nba.mobile.twitter.data;

/** A tweet: its id and text. */
public class Tweet
{
    public String id, text;
}
