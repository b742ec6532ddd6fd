/*
 * Holds one shared Nielsen AppSdk in static state and reports page views and video playback
 * through it. init builds the SDK once from app resources and package info, copies the user's
 * opt-out status into NIELSEN_ENABLED, and publishes the privacy title and opt-out URL to
 * ApplicationSettingsActivity. The opt-out screen later passes the SDK's answer back through
 * sendOptOutString. Each report method builds its JSON payload and calls the SDK on a newly
 * started thread, so the caller never blocks. Any failure on that thread is only logged, including
 * a null SDK before init or after the SDK was dropped as invalid.
 */
package com.belravel.nba.mobile.analytics.nielsen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nfl.titans.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenAnalyticsManager {
    public static final String CONFIG_KEY = "EnableNielsen";
    /**
     * Set from getOptOutStatus in init, replaced by the result of userOptOut in sendOptOutString,
     * and forced to false when the SDK is found invalid.
     */
    public static boolean NIELSEN_ENABLED = false;

    /**
     * Null until init runs, and reset to null when the SDK reports itself invalid; the report
     * threads catch and log the exception this causes.
     */
    private static AppSdk nielsenSDK;
    private static final NielsenAppSdkEventListener sdkEventListener = new NielsenAppSdkEventListener();

    /**
     * The null check means at most one SDK is held at a time. Because an invalid SDK is reset to
     * null below, a later call builds a new one, for example each NielsenOptOutActivity.onCreate.
     */
    public static void init(Context c) {
        if (nielsenSDK == null) {
            JSONObject configParams = new JSONObject();
            try {
                configParams.put("appid", c.getString(R.string.nielsen_app_id));
                configParams.put("sfcode", "dcr");
                try {
                    // If the package lookup fails, fixed fallback values are put instead, so the
                    // config still carries both keys.
                    configParams.put("appversion", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
                    configParams.put("appname", c.getPackageManager().getApplicationLabel(c.getPackageManager().getApplicationInfo(c.getApplicationInfo().packageName, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    DLog.e("Error getting package version for Nielsen SDK", e);
                    configParams.put("appversion", "1.0");
                    configParams.put("appname", "NRL");
                }
            } catch (JSONException e) {
                DLog.e("Error adding Nielsen SDK config param", e);
            } finally {
                nielsenSDK = new AppSdk(c, configParams, sdkEventListener);
                NIELSEN_ENABLED = !nielsenSDK.getOptOutStatus();
                DLog.v("NIELSEN", "Successfully created Nielsen SDK.  User opted in? " + NIELSEN_ENABLED);
                // These statics feed a second privacy entry on the settings screen; they are set
                // here even if the SDK is then found invalid.
                ApplicationSettingsActivity.SECONDARY_PRIVACY_TITLE = c.getResources().getString(R.string.nielsen_privacy_text);
                ApplicationSettingsActivity.SECONDARY_PRIVACY_URL = nielsenSDK.userOptOutURLString();
            }
        }

        if (nielsenSDK == null) {
            DLog.v("NIELSEN","Created Nielsen SDK was null!  Disabling Nielsen.");
            NIELSEN_ENABLED = false;
        }
        else if (!nielsenSDK.isValid()) {
            DLog.v("NIELSEN","Created Nielsen SDK was invalid!  Disabling Nielsen.");
            nielsenSDK = null;
            NIELSEN_ENABLED = false;
        }
    }

    public static String getOptOutUrl() {
        return nielsenSDK.userOptOutURLString();
    }

    /**
     * Called by the opt-out WebView with the intercepted URL; the SDK's return value replaces
     * NIELSEN_ENABLED directly.
     */
    public static void sendOptOutString(String optOutString) {
        NIELSEN_ENABLED = nielsenSDK.userOptOut(optOutString);
        DLog.v("NIELSEN","Nielsen status changed.  Nielsen enabled? " + NIELSEN_ENABLED);
    }

    public static void reportStatsPage() {
        reportScreen("Stats");
    }

    public static void reportPlayerStatsPage() {
        reportScreen("Stats:Player");
    }

    /**
     * The trailing colon stays in the page name, and the player name travels as the section:
     * player "P" reports assetid "Stats:Player:" and section "P".
     */
    public static void reportPlayerStatsPagePlayerView(String playerName) {
        reportScreen("Stats:Player:", playerName);
    }

    public static void reportClubStatsPage() {
        reportScreen("Stats:Club");
    }

    public static void reportClubStatsPageClubView(String clubName) {
        reportScreen("Stats:Club:", clubName);
    }

    public static void reportVideoList() {
        reportScreen("videos");
    }

    public static void reportTeamLists(String teamName) {
        reportScreen("Team Lists:", teamName);
    }

    public static void reportTeamListPlayerView(String playerName) {
        reportScreen("teamlists:viewprofile:", playerName);
    }

    public static void reportDigitalPassView() {
        reportScreen("Digital Pass page");
    }

    public static void reportSubscriptionView() {
        reportScreen("subscription:my subscription");
    }

    private static void reportScreen(final String page) {
        reportScreen(page, "");
    }

    /**
     * Builds a "static" metadata record. assetid and assetName are the page, or "NA" when the page
     * is null or empty, and section falls back to the page when it is empty. For example,
     * reportStatsPage sends "Stats" for all three. Each call runs on its own thread, so
     * back-to-back reports are not ordered relative to each other.
     */
    private static void reportScreen(final String page, final String section) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject metaData = new JSONObject();
                    metaData.put("type", "static");
                    metaData.put("assetid", TextUtils.isEmpty(page) ? "NA" : page);
                    metaData.put("assetName", !TextUtils.isEmpty(page) ? page : "NA");
                    metaData.put("section", TextUtils.isEmpty(section) ? page : section);

                    nielsenSDK.loadMetadata(metaData);
                }
                catch (Exception e) {
                    DLog.e("Error reporting pageview to nielsen for screen: " + section, e);
                }
            }
        }.start();
    }

    /**
     * Starts playback tracking with an empty channel name and the given media URL.
     */
    public static void reportVideoPlay(final String mediaUrl) {
        new Thread() {
            @Override
            public void run() {
                try {
                    DLog.v("NIELSEN", "Reporting video play");
                    JSONObject jsonObject = new JSONObject()
                            .put("channelName", "")
                            .put("mediaURL", mediaUrl);

                    nielsenSDK.play(jsonObject);
                }
                catch (Exception e) {
                    DLog.e("Error tracking Nielsen play event", e);
                }
            }
        }.start();
    }

    /**
     * Program, assetid, episode and ad flags are fixed; only title and length vary. Length is sent
     * as a decimal string, so 95 becomes "95".
     */
    public static void reportVideoMetaData(final String title, final int length) {
        new Thread() {
            @Override
            public void run() {
                try {
                    DLog.v("NIELSEN", "Reporting video metadata for video with title: " + title + ", length: " + length);
                    JSONObject jsonObject = new JSONObject()
                            .put("type", "content")
                            .put("program", "NRL Official App")
                            .put("assetid", "nrlvideo")
                            .put("title", title)
                            .put("length", Integer.toString(length))
                            .put("isfullepisode", "n")
                            .put("hasAds", "1");

                    nielsenSDK.loadMetadata(jsonObject);
                }
                catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    public static void reportPlayheadUpdate(final int position) {
        new Thread() {
            @Override
            public void run() {
                try {
                    nielsenSDK.setPlayheadPosition(position);
                }
                catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    /**
     * A live stream has no fixed offset, so the current wall-clock time in milliseconds is passed
     * as the playhead position.
     */
    public static void reportLiveVideoPlayheadUpdate() {
        new Thread() {
            @Override
            public void run() {
                try {
                    nielsenSDK.setPlayheadPosition(System.currentTimeMillis());
                }
                catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    /**
     * Used for pause as well as stop; the end of playback is sent separately by reportVideoEnd.
     */
    public static void reportVideoStop() {
        new Thread() {
            @Override
            public void run() {
                try {
                    DLog.v("NIELSEN", "Reporting video pause or stop");
                    nielsenSDK.stop();
                }
                catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    public static void reportVideoEnd() {
        new Thread() {
            @Override
            public void run() {
                try {
                    DLog.v("NIELSEN", "Reporting video end");
                    nielsenSDK.end();
                }
                catch (Exception e) {
                    DLog.e("Error tracking Nielsen event", e);
                }
            }
        }.start();
    }

    /**
     * Receives SDK status events; only the description is logged, and the timestamp and code are
     * ignored.
     */
    private static class NielsenAppSdkEventListener implements IAppNotifier {
        @Override
        public void onAppSdkEvent(long timestamp, int code, String description) {
            DLog.v("NIELSEN", "Got Nielsen SDK event: " + description);
        }
    }

}
