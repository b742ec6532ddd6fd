/*
 * Lets an Application hand out its OnboardingConfig, or null when there is no onboarding to show.
 */
package com.belravel.common.android.onboarding.interfaces;

/** Implemented by an Application that has onboarding; null when there is none to show. */
public interface ProvideOnboardingConfig
{
    OnboardingConfig provideInstance();
}
