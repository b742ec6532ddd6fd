/*
 * Consumers register to receive inline ads from this provider and unregister to stop receiving
 * them.
 */
package com.belravel.nba.mobile.home.fragment;

/** A screen part that loads inline ads and hands them to the lists registered with it. */
public interface InlineAdsProvider
{
    void registerInlineAdsConsumer(InlineAdConsumer consumer);

    void unregisterInlineAdsConsumer(InlineAdConsumer consumer);
}
