/*
 * Drives the CUEEngine listening state from an Android lifecycle. The constructor registers the
 * controller as a lifecycle observer; ON_CREATE wires the data and tone view models, ON_START
 * starts listening and requests a load, ON_STOP stops listening, and ON_DESTROY releases the
 * engine. The synchronized startListening, stopListening and setupEngine keep two flags, requested
 * and started, which isListening reads. The engine is set up lazily with a key chosen by the mode:
 * the stored key in default mode, or in demo mode a demo key from the loaded data or a string
 * resource. The static fetchCueTheme loads data from the network outside any lifecycle and shares
 * the static refresh flag with the instance observers.
 */
package com.selrodor.live;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.selrodor.engine.CUEEngine;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.repository.CueStore;
import com.selrodor.live.repository.data.CueDataRepository;
import com.selrodor.live.repository.data.CueJsonParser;
import com.selrodor.live.repository.data.CueLocalDataSource;
import com.selrodor.live.repository.data.CueNetworkDataSource;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.audio.CueResourceUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Deals with CUE listening logic for an Activity or Fragment
 */
public class CUEController implements LifecycleObserver {

    /**
     * getApiKey only tests for MODE_DEFAULT, so any other value selects the demo key.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_DEMO = 1;

    private static final String TAG = "CUEController";
    private static final boolean DEBUG = false;

    @IntDef({MODE_DEFAULT, MODE_DEMO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /**
     * Static, so it is shared by every controller in the process. fetchCueTheme sets it, and while
     * it is false the first data change seen by any controller forces one reload with
     * loadData(true) and sets it.
     */
    private static boolean isCueDataRefreshed;

    /**
     * The permission controller receives these when setup finds audio permission missing, but
     * checkPermissions only tests RECORD_AUDIO.
     */
    private static final String[] CAPTURE_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Make the utility busy downloading given Cue Tag in background
     *
     * @param context The context to use
     */
    public static void fetchCueTheme(final Context context) {
        // The shorter overloads pass null for the api key and the callback, and that null reaches
        // initialization and the network load unchanged.
        fetchCueTheme(context, null);
    }

    /**
     * Make the utility busy downloading given Cue Tag in background
     *
     * @param context The context to use
     * @param apiKey  The CUE api key
     */
    public static void fetchCueTheme(final Context context, final String apiKey) {
        fetchCueTheme(context, apiKey, null);
    }

    /**
     * Make the utility busy downloading given Cue Tag in background
     *
     * @param context  The context to use
     * @param apiKey   The CUE api key
     * @param callback The result callback
     */
    public static void fetchCueTheme(final Context context, final String apiKey, final TagCallback callback) {
        // Initializes with the given key, then builds a repository from local, network and parser
        // sources and requests a network load for that same key.
        AppInitializer.initialize2(context, apiKey);
        final LiveData<CUEData> liveData = new CueDataRepository(
                context,
                new CueLocalDataSource(context),
                new CueNetworkDataSource(context),
                new CueJsonParser(context)
        ).loadFromNetwork(apiKey);
        // Set before any result arrives, so instance observers created later skip their own forced
        // reload.
        isCueDataRefreshed = true;
        // Nothing here has a lifecycle owner, so observeForever is used. Null emissions return
        // early and leave the observer attached until real data arrives.
        liveData.observeForever(new Observer<CUEData>() {
            @Override
            public void onChanged(CUEData data) {
                if (data == null) {
                    return;
                }
                // The observer is removed before the prefetch and the callback, so both run at
                // most once per fetch.
                liveData.removeObserver(this);
                if (!TextUtils.isEmpty(data.getClientImageUrl())) {
                    CueResourceUtils.prefetch(context, data.getClientImageUrl());
                }
                if (callback != null) {
                    // The callback receives the key that was passed in, which may be null.
                    callback.onTagReady(apiKey);
                }
            }
        });
    }

    public static interface TagCallback {
        /**
         * On Tag Ready
         */
        public void onTagReady(String apiKey);
    }

    private final Context mContext;
    private final ViewModelStoreOwner mViewModelStoreOwner;
    private final LifecycleOwner mLifecycleOwner;
    private final CUEPermissionController mPermissionController;

    /**
     * Requested is set once the permission check passes, even if setup then fails; started is set
     * only after the engine starts. A failed start therefore still counts as listening, and
     * mCueDataObserver and setMode retry it.
     */
    private boolean isListeningRequested = false;
    private boolean isListeningStarted = false;

    private int mMode = MODE_DEFAULT;

    private CUEDataViewModel mViewModel;

    public CUEController(FragmentActivity owner, CUEPermissionController permissionController) {
        this(owner, permissionController, null);
    }

    public CUEController(FragmentActivity owner, CUEPermissionController permissionController, String apiKey) {
        this(owner.getApplicationContext(), owner, owner, permissionController, apiKey);
    }

    public CUEController(Context context, ViewModelStoreOwner viewModelStoreOwner,
                         LifecycleOwner lifecycleOwner, CUEPermissionController permissionController,
                         final String apiKey) {
        // Initialization gets the caller's context, while the field stores the application
        // context.
        final Context applicationContext = context.getApplicationContext();
        AppInitializer.initialize2(context, apiKey);
        mContext = applicationContext;
        mViewModelStoreOwner = viewModelStoreOwner;
        mLifecycleOwner = lifecycleOwner;
        mPermissionController = permissionController;
        // Registration is the only wiring, so everything else runs from lifecycle callbacks. An
        // androidx lifecycle brings a new observer up to the owner's current state, so ON_CREATE
        // and possibly ON_START arrive even if the owner has already passed them.
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    private boolean checkPermissions() {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Example: in MODE_DEFAULT the key comes from CueStore. In demo mode with loaded data whose
     * demo key is empty, the cue_demo_api_key string resource is used.
     */
    private String getApiKey(final Context context) {
        if (mMode == MODE_DEFAULT) {
            return CueStore.INSTANCE.getApiKey();
        }

        String demoApiKey = null;
        // mViewModel is assigned in onCreated, so demo mode depends on ON_CREATE having been
        // dispatched first.
        final CUEData data = mViewModel.getCueData().getValue();
        if (data != null) {
            demoApiKey = data.getDemoApiKey();
        }
        if (!TextUtils.isEmpty(demoApiKey)) {
            return demoApiKey;
        } else {
            return mContext.getString(R.string.cue_demo_api_key);
        }
    }

    /**
     * Returns false in two cases. Without permission it returns false and, when the
     * microphone-screen resource flag is on, routes to the permission UI. It also returns false
     * when the engine is still not ready after being set up with the current mode's key.
     */
    private synchronized boolean setupEngine(Context context) {
        if (!checkPermissions()) {
            Log.e(TAG, "CUE Engine Setup Failure: RECORD_AUDIO Permission Not Granted");
            if (mContext.getResources().getBoolean(R.bool.cue_show_microphone_screen)) {
                mPermissionController.requestPermissions(CAPTURE_PERMISSIONS);
            }
            return false;
        }
        final CUEEngine engine = CUEEngine.getInstance();
        // The engine is stopped before it is set up again, which is how setMode re-keys an engine
        // that is already running.
        engine.stopListening();
        engine.setupWithAPIKey(context, getApiKey(context));
        if (!engine.isReady()) {
            Log.e(TAG, "CUE Engine Setup Failure");
            return false;
        }

        return true;
    }

    /**
     * True from the moment a start passes the permission check, even if setup failed, until
     * stopListening clears both flags.
     */
    public boolean isListening() {
        return isListeningRequested || isListeningStarted;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreated() {
        // The view models come from the store owner. A CUEFragment passes its activity here and
        // also reads the activity-scoped CUEDataViewModel, so both see the same instance.
        mViewModel = new ViewModelProvider(mViewModelStoreOwner).get(CUEDataViewModel.class);
        LiveDataUtils.reObserve(mViewModel.getCueData(), mLifecycleOwner, mCueDataObserver);
        // The factory wraps the data view model, so the tone view model is tied to the same data.
        final CUEToneViewModel toneViewModel = new ViewModelProvider(
                mViewModelStoreOwner, new CUEViewModelFactory(mViewModel)
        ).get(CUEToneViewModel.class);
        LiveDataUtils.reObserve(toneViewModel.getTrigger(), mLifecycleOwner, mTriggerObserver);
        // Trigger an initial load of the tag contents data
        mViewModel.loadData(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Releases the engine from CUEEngine.getInstance(), the same accessor that setup, start
        // and stop use.
        CUEEngine.getInstance().release();
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // If this start fails after the permission check, the request flag stays set and the data
        // observer retries once data changes.
        startListening();
        // Each start requests a load with true, while ON_CREATE requests one with false.
        mViewModel.loadData(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        stopListening();
    }

    /**
     * Switch CUE Capture API Key on demand
     * <p>
     *
     * @param mode Activate demo mode if set to {@link #MODE_DEMO}, default mode otherwise.
     */
    public void setMode(@Mode int mode) {
        // Setting the current mode again returns here and does not reset the engine.
        if (mMode == mode) {
            return;
        }
        mMode = mode;
        // Captured before stopListening clears the flags. Example: listening in default mode,
        // setMode(MODE_DEMO) stops the engine, sets it up with the demo key and starts it again.
        final boolean shouldReset = isListening();
        stopListening();
        // The result is ignored. If setup fails, startListening below checks readiness and tries
        // setup again.
        setupEngine(mContext);
        if (shouldReset) {
            startListening();
        }
    }

    /**
     * Start listening for audio requests.
     *
     * @return True if listening was started.
     */
    public synchronized boolean startListening() {
        // Missing permission returns false without setting the request flag and without asking for
        // permission, since only setupEngine asks.
        if (!checkPermissions()) {
            return false;
        }
        // Set before setup so that a failed setup still leaves a pending request for
        // mCueDataObserver.
        isListeningRequested = true;

        // we need to set up the engine if it is not ready
        if (!CUEEngine.getInstance().isReady()
                && !setupEngine(mContext)) {
            return false;
        }
        CUEEngine.getInstance().startListening();
        isListeningStarted = true;

        return true;
    }

    /**
     * Stop listening for audio requests.
     */
    public synchronized void stopListening() {
        // Both flags are cleared, so isListening() reports false after a stop.
        isListeningRequested = false;
        // If the engine never started there is nothing to stop; the request flag has already been
        // cleared above.
        if (!isListeningStarted) {
            return;
        }

        CUEEngine.getInstance().stopListening();
        isListeningStarted = false;
    }

    /**
     * Runs on each data change while the owner is active. It forces at most one reload per process
     * through the static flag, then calls startListening again while a request is pending, so a
     * start that failed earlier is retried with the new data.
     */
    private final Observer<CUEData> mCueDataObserver = data -> {
        if (!isCueDataRefreshed) {
            isCueDataRefreshed = true;
            mViewModel.loadData(true);
        }
        if (isListening()) {
            startListening();
        }
    };
    private final Observer<CUETone> mTriggerObserver = LiveDataUtils.createDumbObserver();

}
