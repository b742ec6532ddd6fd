/*
 * Names the three things an onboarding page can ask of the user; the config's actionType values
 * map onto them.
 */
package com.belravel.common.android.onboarding;

/** A page of the app's onboarding, known by the action it asks of the user. */
public class OnboardingPage
{
    public enum PageActionType { LOCATION, GIMBAL, PUSH }
}
