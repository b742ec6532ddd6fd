/*
 * What a share action needs from an item. MediaItem supplies it from its id, title, full image URL
 * and social settings.
 */
package com.belravel.common.android.model;

/** Content the user can share: its id, headline, image and social settings. */
public interface ShareData
{
    String getId();

    String getHeadline();

    String getImageUrl();

    SocialShareData getSocial();
}
