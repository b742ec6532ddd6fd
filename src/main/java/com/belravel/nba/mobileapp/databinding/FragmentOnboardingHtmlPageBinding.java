/*
 * Adds the horizontal first button to the shared onboarding views, found once by id after the base
 * class's lookups; the field is null if the inflated layout has no such id.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.belravel.nfl.titans.R;

/** Binding of layout fragment_onboarding_html_page (by hand): the horizontal row's first button as well. */
public class FragmentOnboardingHtmlPageBinding extends OnboardingPageBinding
{
    public final TextView buttonOneHorizontal;

    public FragmentOnboardingHtmlPageBinding(DataBindingComponent component, View root)
    {
        super(component, root);
        buttonOneHorizontal = root.findViewById(R.id.button_one_horizontal);
    }
}
