/*
 * Serializable so that a list of options can travel in a fragment's argument Bundle.
 */
package com.belravel.nba.mobile.media.data;

import java.io.Serializable;

/** One choice of a media item that comes in several types (the OPTION link's JSON): its title and the link it opens. */
public class MediaMultiSelectOption implements Serializable
{
    public String title;
    public String url;
}
