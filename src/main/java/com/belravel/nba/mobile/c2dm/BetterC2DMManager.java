/*
 * Holds push state in static fields shared by the whole process. init must run first: it sets
 * prefs, reloads the flags, the token and the followed tags, then fetches the tag feed on a single
 * background thread. optIn and updateSetting change the state, persist it through save, and call
 * BelravelAccountManager.storeDevice on that same thread. Each outcome is posted to the main
 * looper for the listener. The merge in init, the tag loop in updateSetting, save and getAllTags
 * all take the class lock.
 */
package com.belravel.nba.mobile.c2dm;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Push notifications: the user's opt-in, the push token (REGISTRATION_KEY, from Firebase) and the
 * tags the user follows, kept on the device and sent to the device store. Listeners hear the
 * answers on the main thread.
 */
public class BetterC2DMManager {
    private static final String PREFS = "C2DM Preferences File Name";
    /**
     * One thread runs every network call in the order queued, so a feed load, an opt-in store and
     * a settings store never overlap.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean HAS_OPTED_IN;
    public static boolean HAS_ACKED;
    public static String REGISTRATION_KEY = "";

    private static SharedPreferences prefs;
    private static NotificationTags tagData;
    private static Set<String> enabledTags = new HashSet<>();
    /**
     * Only the latest optIn caller is answered: a second call replaces the first listener before
     * the first answer is delivered.
     */
    private static RegistrationListener pendingListener;

    public enum C2DMCode { REGISTERED, UNREGISTERED, ERROR }

    public interface RegistrationListener {
        void onRegistrationSuccess(C2DMCode code);

        void onRegistrationError(C2DMCode code);

        void onSettingsUpdateSuccess();

        void onSettingsUpdateError();
    }

    /** Reads the kept opt-in, token and tags, and loads the push tags feed from the app server. */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        HAS_OPTED_IN = prefs.getBoolean("opted in", false);
        HAS_ACKED = prefs.getBoolean("Pref Has Acked", false);
        REGISTRATION_KEY = prefs.getString("registration key", "");
        // The set is copied because the set that getStringSet returns must not be changed in
        // place.
        enabledTags = new HashSet<>(prefs.getStringSet("tags", new HashSet<>()));
        tagData = null;
        String url = Config.getBaseUrl() + context.getString(R.string.LOADING_PATH_PUSH_TAGS);
        EXECUTOR.execute(() -> {
            Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            Node node = connection.successfulResponse() ? NodeFactory.nodeFromBytes(connection.data) : null;
            if (node == null)
                return;
            NotificationTags tags = new NotificationTags(node);
            synchronized (BetterC2DMManager.class) {
                // Until save has ever written the tags key, default tags join the followed set.
                // After that only the kept set counts, so a default tag the user left stays off.
                boolean chosen = prefs.contains("tags");
                for (NotificationTags.Tag tag : tags) {
                    if (!chosen && tag.enabled_by_default)
                        enabledTags.add(tag.tag_id);
                    // This overrides the default that NotificationTags set, so the flag reflects
                    // the followed set.
                    tag.enabled = enabledTags.contains(tag.tag_id);
                }
                tagData = tags;
            }
        });
    }

    private static synchronized void save() {
        // Does nothing before init, so changes made then live only in the static fields.
        if (prefs != null)
            prefs.edit().putBoolean("opted in", HAS_OPTED_IN).putBoolean("Pref Has Acked", HAS_ACKED)
                    .putString("registration key", REGISTRATION_KEY).putStringSet("tags", new HashSet<>(enabledTags)).apply();
    }

    /** The push tags with the user's choices; null until the feed has loaded. */
    public static NotificationTags getTagData() {
        // Returns the live list, not a copy, so callers see the enabled changes that updateSetting
        // makes later.
        return tagData;
    }

    /** The ids of the tags the user follows. */
    public static synchronized Set<String> getAllTags() {
        return new HashSet<>(enabledTags);
    }

    /**
     * Keeps the user's choice; opting in asks Firebase for the push token and stores the device
     * with it, opting out stores the device as opted out.
     */
    public static void optIn(boolean optIn, RegistrationListener listener) {
        HAS_OPTED_IN = optIn;
        save();
        pendingListener = listener;
        if (!optIn) {
            EXECUTOR.execute(() -> answer(BelravelAccountManager.storeDevice() ? C2DMCode.UNREGISTERED : C2DMCode.ERROR));
            return;
        }
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(result -> {
                        REGISTRATION_KEY = result.getToken();
                        save();
                        // Firebase calls success listeners on the main thread by default, so the
                        // blocking store call is moved to the executor.
                        EXECUTOR.execute(() -> answer(BelravelAccountManager.storeDevice() ? C2DMCode.REGISTERED : C2DMCode.ERROR));
                    })
                    .addOnFailureListener(e -> answer(C2DMCode.ERROR));
        } catch (IllegalStateException e) {
            // Firebase is not set up in this app
            answer(C2DMCode.ERROR);
        }
    }

    private static void answer(C2DMCode code) {
        MAIN.post(() -> {
            // The listener is read when the post runs, not when answer is called, so a clearState
            // in between drops the answer.
            RegistrationListener listener = pendingListener;
            if (listener == null)
                return;
            if (code == C2DMCode.ERROR)
                listener.onRegistrationError(code);
            else
                listener.onRegistrationSuccess(code);
        });
    }

    /** Forgets a registration in progress: its answer reaches no listener. */
    public static void clearState() {
        pendingListener = null;
    }

    public static void updateSetting(String tagId, boolean value, RegistrationListener listener) {
        updateSetting(new String[]{tagId}, new boolean[]{value}, listener);
    }

    /** Follows or leaves the given tags, keeps the choice and sends it to the device store. */
    public static void updateSetting(String[] tagIds, boolean[] values, RegistrationListener listener) {
        synchronized (BetterC2DMManager.class) {
            // tagIds and values are paired by index; values must be at least as long as tagIds, or
            // the indexing throws.
            for (int i = 0; i < tagIds.length; i++) {
                if (values[i])
                    enabledTags.add(tagIds[i]);
                else
                    enabledTags.remove(tagIds[i]);
                // Before the feed loads, only the followed set changes here, and init's later
                // merge copies it into the flags.
                if (tagData != null)
                    for (NotificationTags.Tag tag : tagData)
                        if (tag.tag_id != null && tag.tag_id.equals(tagIds[i]))
                            tag.enabled = values[i];
            }
        }
        save();
        EXECUTOR.execute(() -> {
            // Unlike optIn, the answer goes to the listener passed to this call, so clearState
            // does not silence it; a null listener skips the answer.
            boolean stored = BelravelAccountManager.storeDevice();
            MAIN.post(() -> {
                if (listener == null)
                    return;
                if (stored)
                    listener.onSettingsUpdateSuccess();
                else
                    listener.onSettingsUpdateError();
            });
        });
    }

    /** Geofenced pushes need the opt-in and the location permission. */
    public static boolean geofencedPushEnabled(Context context) {
        return HAS_OPTED_IN && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
