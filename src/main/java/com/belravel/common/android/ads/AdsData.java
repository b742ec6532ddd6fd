/*
 * Data model of one ads-feed response, filled mostly by Gson from field names. The fullPageAds
 * block is the exception and is built by AdService.parse. Ad carries each ad's display sources and
 * placement. InlineAds describes ads interleaved into card lists by a starting index and a
 * frequency.
 */
package com.belravel.common.android.ads;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One answer of the ads feed (JSON): the banner ads and which to show, the sponsor bar, the
 * full-page ads with the least time between two of them, and the pre-roll settings.
 */
public class AdsData
{
    public Ad[] ads;
    public int bannerIndex;
    public Ad sponsor;
    public FullPageAds fullPageAds;
    public int fullPageIndex;
    public Config config;

    /**
     * Field names match the feed's JSON keys exactly, since Gson maps by name.
     */
    public static class Ad
    {
        public String id;
        public String type;
        public String image_url;
        public String clickthrough_url;
        public String analytics_name;
        public String doubleclick_id;
        public String web_ad_url;
        public String html;
        public String full_page_type;
        public String title;
        public String position;
        public boolean persistent;
        /**
         * Stays 0 when the feed omits it, and then hasNetworkHeight() is false.
         */
        public int height;

        /** An ad with nothing to show. */
        public boolean isBlank()
        {
            // Blank only when all four display sources are empty. A title or clickthrough alone
            // does not make an ad showable.
            return TextUtils.isEmpty(image_url) && TextUtils.isEmpty(doubleclick_id) && TextUtils.isEmpty(web_ad_url)
                    && TextUtils.isEmpty(html);
        }

        public boolean hasNetworkHeight()
        {
            return height > 0;
        }

        public boolean isSponsorBarOnTop()
        {
            // Case-insensitive. A null position counts as not on top.
            return "top".equalsIgnoreCase(position);
        }
    }

    /** The full-page ads, and the least time in milliseconds between two shown full-page ads. */
    public static class FullPageAds extends ArrayList<Ad>
    {
        public long interval;
    }

    public static class Config
    {
        public PrerollConfig preroll;
    }

    /** The ads placed among a list's cards, in order. */
    public static class InlineAds
    {
        /**
         * Starts as an empty array, so a feed without "ads" gives an empty, non-null list. isEmpty
         * still checks null in case the JSON sets it to null.
         */
        public Ad[] ads = new Ad[0];
        /** The list position of the first ad, then one ad every frequency positions (0: the first alone). */
        public int starting_index;
        public int frequency;

        public boolean isEmpty()
        {
            return ads == null || ads.length == 0;
        }
    }
}
