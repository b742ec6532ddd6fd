/*
 * init() builds the single instance and registers the built-in feature resolvers under their
 * upper-cased names; get() hands that instance out and returns null before init. resolveUrl picks
 * an intent: a registered feature resolver first, then the HOME and WEB fallbacks, and otherwise a
 * view intent for a non-yc URL. Unless told not to launch, it starts the intent, adds a new-task
 * flag for non-activity contexts, and for REPLACE_TOP finishes the calling activity. intentForUrl
 * routes the base class's calls here.
 */
package com.belravel.nba.mobile.util.urlresolver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.CardsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.LoyaltyUserHubResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MediaResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MenuOpenActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ModeChangeResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.MultiTypeMediaItemResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.NewsResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.NextOnboardingPageActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PhoneCallActionResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PlayRadioResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.PodcastResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.ScoresResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.StreamGateResolver;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's URL resolver: a yc://feature/NAME link goes to the resolver registered for NAME (every
 * resolver of util.urlresolver.resolvers but the Ticketmaster one, which IntegrationInitializer adds;
 * yc://feature/HOME to the home screen, yc://feature/WEB?url=&title= to the page in WebActivity), any
 * other URL to the viewer the system has for it.
 * The two-argument forms also start the intent on top.
 */
public class YCUrlResolver extends URLResolver
{
    private static YCUrlResolver instance;

    private final Class homeActivityClass;
    private final Class boxScoreActivityClass;
    /**
     * Keyed by upper-cased feature name; one resolver may sit under several names.
     */
    private final Map<String, AbstractYcUrlResolver> featureResolvers = new HashMap<>();

    private YCUrlResolver(Class homeActivityClass, Class boxScoreActivityClass)
    {
        this.homeActivityClass = homeActivityClass;
        this.boxScoreActivityClass = boxScoreActivityClass;
        addOrOverrideFeatureResolver(new ModeChangeResolver());
        addOrOverrideFeatureResolver(new PhoneCallActionResolver());
        addOrOverrideFeatureResolver(new StreamGateResolver());
        addOrOverrideFeatureResolver(new LoyaltyUserHubResolver());
        addOrOverrideFeatureResolver(new NextOnboardingPageActionResolver());
        addOrOverrideFeatureResolver(new MenuOpenActionResolver());
        addOrOverrideFeatureResolver(new MediaResolver());
        addOrOverrideFeatureResolver(new MultiTypeMediaItemResolver());
        addOrOverrideFeatureResolver(new NewsResolver());
        addOrOverrideFeatureResolver(new PodcastResolver());
        addOrOverrideFeatureResolver(new ScoresResolver());
        addOrOverrideFeatureResolver(new CardsResolver());
        addOrOverrideFeatureResolver(new PlayRadioResolver());
    }

    public static void init(Class homeActivityClass, Class boxScoreActivityClass)
    {
        // Calling init again replaces the instance and all its registrations, including ones added
        // later.
        instance = new YCUrlResolver(homeActivityClass, boxScoreActivityClass);
    }

    public static YCUrlResolver get()
    {
        return instance;
    }

    public void addOrOverrideFeatureResolver(AbstractYcUrlResolver resolver)
    {
        for (String feature : resolver.getFeatures())
            featureResolvers.put(feature.toUpperCase(Locale.US), resolver);
    }

    /** The game's box score screen (the one the app gives init). */
    public Intent boxScoreIntent(Context context, String gameId)
    {
        return new Intent(context, boxScoreActivityClass).putExtra("Game stats tab activity extra game id", gameId);
    }

    public Intent resolveUrl(String url, Context context)
    {
        return resolveUrl(new YCUrl(url), context);
    }

    public Intent resolveUrl(YCUrl url, Context context)
    {
        // The shorter forms launch with PUSH_TOP.
        return resolveUrl(url, context, LaunchType.PUSH_TOP);
    }

    public Intent resolveUrl(YCUrl url, Context context, LaunchType launchType)
    {
        Intent intent = null;
        if (url.isBelraVelFeature())
        {
            String feature = url.getFirstPathSegment().toUpperCase(Locale.US);
            AbstractYcUrlResolver resolver = featureResolvers.get(feature);
            // A resolver may return null, as PlayRadioResolver does after acting on its own; then
            // nothing is launched and null is returned.
            if (resolver != null)
                intent = resolver.resolve(url, context);
            else if (feature.equals("HOME"))
                intent = new Intent(context, homeActivityClass);
            else if (feature.equals("WEB"))
                intent = new Intent(context, WebActivity.class).putExtra("Web activity extra url", url.getQueryParameter("url"))
                        .putExtra("Web activity extra title", url.getQueryParameter("title"));
        }
        else if (!url.isYCLink() && url.toStringUrl() != null)
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toStringUrl()));
        }
        if (intent != null && launchType != LaunchType.DO_NOT_LAUNCH)
        {
            // Starting an activity from a context that is not an activity needs a new task.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The caller is finished only after the new screen has started, and only if the caller
            // is an activity.
            if (launchType == LaunchType.REPLACE_TOP && context instanceof Activity)
                ((Activity) context).finish();
        }
        return intent;
    }

    @Override
    public Intent intentForUrl(String url, Context context, LaunchType launchType)
    {
        return resolveUrl(new YCUrl(url), context, launchType);
    }
}
