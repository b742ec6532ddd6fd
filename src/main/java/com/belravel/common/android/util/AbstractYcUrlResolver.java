/*
 * Base for resolvers that turn a link into an intent. Subclasses call parseYCUrl before reading
 * the fields, which keep the last parsed link's values until the next parse.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * Resolves the yc://feature/NAME links of the features it names into the intent that opens
 * them. parseYCUrl reads the link's common query parameters (id, url, title, majorResource,
 * minorResource) into the fields.
 */
public abstract class AbstractYcUrlResolver
{
    protected String id;
    /**
     * Shares its name with resolve's YCUrl parameter, so inside resolve this field must be written
     * as this.url.
     */
    protected String url;
    protected String title;
    protected String majorResource;
    protected String minorResource;

    /** The intent that opens the link, or null when resolving already did what the link asks. */
    public abstract Intent resolve(YCUrl url, Context context);

    /** The feature names (yc://feature/NAME) this resolver handles. */
    public abstract String[] getFeatures();

    protected void parseYCUrl(YCUrl ycUrl)
    {
        // Every field is overwritten on each parse, including those the new link leaves out.
        id = ycUrl.getQueryParameter("id");
        url = ycUrl.getQueryParameter("url");
        title = ycUrl.getQueryParameter("title");
        majorResource = ycUrl.getQueryParameter("majorResource");
        minorResource = ycUrl.getQueryParameter("minorResource");
    }
}
