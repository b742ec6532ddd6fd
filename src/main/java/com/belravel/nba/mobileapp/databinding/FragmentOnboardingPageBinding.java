/*
 * Adds the gradient view and the skip button to the shared onboarding views; each is found once by
 * id in the constructor and is null when the layout lacks that id.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.belravel.nfl.titans.R;

/** Binding of layout fragment_onboarding_page (by hand): the gradient view and the skip button as well. */
public class FragmentOnboardingPageBinding extends OnboardingPageBinding
{
    public final View view;
    public final View skipButton;

    public FragmentOnboardingPageBinding(DataBindingComponent component, View root)
    {
        super(component, root);
        view = root.findViewById(R.id.view);
        skipButton = root.findViewById(R.id.skip_button);
    }
}
