/*
 * Forwards player and ad events to an Open Measurement (OMID) ad session, always processing them
 * on the main looper. The constructor validates the config and starts fetching the OMID JS service
 * script. Until that script arrives, every posted event is held in a pending list, and the events
 * are then replayed in order on the handler. dispatchEvent maps each event to an action.
 * Initialization activates the SDK and creates the partner. Ad start builds verification
 * resources, configuration, context, session, event objects, view registration and friendly
 * obstructions, then starts the session. Playback events report quartiles, pause, resume,
 * buffering, volume and interactions. Completion, skip or player error closes the session, and
 * finish closes it and then releases the handler and queue.
 */
package com.jalvilix.androidsdk.measurement;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.configs.OpenMeasurementConfig;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.player.JalvilixSurfaceView;
import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Callback;
import com.jalvilix.androidsdk.util.VastAdVerification;
import com.iab.omid.library.anvato.Omid;
import com.iab.omid.library.anvato.adsession.AdEvents;
import com.iab.omid.library.anvato.adsession.AdSession;
import com.iab.omid.library.anvato.adsession.AdSessionConfiguration;
import com.iab.omid.library.anvato.adsession.AdSessionContext;
import com.iab.omid.library.anvato.adsession.Owner;
import com.iab.omid.library.anvato.adsession.Partner;
import com.iab.omid.library.anvato.adsession.VerificationScriptResource;
import com.iab.omid.library.anvato.adsession.video.InteractionType;
import com.iab.omid.library.anvato.adsession.video.Position;
import com.iab.omid.library.anvato.adsession.video.VastProperties;
import com.iab.omid.library.anvato.adsession.video.VideoEvents;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OpenMeasurementManager2 {
    private static String TAG = "OpenMeasurementTracker";

    private Handler handler;
    private Context context;
    private OpenMeasurementConfig config;

    private OpenMeasurementManager host;
    private AdSession adSession;
    private AdEvents adEvents;
    private VideoEvents videoEvents;
    private AdSessionConfiguration adSessionConfiguration;
    private AdSessionContext adSessionContext;
    private List<VerificationScriptResource> verificationResources;
    /**
     * Bundle of the ad whose session started successfully; read for the "duration" and "type"
     * keys.
     */
    private Bundle adParams;

    /**
     * Holds the fetched OMID JS service script; while null, posted events are queued instead of
     * run. Guarded by this object's monitor together with pendingTasks.
     */
    private String customReferenceData = null;
    private ArrayList<Runnable> pendingTasks;
    private JalvilixPlayerUI playerUi = null;
    protected Partner partner;

    protected boolean activated = false;
    /**
     * Once set by reportError it is never cleared in this class, so every later event is dropped
     * and loadJsService does nothing.
     */
    protected boolean inErrorState = false;
    protected boolean loadingJsService = false;

    private static String cachedServiceUrl;
    private static String cachedServiceScript;

    /**
     * Default reported volume; previousVolume keeps the level to restore on unmute.
     */
    private float volume = 0.9f;
    private float previousVolume = 0.9f;
    /**
     * Track whether a buffer start or pause was reported, so a resume only emits bufferFinish or
     * resume when the matching start event was sent.
     */
    private boolean wasBuffering = false;
    private boolean wasPaused = false;

    /**
     * Player UI views registered as friendly obstructions at ad start; ids not found in the UI are
     * skipped.
     */
    private static int obstructionViewIds[] = {  R.id.jalvilixControlBar,
                                                     R.id.jalvilixCC,
                                                     R.id.adVpaidView,
                                                     R.id.dfpAdContainer,
                                                     R.id.iconOverlayLayout,
                                                     R.id.icon_view,
                                                     R.id.spinningWheel,
                                                     };


    public OpenMeasurementManager2(OpenMeasurementManager host, Context context, OpenMeasurementConfig config) {
        this.context = context;
        this.config = config;
        this.host = host;

        // A main-looper handler makes every dispatched event, and finish, run on the UI thread
        // whatever thread posted it.
        handler = new Handler(Looper.getMainLooper());
        pendingTasks = new ArrayList<>();

        // validateConfig runs first so an invalid config sets inErrorState, and loadJsService then
        // returns at its error check without fetching anything.
        validateConfig();
        loadJsService(config.omidJsServiceUrl);
    }

    /**
     * Only logs and sets the sticky error flag; an already running ad session is left open.
     */
    public void reportError(String error) {
        AnvtLog.e(TAG, error);
        inErrorState = true;
    }

    public void setPlayerUi(JalvilixPlayerUI _ui) {
        playerUi = _ui;
    }

    private float getDuration() {
        // Missing params or a missing "duration" key give 0. A stored double such as 30.0 becomes
        // 30f.
        return (adParams != null)? (float) adParams.getDouble("duration", 0) : 0;
    }

    public void finish() {
        // Posted rather than run directly, so events already on the handler are processed first.
        // The session is closed as skipped, not completed, before release.
        Runnable t = new Runnable() {
            @Override
            public void run() {
                closeAdSession(false);
                release();
            }
        };
        handler.post(t);
    }

    public void postEvent(final OpenMeasurementEvent event) {
        postEventWithContext(event, null, context);
    }

    public void postEventWithData(final OpenMeasurementEvent event, final Bundle arg) {
        postEventWithContext(event, arg, context);
    }

    public void postEventWithContext(final OpenMeasurementEvent event, final Bundle arg, final Context tvmContext) {
        // The error check happens on the caller's thread at post time. Events that are already
        // queued or posted still run.
        if (inErrorState) {
            AnvtLog.w(TAG, "OpenMeasurementManager is in error state. Ignoring event: " + event);
            return;
        }
        Runnable t = new Runnable() {
            @Override
            public void run() {
                dispatchEvent(event, arg, tvmContext);
            }
        };

        // Events are queued until the OMID JS service script has been loaded
        synchronized (this) {
            // The check and the add share the lock with setCustomReferenceData, so the queue
            // cannot be flushed between them and leave this task stranded.
            if (customReferenceData == null) {
                pendingTasks.add(t);
                return;
            }
        }
        // After the script is loaded, events go straight to the handler in posting order.
        handler.post(t);
    }

    private void dispatchEvent(OpenMeasurementEvent event, Bundle arg, Context context) {
        switch (event) {
            case OM_INITIALIZE: {
                activateOmid();
                break;
            }
            case OM_PLAYER_VIEW_UPDATED: {
                registerAdView();
                break;
            }
            case OM_PLAYER_ERROR: {
                closeAdSession(false);
                break;
            }
            case OM_AD_START: {
                // If startAdSession aborts, adSession is null and trackAdStart returns without
                // reporting anything.
                startAdSession(arg);
                trackAdStart();
                break;
            }
            case OM_AD_25_PERCENT: {
                trackFirstQuartile();
                break;
            }
            case OM_AD_50_PERCENT: {
                trackMidpoint();
                break;
            }
            case OM_AD_75_PERCENT: {
                trackThirdQuartile();
                break;
            }
            case OM_AD_COMPLETE: {
                closeAdSession(true);
                break;
            }
            case OM_AD_SKIP: {
                closeAdSession(false);
                break;
            }
            case OM_PLAYER_PAUSED: {
                wasPaused = true;
                trackPause();
                break;
            }
            case OM_PLAYER_RESUMED: {
                // Resume reports bufferFinish before resume. For example, BUFFER_START then
                // RESUMED emits bufferFinish once, and a later BUFFER_END emits nothing because
                // the flag is already cleared.
                if (wasBuffering) {
                    wasBuffering = false;
                    trackBufferEnd();
                }
                if (wasPaused) {
                    wasPaused = false;
                    trackResume();
                }
                break;
            }
            case OM_PLAYER_BUFFER_START: {
                wasBuffering = true;
                trackBufferStart();
                break;
            }
            case OM_PLAYER_BUFFER_END: {
                if (wasBuffering) {
                    wasBuffering = false;
                    trackBufferEnd();
                }
                break;
            }
            case OM_PLAYER_MUTE: {
                // Saves the current level so unmute can restore it. For example, at 0.5, mute
                // reports 0 and stores 0.5, and unmute reports 0.5 again.
                previousVolume = volume;
                volume = 0;
                trackVolumeChanged();
                break;
            }
            case OM_PLAYER_UNMUTE: {
                volume = previousVolume;
                trackVolumeChanged();
                break;
            }
            case OM_PLAYER_VOLUME_CHANGED: {
                if (arg != null) {
                    // Reads the float "volume" key, keeping the current value if it is absent. It
                    // also becomes previousVolume, so a later unmute returns to this level.
                    volume = arg.getFloat("volume", volume);
                    previousVolume = volume;
                }
                trackVolumeChanged();
                break;
            }
            case OM_AD_USER_INTERACTION: {
                trackUserInteraction(arg);
                break;
            }
            default: {
                break;
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    // Initialization steps
    //
    ///////////////////////////////////////////////////////////////////////////////

    private void activateOmid() {
        try {
            String omidApiVersion;
            // A configured API version takes precedence over the version reported by the bundled
            // SDK.
            if (config.omidApiVersion != null) {
                omidApiVersion = config.omidApiVersion;
            } else {
                omidApiVersion = Omid.getVersion();
            }

            activated = Omid.activateWithOmidApiVersion(omidApiVersion, context);
            if (!activated) {
                reportError("OMID SDK failed to activate.");
                return;
            }
            // Partner is created only after a successful activation; a failed activation leaves
            // partner null.
            partner = Partner.createPartner(config.partnerName, config.partnerAppVersion);
            AnvtLog.d(TAG, "OMSDK successfully activated. OMID API Version: " + omidApiVersion);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            reportError("Error when creating Partner. Verify configuration partnerName and partnerAppVersion");
        }
    }

    private void validateConfig() {
        // Any missing required field, or a null config, puts the manager into error state.
        if (config == null
                || config.partnerAppVersion == null
                || config.partnerName == null
                || config.namespace == null
                || config.omidJsServiceUrl == null) {
            reportError("Invalid OpenMeasurementConfig. Verify that all the required parameters are set.");
        }
    }

    private void loadJsService(final String serviceUrl) {
        // Returns when the script is already present or an error has been reported, so repeated
        // calls do not refetch.
        if (customReferenceData != null || inErrorState) {
            return;
        }
        // A script held in the static fields for the same URL, compared case-insensitively, is
        // reused without a network request.
        if (cachedServiceUrl != null && serviceUrl.equalsIgnoreCase(OpenMeasurementManager2.cachedServiceUrl)) {
            if (cachedServiceScript != null && cachedServiceScript != null) {
                setCustomReferenceData(cachedServiceScript);
                return;
            }
        }

        // loadingJsService lets only one fetch run at a time. A null URL or a fetch already in
        // progress falls to the error branch below.
        if (serviceUrl != null && customReferenceData == null && !loadingJsService) {
            final String service = new String(serviceUrl);
            loadingJsService = true;
            // Asynchronous fetch with a 10000 ms timeout. A null result reports an error naming
            // the URL, and a result is stored through setCustomReferenceData, which flushes the
            // queue.
            JalvilixAsyncUtil.asyncWget(service, 10000, new Callback() {
                @Override
                public Object call(Object arg) {
                    loadingJsService = false;
                    if (arg == null) {
                        reportError("Could not load the OMIDJSService. Please verify: " + service);
                        return null;
                    }

                    setCustomReferenceData((String) arg);
                    return null;
                }
            });
        } else {
            reportError("Failed to load the omidJSService.");
        }
    }
    /**
     * Stores the script and posts every queued task in arrival order, then empties the queue. It
     * is synchronized, matching the check in postEventWithContext.
     */
    private synchronized void setCustomReferenceData(String data) {
        customReferenceData = data;
        if (pendingTasks != null && pendingTasks.size() > 0) {
            for (Runnable task : pendingTasks) {
                handler.post(task);
            }
            pendingTasks.clear();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // AdSession life-cycle
    //
    ///////////////////////////////////////////////////////////////////////////////

    private void startAdSession(Bundle params) {
        AnvtLog.i(TAG, "startAdSession");
        // A session that is still open is closed as skipped before a new one is built.
        if (adSession != null) {
            abortAdSession();
        }

        // Each step runs only while error is still null, because the || short-circuits. For
        // example, if createAdSession returns false, error becomes "Failed to prepare AdSession",
        // and createAdEvents, registerAdView and addFriendlyObstructions are not called. The first
        // failure's message is the one logged.
        String error = prepareVerificationResources(params)? null : "Failed to prepare verification resources";
        error = error != null || createSessionConfiguration(Owner.NATIVE)? error : "Failed to prepare AdSessionConfiguration";;
        error = error != null || createSessionContext("")? error : "Failed to prepare AdEvents and VideoEvents resources";
        error = error != null || createAdSession()? error : "Failed to prepare AdSession";
        error = error != null || createAdEvents()? error : "Failed to prepare AdEvents and VideoEvents resources";
        error = error != null || registerAdView()? error : "Failed to prepare viewability";
        error = error != null || addFriendlyObstructions()? error : "Failed to prepare ad view friendly obstructions. Verify that your friendly views are a family of the View class";
        // abortAdSession discards whatever partial session and event objects the steps created.
        if (error != null) {
            AnvtLog.w(TAG, error + ". Ad session not started");
            abortAdSession();
            return;
        }

        // adParams is assigned only on success, just before start, so duration and position read
        // by trackAdStart come from this ad.
        adParams = params;
        adSession.start();
    }

    private void abortAdSession() {
        closeAdSession(false);
    }

    private void closeAdSession(boolean complete) {
        AnvtLog.i(TAG, "closeAdSession. Ad completed: " + complete);
        // If the session exists but the event objects were not created, the exception from the
        // event call is caught, so finish still runs.
        if (adSession != null) {
            try {
                if (complete) {
                    videoEvents.complete();
                } else {
                    videoEvents.skipped();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            adSession.finish();
            adSession = null;
        }

        // The session, verification list, configuration and event objects are cleared even when no
        // session was open, so the method can be called repeatedly.
        if (verificationResources != null) {
            verificationResources.clear();
            verificationResources = null;
        }
        if (adSessionConfiguration != null) {
            adSessionConfiguration = null;
        }
        if (adEvents != null) {
            adEvents = null;
        }
        if (videoEvents != null) {
            videoEvents = null;
        }
    }

    private void release() {
        // Drops every callback still queued on the handler. Because finish runs this from a posted
        // runnable, events posted after finish are discarded.
        handler.removeCallbacksAndMessages(null);
        handler = null;

        // Clearing under the lock keeps queued tasks from being flushed after release.
        synchronized (this) {
            customReferenceData = null;
            if (pendingTasks != null) {
                pendingTasks.clear();
                pendingTasks = null;
            }
        }
        if (verificationResources != null) {
            verificationResources.clear();
            verificationResources = null;
        }
        host = null;
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    // OMID Ad Session setup
    //
    ///////////////////////////////////////////////////////////////////////////////

    private boolean prepareVerificationResources(Bundle params) {
        // A fresh list per ad, which closeAdSession later clears.
        verificationResources = new ArrayList<>();

        // Missing metadata defaults to "[]", which gives an empty list and still counts as
        // success.
        String verificationsJson = params.getString("verifications", "[]");
        JSONArray verifications = null;
        try {
            verifications = new JSONArray(verificationsJson);
        } catch (JSONException e) {
            AnvtLog.w(TAG, "Could not parse verification resources. Verify Verification metadata: " + verificationsJson);
            e.printStackTrace();
            return false;
        }

        for (int i=0; i<verifications.length(); i++) {
            VerificationScriptResource res = null;

            try {
                VastAdVerification verificationItem = new VastAdVerification(verifications.getJSONObject(i));
                URL url = verificationItem.getURLForJSResource("omid");
                String vendor = verificationItem.getVendor();
                String parameters = verificationItem.getParams();

                // Null or empty parameters select the variant without parameters.
                if (parameters == null || parameters.length() <= 0) {
                    res = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(vendor, url);
                } else {
                    res = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, url, parameters);
                }
            } catch (Exception e) {
                AnvtLog.w(TAG, "Could not create VerificationScriptResources. Verify Verification metadata: " + verificationsJson);
            }

            if (res == null) {
                continue;
            }

            verificationResources.add(res);
        }
        return true;
    }

    private boolean createSessionConfiguration(Owner owner) {
        try {
            // The same owner is passed for both owner arguments, and startAdSession supplies
            // Owner.NATIVE.
            adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(owner, owner, false);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean createSessionContext(String customRef) {
        try {
            // The fetched script held in customReferenceData is passed to the native context
            // together with the partner and the verification list. The method's argument, an empty
            // string from startAdSession, goes in the last position.
            adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, customReferenceData, verificationResources, customRef);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean createAdSession() {
        try {
            adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean createAdEvents() {
        try {
            // Both event objects are created from the same session, and either failure makes
            // startAdSession abort.
            adEvents = AdEvents.createAdEvents(adSession);
            videoEvents = VideoEvents.createVideoEvents(adSession);
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean addFriendlyObstructions() {
        try {
            for (int id : obstructionViewIds) {
                // playerUi is used without a null check here. registerAdView runs earlier in
                // startAdSession and returns false when it is null, so this step is never reached
                // in that case.
                View v = playerUi.findViewById(id);
                if (v != null) {
                    adSession.addFriendlyObstruction(v);
                }
            }

            JalvilixConfig config = JalvilixConfig.getInstance();
            ArrayList<View> friendlyViews = config.ui.friendlyObstructionViews;
            if (friendlyViews != null && !friendlyViews.isEmpty()) {
                AnvtLog.d(TAG, "Found Friendly Views. Registering them with OpenMeasurement...");

                // Iterates a shallow copy of the configured list rather than the list itself.
                ArrayList<View> views = (ArrayList<View>) friendlyViews.clone();
                for (View view : views) {
                    adSession.addFriendlyObstruction(view);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }


    ///////////////////////////////////////////////////////////////////////////////
    //
    // Tracking
    //
    ///////////////////////////////////////////////////////////////////////////////
    private Position getAdPosition() {
        // Any "type" other than "midroll" or "postroll", compared case-insensitively, including a
        // missing key or missing params, reports PREROLL. For example, "MidRoll" gives MIDROLL.
        Position position = Position.PREROLL;
        if (adParams != null) {
            String adPositionType = adParams.getString("type");
            if (adPositionType != null) {
                if (adPositionType.equalsIgnoreCase("midroll")) {
                    position = Position.MIDROLL;
                } else if (adPositionType.equalsIgnoreCase("postroll")) {
                    position = Position.POSTROLL;
                }
            }
        }
        return position;
    }

    private float getVolume() {
        return volume;
    }

    /**
     * Also called for OM_PLAYER_VIEW_UPDATED so a replaced surface is registered with the running
     * session.
     */
    private boolean registerAdView() {
        // Returning false here makes startAdSession abort. A UI without a surface view still
        // returns true without registering anything.
        if (adSession == null || playerUi == null) {
            return false;
        }
        try {
            JalvilixSurfaceView surfaceView = playerUi.player.getSurfaceView();
            if (surfaceView != null) {
                adSession.registerAdView(surfaceView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reports loaded with non-skippable VAST properties, then the impression, then start with the
     * ad's duration and current volume. The loaded and start calls catch their state errors
     * separately, so a failure in one does not skip the others.
     */
    private void trackAdStart() {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackAdStart");

        try {
            VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableVideo(true, getAdPosition());
            videoEvents.loaded(vastProperties);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        adEvents.impressionOccurred();
        try {
            videoEvents.start(getDuration(), getVolume());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other tracking methods below, this does nothing without a running session, and SDK
     * state errors are logged and swallowed.
     */
    private void trackFirstQuartile() {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackAdFirstQuartile");
        try {
            videoEvents.firstQuartile();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from OM_AD_50_PERCENT.
     */
    private void trackMidpoint() {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackAdMidPoint");
        try {
            videoEvents.midpoint();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from OM_AD_75_PERCENT.
     */
    private void trackThirdQuartile() {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackAdThirdQuartile");
        try {
            videoEvents.thirdQuartile();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the volume field as already updated by the mute, unmute or change event.
     */
    private void trackVolumeChanged() {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackVolumeChanged");
        try {
            videoEvents.volumeChange(volume);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * dispatchEvent sets wasPaused before this call, so a later resume is reported.
     */
    private void trackPause() {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackUserPause");
        try {
            videoEvents.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only when wasPaused was set, so a resume without a prior pause is not reported.
     */
    private void trackResume() {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackUserResume");
        try {
            videoEvents.resume();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every BUFFER_START, whether or not a buffer is already in progress.
     */
    private void trackBufferStart() {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackVideoBufferStart");
        try {
            videoEvents.bufferStart();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded by wasBuffering in dispatchEvent, so bufferFinish is reported at most once per
     * bufferStart.
     */
    private void trackBufferEnd() {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackVideoBufferEnd");
        try {
            videoEvents.bufferFinish();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void trackUserInteraction(Bundle data) {
        if (adSession == null) {
            return;
        }
        AnvtLog.i(TAG, "trackAdUserInteraction");
        try {
            // Matching is exact and case-sensitive. "acceptinvitation" maps to INVITATION_ACCEPTED
            // and "clickthrough" to CLICK, and any other or missing reason reports nothing.
            String reason = data.getString("reason");
            if (reason != null) {
                if (reason.equals("acceptinvitation")) {
                    videoEvents.adUserInteraction(InteractionType.INVITATION_ACCEPTED);
                } else if (reason.equals("clickthrough")) {
                    videoEvents.adUserInteraction(InteractionType.CLICK);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
