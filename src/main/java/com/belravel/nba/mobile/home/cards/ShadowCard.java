/*
 * Declares the read-only view of a card that holders bind, so a whole card and a single carousel
 * item go through one binding path.
 */
package com.belravel.nba.mobile.home.cards;

import java.util.HashMap;

/**
 * What a card holder binds: a card of the list, or an item of a carousel or grid card that stands
 * for one (an inner card shares its parent's type, style and parameters and holds one item).
 */
public interface ShadowCard
{
    Card.CardType getCardType();

    Card.ContentType getContentType();

    String getResolvedPreset();

    Boolean hasCardHeader();

    Layout getLayout();

    /** The card's items (a list), or null until they are loaded. */
    Object getData();

    int getStartingColumnIndex();

    String getAnalyticsId();

    Style getStyle();

    Card.Parameters getParameters();

    /**
     * For an inner carousel card, this is the index of its item in the parent card's data.
     */
    int getCarouselPosition();

    HashMap<String, String> getAdditionalCardData();
}
