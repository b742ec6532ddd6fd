/*
 * Immutable bus request naming the onboarding page to show next.
 */
package com.belravel.common.android.bus.events;

/** Asks the onboarding flow to show the page with this id. */
public class OpenNextOnboardingPageEvent
{
    public final String pageId;

    public OpenNextOnboardingPageEvent(String pageId)
    {
        this.pageId = pageId;
    }
}
