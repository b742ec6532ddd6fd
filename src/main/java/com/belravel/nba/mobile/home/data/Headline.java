package com.belravel.nba.mobile.home.data;

/** An entry of the home screen's headline strip. */
public interface Headline
{
    /** The entry the strip opens on. */
    boolean isDefault();
}
