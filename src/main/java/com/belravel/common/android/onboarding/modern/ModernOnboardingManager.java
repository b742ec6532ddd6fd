/*
 * Keeps the app's single onboarding config and refreshes it from the server. reloadConfig fetches
 * JSON on a new thread, Gson maps it onto Feed, and setConfig swaps in its pages and styles. Every
 * read and the swap synchronize on the same instance, so a reader never sees pages from one load
 * with styles from another. Styles are looked up by the ids that pages and buttons name, and the
 * OnboardingConfig answers come from the page list.
 */
package com.belravel.common.android.onboarding.modern;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belravel.common.android.R;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.onboarding.OnboardingPage;
import com.belravel.common.android.onboarding.interfaces.OnboardingConfig;
import com.belravel.common.android.util.DLog;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The onboarding config: the pages in the order they are shown and the styles they name, loaded
 * as JSON from the config server (server_root + config_server_path + onboarding_config_path):
 * {"pages": [{"id", "type": "PAGE|DETAIL|HTML", "styleId", "descriptionHtml", "descriptionUrl",
 * "nextPageId", "actionType": "LOCATION|GIMBAL|PUSH" (what the page asks of the user), "buttonOrientation": "VERTICAL|HORIZONTAL", "actions": [yc:// links], "buttons":
 * [{"id", "text", "targetPageId", "actions", "unselectedStyleId"}]}], "styles": {id: {"buttonType",
 * "backgroundColor", "borderColor", "textColor", "gradientColor"}}}. A failed load keeps the config
 * already loaded.
 */
public class ModernOnboardingManager implements OnboardingConfig
{
    private static final ModernOnboardingManager INSTANCE = new ModernOnboardingManager();

    /**
     * Empty until a load succeeds, so hasOnBoardingPagesToShow is false before then.
     */
    private List<Page> pages = new ArrayList<>();
    private Map<String, Style> styles = new HashMap<>();

    /**
     * Gson fills these by field name from the top-level pages and styles keys.
     */
    private static class Feed
    {
        List<Page> pages;
        Map<String, Style> styles;
    }

    public static ModernOnboardingManager getInstance()
    {
        return INSTANCE;
    }

    public static void reloadConfig(Context context)
    {
        reloadConfig(context, null);
    }

    /** Loads the config off the main thread; onLoaded then runs on the main thread. */
    public static void reloadConfig(Context context, final Runnable onLoaded)
    {
        // The three string resources are joined with no separator, so any slashes between them
        // must be inside the resources.
        final String url = context.getString(R.string.server_root) + context.getString(R.string.config_server_path)
                + context.getString(R.string.onboarding_config_path);
        new Thread(() -> {
            // Default parameters and headers are added, but no location.
            Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            try
            {
                // Gson returns null for an empty body, which keeps the old config. Malformed JSON
                // throws a RuntimeException, which is caught below.
                Feed feed = connection.successfulResponse()
                        ? new Gson().fromJson(new String(connection.data, StandardCharsets.UTF_8), Feed.class) : null;
                if (feed != null)
                    INSTANCE.setConfig(feed);
            }
            catch (RuntimeException e)
            {
                DLog.e("Onboarding config could not be read", e);
            }
            // onLoaded is posted whether or not the load worked, so it must read the config again
            // rather than assume it changed.
            if (onLoaded != null)
                new Handler(Looper.getMainLooper()).post(onLoaded);
        }).start();
    }

    private synchronized void setConfig(Feed feed)
    {
        // A feed without pages or styles clears them to empty instead of storing null, so the
        // readers below never see null.
        pages = feed.pages != null ? feed.pages : new ArrayList<>();
        styles = feed.styles != null ? feed.styles : new HashMap<>();
    }

    public synchronized List<Page> getPages()
    {
        // Returns the list itself, not a copy. A later reload replaces the field, so a caller
        // holding this list keeps the old pages.
        return pages;
    }

    public synchronized Style getStyleForPage(Page page)
    {
        // Null for a null page, or for a style id that styles lacks.
        return page != null ? styles.get(page.styleId) : null;
    }

    public synchronized Style getUnselectedStyleForButton(PageButton button)
    {
        return button != null ? styles.get(button.getUnselectedStyleId()) : null;
    }

    @Override
    public synchronized boolean hasOnBoardingPagesToShow()
    {
        return !pages.isEmpty();
    }

    @Override
    public synchronized boolean hasPage(OnboardingPage.PageActionType type)
    {
        // Returns true as soon as any page asks for that action, whatever its position in the
        // list.
        for (Page page : pages)
            if (page.actionType == type)
                return true;
        return false;
    }
}
