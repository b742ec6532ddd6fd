/*
 * Keeps two splash videos and their versions: the files live in the app's VideoSplash folder, and
 * the installed versions live in the VideoSplashPrefs preferences under splash and market_splash.
 * A caller records the offered versions with the setters, then calls downloadVideoSplash. That
 * method writes a .new file on an io thread and sets the matching available flag. Later,
 * updateFile renames the .new file into place and stores the offered version. The setters must run
 * before updateFile, since it stores whatever version is set at that moment.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;

import java.io.File;
import java.io.FileOutputStream;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The video splash: the regular and the market-only video, each kept in the app's files
 * ("VideoSplash/splash.mp4", "market_splash.mp4") with the version it has. The splash feed
 * gives the versions it offers; a newer video is downloaded beside the current one and takes its
 * place (updateFile) once the splash is gone.
 */
public class VideoSplashHelper
{
    private static final String PREFS = "VideoSplashPrefs";
    public boolean newVideoSplashAvailable, newVideoMarketOnlySplashAvailable;
    /**
     * The application context, so the helper holds no activity.
     */
    private final Context context;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * The offered versions, empty until set; a null version is stored as empty.
     */
    private String videoSplashVersion = "", videoMarketOnlySplashVersion = "";

    public VideoSplashHelper(Context context)
    {
        this.context = context.getApplicationContext();
    }

    private File file(boolean marketOnly, boolean downloaded)
    {
        // Each call creates the folder if needed; a downloaded file gets .new appended, as in
        // splash.mp4.new.
        return new File(FileSystemUtils.getApplicationFileDirectory(context, "VideoSplash"),
                (marketOnly ? "market_splash.mp4" : "splash.mp4") + (downloaded ? ".new" : ""));
    }

    private SharedPreferences prefs()
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public File getCurrentVideoSplash() { return file(false, false); }

    public File getCurrentMarketOnlyVideoSplash() { return file(true, false); }

    public boolean hasVideoSplashesReady()
    {
        // Checks only the regular video, not the market-only one.
        return getCurrentVideoSplash().exists();
    }

    /** Runs the action that plays the current video. */
    public void play(Runnable player)
    {
        player.run();
    }

    public void setVideoSplashVersion(String version) { videoSplashVersion = version == null ? "" : version; }

    public void setVideoMarketOnlySplashVersion(String version) { videoMarketOnlySplashVersion = version == null ? "" : version; }

    public String getVideoSplashVersion() { return videoSplashVersion; }

    public String getVideoMarketOnlySplashVersion() { return videoMarketOnlySplashVersion; }

    /**
     * Empty when no video has been put in place.
     */
    public String getCurrentVideoSplashVersion() { return prefs().getString("splash", ""); }

    public String getCurrentMarketOnlyVideoSplashVersion() { return prefs().getString("market_splash", ""); }

    public void downloadVideoSplash(final String url, final boolean marketOnly)
    {
        subscriptions.add(Observable.fromCallable(() -> {
            Connection c = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, false, false, false);
            // A failed response returns false, which clears the available flag. An exception goes
            // to the error handler instead and leaves the flag as it was.
            if (!c.successfulResponse())
                return false;
            try (FileOutputStream out = new FileOutputStream(file(marketOnly, true)))
            {
                // The whole body is held in memory and written at once.
                out.write(c.data);
            }
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(done -> {
            if (marketOnly)
                newVideoMarketOnlySplashAvailable = done;
            else
                newVideoSplashAvailable = done;
        }, e -> DLog.e("Video splash download failed", e)));
    }

    /** Puts a downloaded video in place of the current one, with the offered version. */
    public void updateFile(boolean marketOnly)
    {
        // The version is stored only when the rename succeeds, but the flag is cleared either way.
        // A missing .new file therefore leaves the old video and version in place.
        if (file(marketOnly, true).renameTo(file(marketOnly, false)))
            prefs().edit().putString(marketOnly ? "market_splash" : "splash",
                    marketOnly ? videoMarketOnlySplashVersion : videoSplashVersion).apply();
        if (marketOnly)
            newVideoMarketOnlySplashAvailable = false;
        else
            newVideoSplashAvailable = false;
    }

    public void clearVideoSplashCache()
    {
        // Only the current file and its stored version are removed; a pending .new file stays.
        getCurrentVideoSplash().delete();
        prefs().edit().remove("splash").apply();
    }

    public void clearMarketOnlyVideoSplashCache()
    {
        getCurrentMarketOnlyVideoSplash().delete();
        prefs().edit().remove("market_splash").apply();
    }

    public void clearSubscriptions()
    {
        // clear unsubscribes running downloads but keeps the composite usable for later ones.
        subscriptions.clear();
    }
}
