/*
 * Keeps a process-wide list of app modes and the current mode in static fields. init must run
 * first. It records the default mode, the modes URL and a weak context reference, and on its first
 * call makes the default mode current. It then fetches the modes XML on an io thread and saves it
 * under "static_app_modes". On the main thread it installs the modes, may switch to a default mode
 * from the list, and posts a ModeUpdateRxEvent on "MODE_UPDATE_BUS". If the fetch fails, the modes
 * come from the saved config instead. setCurrentMode pushes a change to connection parameters,
 * analytics and the bus, and persistCurrentMode writes the current id to shared preferences.
 */
package com.belravel.common.android.mode;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.bus.events.ForceRefreshDataEvent;
import com.belravel.common.android.bus.events.ModeUpdateRxEvent;
import com.belravel.common.android.bus.events.NetworkMenuReloadRequested;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModeManager
{

    private final static String TAG = ModeManager.class.getSimpleName();

    /**
     * A weak reference does not keep the context alive, so get() can return null once it has been
     * collected.
     */
    private static WeakReference<Context> context;
    private static Mode currentMode;
    private static Mode defaultMode;
    private static String appModesUrl;
    /**
     * Starts empty, and init treats an empty list as its first call; the fetch callbacks update it
     * on the main thread.
     */
    private static List<Mode> modes = new ArrayList<>();
    private static SharedPreferences preferences;
    private static final String PREFS_APP_MODE = "PREF_APP_MODE";
    private static final String KEY_MODE_ID = "PREF_KEY_MODE_ID";
    /**
     * Volatile because the io thread writes it inside the fetch and other threads read it. The
     * initial value applies until a fetch succeeds and replaces it with the ModeSwitchUrl
     * attribute.
     */
    private static volatile String modeSwitchUrl = "yc://feature/CARDS?path=/Card/ModeSelect&majorResource=CHANGE_VENUE&title=CHANGE VENUE";

    public static String getModeSwitchUrl()
    {
        return modeSwitchUrl;
    }

    /**
     * Callback that receives the mode that was active before a switch.
     */
    public interface OnModeSwitchListener {
        void onModeSwitched(Mode oldMode);
    }

    /**
     * On the first call defaultMode must be non-null, because its id is read at once.
     */
    public static void init(String appmodeUrl, Context ctx, Mode defaultMode)
    {
        Log.w(TAG, "Initializing ModeManager");
        ModeManager.defaultMode = defaultMode;
        appModesUrl = appmodeUrl;
        context = new WeakReference<>(ctx);



        // Computed before the asynchronous fetch and captured by both callbacks, so calls after
        // the modes have loaded leave the current mode alone.
        final boolean firstInit = modes.size() == 0;
        if (firstInit)
        {
            currentMode = ModeManager.defaultMode;
            AnalyticsManager.setTeamId(currentMode.getId());
            // Sets the "mode" parameter directly, because setCurrentMode does nothing while
            // currentMode is null and would also post refresh events.
            ConnectionFactory.DEFAULT_PARAMETERS.put("mode", currentMode.getId());
        }

        //Fetch the app modes at the URL
        Observable<List<Mode>> modesObservable = Observable.fromCallable(new Callable<List<Mode>>()
        {
            @Override
            public List<Mode> call() throws Exception
            {
                OkHttpClient client = OkConnectionFactory.getCachedClient();
                Request request = new Request.Builder()
                        .url(appModesUrl)
                        .build();

                // A blocking execute is acceptable because subscribeOn(Schedulers.io()) runs this
                // off the main thread. Network or parsing exceptions end up in onError.
                Response response = client.newCall(request).execute();
                Node modesNode = NodeFactory.nodeFromBytes(response.body().bytes());
                // Saving the raw node here lets a later failed fetch fall back to these modes in
                // onError.
                ConfigLoader.saveConfig(modesNode, "static_app_modes");
                modeSwitchUrl = modesNode.getAttributeWithName("ModeSwitchUrl");
                List<Mode> newModes = new ArrayList<>();
                List<Node> modeNodes = modesNode.getChildrenWithName("Mode");
                for (Node modeNode : modeNodes)
                {
                    newModes.add(new Mode(modeNode));
                }

                return newModes;
            }
        });

        // Fetches on the io scheduler and delivers on the main thread, so the modes list and the
        // current mode are only updated there.
        modesObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Mode>>()
                {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(List<Mode> loaded)
                    {
                        // The whole list is replaced, not merged. On the first init the first
                        // default mode whose id differs from the current one becomes current; if
                        // the current mode is already default, nothing changes.
                        modes = loaded;
                        Log.w(TAG, "onNext");
                        for (Mode mode : modes)
                        {
                            if (firstInit && mode.isDefault())
                            {
                                if (!mode.getId().equals(currentMode.getId()))
                                {
                                    setCurrentMode(mode);
                                    break;
                                }
                            }
                        }

                        RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new ModeUpdateRxEvent());
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Log.w(TAG, "onError");
                        // Fall back to the modes saved by the last successful fetch
                        Node modesNode = ConfigLoader.retrieveConfig("static_app_modes");
                        List<Node> modeNodes = modesNode.getChildrenWithName("Mode");
                        for (Node modeNode : modeNodes)
                        {
                            modes.add(new Mode(modeNode));
                        }
                        for (Mode mode : modes)
                        {
                            if (firstInit && mode.isDefault())
                            {
                                if (!mode.getId().equals(currentMode.getId()))
                                {
                                    setCurrentMode(mode);
                                    break;
                                }
                            }
                        }

                        RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new ModeUpdateRxEvent());
                    }
                });
    }

    public static Mode getCurrentMode()
    {
        return currentMode;
    }

    /**
     * Does nothing when either mode is null or the ids match, so selecting the current mode again
     * posts no events. The request parameter and analytics id are updated before the events are
     * posted, so listeners that refresh data already see the new id.
     */
    public static void setCurrentMode(Mode mode)
    {
        if (mode != null && currentMode != null)
        {
            if (!mode.getId().equals(currentMode.getId()))
            {
                Log.w(TAG, "Changing mode. Old:" + currentMode + ", New:" + mode);
                currentMode = mode;

                ConnectionFactory.DEFAULT_PARAMETERS.put("mode", currentMode.getId());
                AnalyticsManager.setTeamId(currentMode.getId());
                RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new ForceRefreshDataEvent());
                RxBus.getNamedInstance("MODE_UPDATE_BUS").post(new NetworkMenuReloadRequested());
            }
        }
    }

    /**
     * Creates the preferences on first use, so init must already have stored a context that is
     * still alive, and currentMode must be non-null.
     */
    public static void persistCurrentMode()
    {
        if (preferences == null)
        {
            preferences = context.get().getSharedPreferences(PREFS_APP_MODE, Context.MODE_PRIVATE);
        }
        preferences.edit().putString(KEY_MODE_ID, currentMode.getId()).apply();
    }

    /**
     * Falls back to defaultMode when no id is stored or no modes are loaded. getModeWithId also
     * returns defaultMode for a stored id that is not in the list.
     */
    private static Mode getLastStoredMode()
    {
        Mode storedMode;
        if (preferences == null)
        {
            preferences = context.get().getSharedPreferences(PREFS_APP_MODE, Context.MODE_PRIVATE);
        }
        String storedModeId = preferences.getString(KEY_MODE_ID, null);
        if (storedModeId != null && modes.isEmpty() == false)
        {
            storedMode = getModeWithId(storedModeId);
        } else
        {
            storedMode = defaultMode;
        }
        return storedMode;
    }

    /**
     * Linear search in which the first matching id wins. A null or empty id, or an id not in the
     * list such as "x", returns defaultMode.
     */
    public static Mode getModeWithId(String id)
    {
        Mode returnMode = defaultMode;
        if (!TextUtils.isEmpty(id))
        {
            for (Mode mode : modes)
            {
                if (mode.getId().equals(id))
                {
                    returnMode = mode;
                    break;
                }
            }
        }
        return returnMode;
    }

    /**
     * Returns the live list object. onNext replaces it, so a reference kept by a caller can become
     * stale.
     */
    public static List<Mode> getModes()
    {
        return modes;
    }
}
