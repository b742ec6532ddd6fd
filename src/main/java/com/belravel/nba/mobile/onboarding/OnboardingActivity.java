/*
 * Adds no behavior of its own to ModernOnboardingActivity. createIntent builds an explicit intent
 * for this class with no extras or flags.
 */
package com.belravel.nba.mobile.onboarding;

import android.content.Context;
import android.content.Intent;

import com.belravel.nba.mobile.onboarding.modern.ModernOnboardingActivity;

/** The app's onboarding screen, the one the Application's onboarding intent opens: the modern onboarding pages. */
public class OnboardingActivity extends ModernOnboardingActivity
{
    public static Intent createIntent(Context context)
    {
        return new Intent(context, OnboardingActivity.class);
    }
}
