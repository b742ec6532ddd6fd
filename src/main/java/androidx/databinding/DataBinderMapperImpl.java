/*
 * Maps layout resource ids to their binding classes for the data-binding runtime. Only the
 * single-view getDataBinder knows any layouts: it compares the id with the three onboarding page
 * layouts and builds the matching binding over the inflated root view. Every other lookup
 * (multi-root layouts, tag to layout, BR id names) answers null or 0.
 */
package androidx.databinding;

import android.view.View;

import com.belravel.nba.mobileapp.databinding.FragmentOnboardingDetailPageBinding;
import com.belravel.nba.mobileapp.databinding.FragmentOnboardingHtmlPageBinding;
import com.belravel.nba.mobileapp.databinding.FragmentOnboardingPageBinding;
import com.belravel.nfl.titans.R;

/**
 * The app's binding mapper, which DataBindingUtil creates (the data-binding compiler would
 * generate it; here it is written by hand): the layouts whose bindings the code uses, each to its
 * hand-written binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper
{
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId)
    {
        // The id is checked against each layout in turn. Any other layout id falls through to
        // null, so only these three layouts get a binding from this mapper.
        if (layoutId == R.layout.fragment_onboarding_page)
            return new FragmentOnboardingPageBinding(component, view);
        if (layoutId == R.layout.fragment_onboarding_detail_page)
            return new FragmentOnboardingDetailPageBinding(component, view);
        if (layoutId == R.layout.fragment_onboarding_html_page)
            return new FragmentOnboardingHtmlPageBinding(component, view);
        return null;
    }

    /**
     * No mapped layout has several root views, so there is never a binding to build here.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId)
    {
        return null;
    }

    /**
     * No layout can be found by its tag, so every tag gives 0.
     */
    @Override
    public int getLayoutId(String tag)
    {
        return 0;
    }

    /**
     * No BR ids are known by name, so every id gives null.
     */
    @Override
    public String convertBrIdToString(int id)
    {
        return null;
    }
}
