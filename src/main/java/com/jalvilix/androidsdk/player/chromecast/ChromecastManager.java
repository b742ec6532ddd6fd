/*
 * Follows the cast session's connected state and carries messages to and from the receiver on one
 * custom namespace. Session listener callbacks and onResume feed setConnected, which acts only on
 * a change. On connect it registers the message callback and publishes CHROMECAST_CONNECTED, and
 * on disconnect it publishes CHROMECAST_DISCONNECTED. Outgoing text is queued through a
 * main-looper Handler that sends it on the session, and incoming receiver messages become video
 * events. User data for the receiver arrives as a player event and is kept as parsed JSON.
 */
package com.jalvilix.androidsdk.player.chromecast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.EventHandler;
import com.jalvilix.androidsdk.analytics.AnalyticsConstants.PlayerEvent;
import com.jalvilix.androidsdk.player.PlayerLifecycle;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the cast session connection state, forwards custom messages to the receiver on the Jalvilix
 * namespace, and turns receiver replies into video events.
 */
public class ChromecastManager extends PlayerLifecycle implements EventHandler {
    private final static String TAG = "JalvilixChromecastManager";
    /**
     * Messages are sent and received only on this namespace.
     */
    private final static String CAST_NAMESPACE = "urn:x-cast:com.jalvilix.chromecast";
    private final SessionManagerListener<CastSession> sessionListener = new CastSessionListener();
    /**
     * Last state reported by setConnected; it suppresses repeated connect or disconnect events.
     */
    private boolean connected = false;
    private final SessionManager sessionManager;

    private CastSession castSession;
    private Handler messageHandler;
    private JSONObject customData;

    /**
     * Message codes for messageHandler, carried as the constant's ordinal in Message.what.
     */
    static private enum MessageType {
        SendCustomMessage;

        public boolean matches(int n) {
            return ordinal() == n;
        }
    }

    /**
     * Creates the handler first, then picks up any session already active in the shared
     * CastContext; the listener is not registered until onResume.
     */
    public ChromecastManager(Context context) {
        initMessageHandler();

        sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        castSession = sessionManager.getCurrentCastSession();
    }

    public JSONObject getCustomData() {
        return customData;
    }

    /**
     * Registers the listener and derives the connected state from the session held now, so a
     * session that connected or dropped while paused is reported.
     */
    @Override
    protected void onResume() {
        registerSessionListener();
        if(castSession != null && castSession.isConnected()) {
            setConnected(true);
        }
        else {
            setConnected(false);
        }
        super.onResume();
    }

    /**
     * Only removes the session listener; both registration and removal are posted to the main
     * looper, so they happen after the call returns.
     */
    @Override
    protected void close() {
        unregisterSessionListener();
    }

    /**
     * Stops listening for session changes until the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterSessionListener();
    }

    @Override
    protected void reset() {
    }

    /**
     * Keeps the latest chromecastUserData as JSON for getCustomData. A missing key leaves the old
     * value, and malformed JSON is printed and also leaves it. Returns false on every path.
     */
    @Override
    public boolean handleEvent(PlayerEvent eventType, Bundle args) {
        if (eventType == PlayerEvent.EVENT_CHROMECAST_USER_DATA) {
            String jsonString = args.getString("chromecastUserData");
            if (jsonString != null) {
                try {
                    customData = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /*
     * Sends a custom message to the receiver over the current cast session.
     */
    public boolean sendCustomMessage2(String message) {
        if (isClosed()) {
            AnvtLog.e(TAG, ChromecastManager.class + " is called after being closed.");
            return false;
        }

        if(castSession == null) {
            AnvtLog.e(TAG, "sendCustomMessage() has failed. CastSession is not available");
            return false;
        }

        Bundle sendMessageData = new Bundle();
        sendMessageData.putString("customMessage", message);
        messageHandler.obtainMessage(MessageType.SendCustomMessage.ordinal(), sendMessageData).sendToTarget();
        return true;
    }

    private void onSessionConnected(CastSession chromecastSession) {
        castSession = chromecastSession;
        setConnected(true);
    }

    private void onDisconnected() {
        setConnected(false);
    }

    /**
     * The callback is registered on castSession, so onSessionConnected must store the session
     * before calling this. An IOException is printed, and the connected event is still published.
     */
    private void setConnected(boolean connect) {
        if (connected == connect) return;

        if (connect) {
            try {
                castSession.setMessageReceivedCallbacks(CAST_NAMESPACE, new CastMessageCallback());
            } catch (IOException e) {
                e.printStackTrace();
            }
            JalvilixSDK.publishVideoEvent(VideoEvent.CHROMECAST_CONNECTED, null);
        } else {
            JalvilixSDK.publishVideoEvent(VideoEvent.CHROMECAST_DISCONNECTED, null);
        }
        connected = connect;
    }


    /////////////////////////
    ////// Private methods
    /////////////////////////

    private void registerSessionListener() {
        // The listener change runs later on the main thread, whichever thread calls this.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionManager != null)
                    sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
            }
        });
    }

    private void unregisterSessionListener() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionManager != null)
                    sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
            }
        });
    }

    /**
     * Runs on the main looper; for SendCustomMessage it sends the bundled text on whichever
     * session is current when the message is handled.
     */
    private void initMessageHandler() {
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int msgCode = msg.what;
                Bundle data = (msg.obj != null) ? (Bundle) msg.obj : null;

                if (MessageType.SendCustomMessage.matches(msgCode)) {
                    castSession.sendMessage(CAST_NAMESPACE, data.getString("customMessage"));
                }
            }
        };
    }

    /**
     * Started and resumed sessions count as connected, while start failure, resume failure and
     * session end count as disconnected. The other callbacks, including suspension, leave the
     * state unchanged.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            onSessionConnected(session);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            onDisconnected();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            onSessionConnected(session);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            onDisconnected();
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            onDisconnected();
        }
    }

    /**
     * Parses each receiver message by its name field. A VERIFICATION_STATUS whose first arg is
     * true publishes CHROMECAST_DEVICE_SESSION_ESTABLISHED with the second arg as token and stops
     * there. Every other message ends with its raw text published as
     * CHROMECAST_CUSTOM_DATA_RECEIVED. That includes a failed verification, which first publishes
     * CHROMECAST_DISCONNECTED, as well as non-JSON text and the no-op names.
     */
    private class CastMessageCallback implements Cast.MessageReceivedCallback {
        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            try {
                JSONObject rawMessage = new JSONObject(message);
                // optString returns an empty string, not null, when name is absent, so such
                // messages fall through to the generic event.
                final String messageName = rawMessage.optString("name");
                if (messageName != null && messageName.equalsIgnoreCase("VERIFICATION_STATUS")) {
                    final JSONArray messageArguments = rawMessage.getJSONArray("args");
                    if ((Boolean) messageArguments.get(0)) {
                        Bundle data = new Bundle();
                        data.putString("token", (String) messageArguments.get(1));
                        JalvilixSDK.publishVideoEvent(VideoEvent.CHROMECAST_DEVICE_SESSION_ESTABLISHED, data);
                        return;
                    }
                    JalvilixSDK.publishVideoEvent(VideoEvent.CHROMECAST_DISCONNECTED, null);
                } else if (messageName != null && (messageName.equalsIgnoreCase("PLAYING_START") || messageName.equalsIgnoreCase("AD_BREAKS"))) {
                    // NO OPERATION
                } else if (messageName != null && messageName.equalsIgnoreCase("METADATA_LOADED")) {
                    // NO OPERATION
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Bundle data = new Bundle();
            data.putString("castdata", message);
            JalvilixSDK.publishVideoEvent(VideoEvent.CHROMECAST_CUSTOM_DATA_RECEIVED, data);
        }
    }
}
