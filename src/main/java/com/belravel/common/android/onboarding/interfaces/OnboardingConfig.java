/*
 * Lets code ask about onboarding without knowing its source; ModernOnboardingManager answers from
 * its loaded pages.
 */
package com.belravel.common.android.onboarding.interfaces;

import com.belravel.common.android.onboarding.OnboardingPage;

/** The onboarding an app shows: whether it has pages left to show, and which kinds of page. */
public interface OnboardingConfig
{
    boolean hasOnBoardingPagesToShow();

    boolean hasPage(OnboardingPage.PageActionType type);
}
