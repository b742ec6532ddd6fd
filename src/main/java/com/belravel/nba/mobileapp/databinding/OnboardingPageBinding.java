/*
 * Finds the shared page views once by id in the constructor and holds page and style as plain
 * fields whose setters only store the value. Every binding hook is a no-op and setVariable reports
 * false, so setting page or style redraws nothing by itself. The fragment must read them back and
 * style the views itself.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belravel.common.android.onboarding.modern.Page;
import com.belravel.common.android.onboarding.modern.Style;
import com.belravel.nfl.titans.R;

/**
 * Written by hand in place of the data-binding compiler's output: what the three onboarding page
 * layouts share, the views the pages fill (content web view and buttons) and the page and style
 * variables, which the fragments style the views from. The layouts bind no expressions.
 */
public abstract class OnboardingPageBinding extends ViewDataBinding
{
    public final WebView contentViewHtml;
    public final TextView buttonOne;
    public final TextView buttonTwo;
    public final TextView buttonTwoHorizontal;
    public final TextView buttonThree;

    private Page page;
    private Style style;

    protected OnboardingPageBinding(DataBindingComponent component, View root)
    {
        // The 0 tells the base class there are no observable fields to track.
        super(component, root, 0);
        contentViewHtml = root.findViewById(R.id.content_view_html);
        buttonOne = root.findViewById(R.id.button_one);
        buttonTwo = root.findViewById(R.id.button_two);
        buttonTwoHorizontal = root.findViewById(R.id.button_two_horizontal);
        buttonThree = root.findViewById(R.id.button_three);
        // Tags the root with this binding, so DataBindingUtil.getBinding on the root view returns
        // it.
        setRootTag(root);
    }

    public Page getPage()
    {
        return page;
    }

    public void setPage(Page page)
    {
        this.page = page;
    }

    public Style getStyle()
    {
        return style;
    }

    public void setStyle(Style style)
    {
        this.style = style;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        return false;
    }

    /**
     * Returns false for every id, so a generic caller learns that no variable was taken; page and
     * style go through their own setters.
     */
    @Override
    public boolean setVariable(int variableId, Object value)
    {
        return false;
    }

    @Override
    protected void executeBindings()
    {
    }

    @Override
    public void invalidateAll()
    {
    }

    /**
     * Nothing is ever pending, so executePendingBindings has no work to run.
     */
    @Override
    public boolean hasPendingBindings()
    {
        return false;
    }
}
