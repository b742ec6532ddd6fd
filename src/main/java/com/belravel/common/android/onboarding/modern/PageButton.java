/*
 * Read-only holder for one onboarding page button, filled elsewhere and exposed through getters
 * only. No field has an initialiser or validation, so any getter returns null when its value was
 * never set.
 */
package com.belravel.common.android.onboarding.modern;

import java.util.List;

/**
 * A button of an onboarding page: its text, the page it leads to, the yc:// actions it runs and
 * the id of its style in the onboarding config.
 */
public class PageButton
{
    private String id;
    private String text;
    private String targetPageId;
    /**
     * Can be null as well as empty, so callers that run the actions must check it first.
     */
    private List<String> actions;
    private String unselectedStyleId;

    public String getId()
    {
        return id;
    }

    public String getText()
    {
        return text;
    }

    public String getTargetPageId()
    {
        return targetPageId;
    }

    public List<String> getActions()
    {
        return actions;
    }

    public String getUnselectedStyleId()
    {
        return unselectedStyleId;
    }
}
