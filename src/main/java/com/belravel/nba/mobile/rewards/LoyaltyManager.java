/*
 * A static entry point. The two screens come from the account manager, and reportAction packs a
 * user action and the two game flags into a map sent to the sign-on server. The flags are plain
 * statics that whoever tracks the game sets, so a report carries the last values set, false until
 * then. Reports run one at a time on one background thread, in the order they were made.
 */
package com.belravel.nba.mobile.rewards;

import android.content.Context;
import android.content.Intent;

import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.base.SSOMethod;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The loyalty programme, a feature behind sign-in: its sign-on (landing) page and its user hub in
 * the sign-on site, and the user's actions reported to the sign-on server for points, with whether
 * it is a game day and a game is on.
 */
public class LoyaltyManager {
    /**
     * This string form of the feature is matched against the sign-on config's feature types and is
     * used for the sign-in check.
     */
    private static final String FEATURE = SSOConfigData.SSOFeatureType.toString(SSOConfigData.SSOFeatureType.LOYALTY);
    /**
     * One worker thread keeps network calls off the caller's thread and sends reports in order;
     * nothing here shuts it down.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static boolean gameday;
    private static boolean gameIsActive;

    public enum UserActionType {
        OPEN_APP, VIEW_BOX_SCORE, TWEET, SHARE_CONTENT, LISTEN_POD, PLAY_VIDEO, LIVE_MEDIA, LIVE_ANGLE, WATCH_REPLAY
    }

    public static class UserAction {
        public final UserActionType type;
        public final String title;
        public final String resourceMinor;

        public UserAction(UserActionType type) {
            // Title and resource stay null, so they go into the body as null values.
            this(type, null, null);
        }

        public UserAction(UserActionType type, String title, String resourceMinor) {
            this.type = type;
            this.title = title;
            this.resourceMinor = resourceMinor;
        }
    }

    public static void setGameday(boolean isGameday) {
        gameday = isGameday;
    }

    public static void setGameIsActive(boolean isActive) {
        gameIsActive = isActive;
    }

    public static Intent initLandingPage(Context context, boolean modal) {
        return BelravelAccountManager.initLandingPage(context, FEATURE, null, modal);
    }

    public static Intent initUserHub(Context context, boolean modal, boolean fromLanding, String title) {
        String hubUrl = null;
        SSOConfigData config = BelravelAccountManager.getSSOConfig();
        // The last matching feature wins. With no config or no loyalty feature, hubUrl stays null
        // and webPage is given null.
        if (config != null)
            for (SSOConfigData.Feature feature : config.features)
                if (FEATURE.equals(feature.type))
                    hubUrl = feature.hubUrl;
        return BelravelAccountManager.webPage(context, hubUrl, title);
    }

    /** Reports the action of a user signed in to the loyalty programme; others earn nothing. */
    public static void reportAction(Context context, UserAction action) {
        if (!BelravelAccountManager.isFeatureAuthenticated(FEATURE))
            return;
        // The keys are the server's field names. The two flags are read now, when the action is
        // reported, not when the worker sends it.
        Map<String, Object> body = new HashMap<>();
        body.put("type", action.type.name());
        body.put("title", action.title);
        body.put("resource_minor", action.resourceMinor);
        body.put("gameday", gameday);
        body.put("game_active", gameIsActive);
        // The map is filled on the caller's thread and only read by the worker afterwards; with
        // Object as the reply type, the response is not used here.
        EXECUTOR.execute(() -> new SSOMethod<>("/sso/loyalty/action", body, Object.class).execute());
    }
}
