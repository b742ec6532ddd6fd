package com.selrodor.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.selrodor.engine.audio.AudioDataReceivedListener;
import com.selrodor.engine.audio.MicAudioRecorderFactory;
import com.selrodor.engine.audio.Recorder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that owns the active recorder, forwards its audio to the native engine
 * and routes native trigger callbacks to the registered receiver.
 */
public class CUEEngine implements LifecycleObserver {

    private static final String LOG_TAG = CUEEngine.class.getSimpleName();

    @IntDef({SUCCESS, ERROR_PERMISSION_NOT_GRANTED, ERROR_ENGINE_INIT_FAILED, ERROR_RECORDER_INIT_FAILED, ERROR_UNKNOWN_RECORDER_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SetupResult{}

    public static final int SUCCESS = 0;
    public static final int ERROR_PERMISSION_NOT_GRANTED = -2;
    public static final int ERROR_ENGINE_INIT_FAILED = -1;
    public static final int ERROR_RECORDER_INIT_FAILED = -3;
    public static final int ERROR_UNKNOWN_RECORDER_TYPE = -4;

    static {
        // Loaded once when the class is first used, so every native method below resolves against
        // this library before any instance exists.
        System.loadLibrary("CUEEngine");
    }

    private static CUEEngine sInstance = null;

    /**
     * Guards the recorder reference and listening state; setup, start, stop and release all swap
     * or use the recorder under this lock.
     */
    private final Object setupLock = new Object();
    private Recorder recorder = null;
    private final String defaultRecorder;

    private final OnAudioDataReceivedListener audioDataReceivedListener;
    private final CUETransmittingController transmitingController;
    /**
     * Keyed by Recorder.Factory.getType(); registering a factory with an existing type replaces
     * the earlier one.
     */
    private final Map<String, Recorder.Factory> recorderFactory;

    private UserData userData;
    private boolean isListening;

    private CUEReceiverCallbackInterface receiverCallback;



    /**
     * Bridges recorder output into the native engine; the int timestamp is widened to double for
     * feedJNI.
     */
    private class OnAudioDataReceivedListener implements AudioDataReceivedListener {
        @Override
        public void onAudioDataReceived(final float[] buffer, final int validSize, int timeStamp) {
            feedJNI(buffer, validSize, timeStamp);
        }
    }

    /**
     * Default constructor
     */
    private CUEEngine() {
        this.recorder = null;
        this.receiverCallback = null;
        this.recorderFactory = new ConcurrentHashMap<>();

        Recorder.Factory defaultFactory = new MicAudioRecorderFactory();
        defaultRecorder = defaultFactory.getType();
        // The microphone factory is always registered, so the default recorder type resolves
        // unless it is overwritten by registerFactory.
        this.recorderFactory.put(defaultFactory.getType(), defaultFactory);

        this.audioDataReceivedListener = new OnAudioDataReceivedListener();
        // The controller pulls generated sound buffers back from native code while transmitting;
        // it runs independently of the recorder and of setup.
        this.transmitingController = new CUETransmittingController() {
            short[] readSoundBuffer(int type, int signalIndex) {
                return CUEEngine.this.getSoundBuf(type, signalIndex);
            }
        };

        userData = null;
        isListening = false;

        Log.i(LOG_TAG, "Build.BRAND:            " + Build.BRAND            );
        Log.i(LOG_TAG, "Build.MANUFACTURER:     " + Build.MANUFACTURER     );
        Log.i(LOG_TAG, "Build.MODEL:            " + Build.MODEL            );
        Log.i(LOG_TAG, "Build.DEVICE:           " + Build.DEVICE           );
        Log.i(LOG_TAG, "Build.PRODUCT:          " + Build.PRODUCT          );
        Log.i(LOG_TAG, "Build.CPU_ABI:          " + Build.CPU_ABI          );
        Log.i(LOG_TAG, "Build.CPU_ABI2:         " + Build.CPU_ABI2         );
        Log.i(LOG_TAG, "Build.VERSION.SDK_INT:  " + Build.VERSION.SDK_INT  );
        Log.i(LOG_TAG, "Build.VERSION.RELEASE:  " + Build.VERSION.RELEASE  );
        Log.i(LOG_TAG, "Build.TYPE:             " + Build.TYPE             );
    }

    /**
     * Lazy creation is unsynchronized, so two threads calling this at once for the first time
     * could each build an instance.
     */
    public static CUEEngine getInstance() {
        if (sInstance == null) {
            sInstance = new CUEEngine();
        }
        return sInstance;
    }

    public void registerFactory(Recorder.Factory factory) {
        this.recorderFactory.put(factory.getType(), factory);
    }

    /**
     * Setup receiver callback, that is called when ever new trigger is detected by SDK.
     *
     * @param callback Reference to callback function. It The function should have one String argument and not return anything.
     */
    public void setReceiverCallback(CUEReceiverCallbackInterface callback) {
        receiverCallback = callback;
    }

    /**
     * The Engine instance initialized and ready to work
     *
     * @return true if the Engine instance initialized and ready to work, otherwise false.
     */
    public boolean isReady() {
        synchronized (setupLock) {
            return (recorder != null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        Log.d(LOG_TAG, "onForeground");
        // Re-entering the foreground refreshes the native payload cache; this only fires while
        // registered as an observer by startListening.
        refresh();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        Log.d(LOG_TAG, "onBackground");
    }

    /**
     * Initialize CUE engine.
     * Should be called before any other calls via CUEEngine
     *
     * @param context Your application context
     * @param key  Your API key
     */
    public @SetupResult int setupWithAPIKey(final Context context, final String key) {
        // An empty config string means no advanced configuration.
        return setupWithAPIKeyAndConfig(context, key, "", defaultRecorder);
    }

    /**
     * Initialize CUE engine.
     * Should be called before any other calls via CUEEngine
     *
     * @param context Your application context
     * @param key  Your API key
     * @param recorderType The type of recorder to use.
     */
    public @SetupResult int setupWithAPIKey(final Context context, final String key, String recorderType) {
        return setupWithAPIKeyAndConfig(context, key, "", recorderType);
    }


    /**
     * Initialize CUE engine.
     * Should be called before any other calls via CUEEngine
     *
     * @param context Your application context
     * @param key    Your API key
     * @param config Advanced engine configuration.
     *               Do not use this setting unless you know what you are doing.
     */
    public @SetupResult int setupWithAPIKeyAndConfig(final Context context, final String key, final String config) {
        return setupWithAPIKeyAndConfig(context, key, config, defaultRecorder);
    }

    /**
     * Initialize CUE engine.
     * Should be called before any other calls via CUEEngine
     *
     * @param context Your application context
     * @param key    Your API key
     * @param config Advanced engine configuration.
     *               Do not use this setting unless you know what you are doing.
     * @param recorderType The type of recorder to use.
     */
    public @SetupResult int setupWithAPIKeyAndConfig(final Context context, final String key, final String config, String recorderType) {
        @SetupResult int res;
        // An unknown type fails before any state changes, so an existing recorder stays in place.
        Recorder.Factory factory = this.recorderFactory.get(recorderType);
        if (factory == null) return ERROR_UNKNOWN_RECORDER_TYPE;

        // Preferences are rebound to the given context on every setup, while the UserData object
        // itself is created only once.
        UserData.init(context);
        if (userData == null) userData = new UserData();

        synchronized (setupLock) {
            // Re-running setup always releases the previous recorder first so two recorders never
            // hold the audio source together.
            if (recorder != null) {
                // release previous resources
                recorder.release();
                recorder = null;
            }
            recorder = factory.newInstance(context, audioDataReceivedListener);
            // On the permission and setupJNI failures below, the new recorder is released and
            // cleared, so isReady reports false when setup returned an error.
            if (recorder == null) return ERROR_RECORDER_INIT_FAILED;

            // Permissions come from the recorder just created, so each recorder type declares its
            // own needs; the first missing one aborts setup.
            for (String permission : recorder.requiredPermissions()) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(LOG_TAG, "You don't have permission. Please handle a "+permission+" permission in your application");
                    recorder.release();
                    recorder = null;
                    return ERROR_PERMISSION_NOT_GRANTED;
                }
            }

            // Native setup runs last, only once a recorder exists and its permissions are granted;
            // its nonzero result code is returned unchanged.
            res = setupJNI(key, config);
            if (res != SUCCESS) {
                recorder.release();
                recorder = null;
                return res;
            }
        }

        return SUCCESS;
    }

    /**
     * Takes JSON {@link String} representing trigger and return payload for this trigger as JSON {@link JSONObject}.
     * @param triggerJson trigger JSON represented as {@link String}
     * @return payload as {@link JSONObject}
     * @throws IllegalArgumentException if input {@link String} is not JSON representation of trigger
     */
    public JSONObject getPayload(final String triggerJson) throws IllegalArgumentException {
        try {
            // Malformed native output surfaces as IllegalArgumentException, the same as malformed
            // input.
            String payload = getPayloadJNI(triggerJson);
            return new JSONObject(payload);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Input JSON is not a trigger");
        }
    }


    /**
     * Start recorder and notify CUE SDK to start listen trigger
     */
    public void startListening() {
        synchronized (setupLock) {
            // Observing the process lifecycle starts here and ends in stopListening or release, so
            // foreground refresh applies only while listening.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

            // Before a successful setup there is no recorder, and the call then only registers the
            // observer and leaves isListening false.
            if (recorder != null) {
                recorder.startRecording();
                isListening = true;
            }
        }
    }

    /**
     * Feed external buffers to CUE ENGINE
     *
     * @param buffer Sound buffer content
     * @param validSize Number of valid elements in sound buffer array
     * @param timeStamp Time stamp of the first element of sound buffer array
     */
    public void feed(float[] buffer, int validSize, double timeStamp){
        // Bypasses the recorder entirely, so external audio can be fed without startListening.
        feedJNI(buffer, validSize, timeStamp);
    }

    /**
     * Stop recorder and notify CUE SDK to stop listen trigger
     */
    public void stopListening() {
        synchronized (setupLock) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

            if (recorder != null) {
                recorder.stopRecording();
                isListening = false;
            }
        }
    }

    /**
     * Release CUE engine resources
     */
    public void release() {
        synchronized (setupLock) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);

            if (recorder != null) {
                recorder.release();
                recorder = null;
                isListening = false;
            }
        }
    }

    /**
     * Indicates, that listener is currently active
     *
     * @return listening status
     */
    public boolean isListening() { return isListening; }


    /**
     * Get configuration JSON
     *
     * @return configuration JSON string
     */
    public native String getConfig();

    /**
     * Get engine device id.
     *
     * @return engine device id string
     */
    public native String getEngineDeviceId();

    /**
     * Download new trigger payloads for current API Key if any.
     */
    public native void refreshPayloads(CUERefreshPayloadsCompletionHandlerInterface callback);

    /**
     * Set default engine communication generation
     */
    public native void setDefaultGeneration(int gen);

    /**
     * INTERNAL
     * Listener JNI call back
     *
     * @param payload payload related to trigger
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    private void receiverCallbackJNI(String payload) {
        // Invoked from native code on a detected trigger; the payload is dropped when no callback
        // has been set.
        if (receiverCallback == null) return;
        receiverCallback.run(payload);
    }

    /**
     * Initialize CUE SDK
     *
     * @param user - Your API key
     * @param config - advanced configuration
     * @return the result of method execution
     */
    private native String getPayloadJNI(String triggerJson);
    private native int setupJNI(String user, String config);

    /**
     * Refresh payload cache
     */
    private native void refresh();

    /**
     * Feed external buffer to CUE engine
     *
     * @param buffer       sound buffer ptr . Format float PCM with [-1..1] range.
     * @param size         Numbers of elements in sound buffer
     * @param timestamp Timestamp of fist element in sound buffer
     * @return the result of method execution
     */
    private native int feedJNI(float[] buffer, int size, double timestamp);

    /**
     * Read the generated sound buffer for transmitting
     *
     * @return the sound buffer
     */
    private native short[] getSoundBuf(int index, int msgSize);

    /**
     * Generate 'Live' signal
     */
    public int queueLive(String payload) {
        // Every queue method throws rather than returning an error code when transmitting is off,
        // so this check must stay ahead of the native call.
        if (!isTransmittingEnabled())
            throw new IllegalStateException(
                    "Transmitting mode should be enabled by setTransmittingEnabled(true) method" +
                            " call before queueLive(*) can be used ");

        return queueLiveJNI(payload);
    }

    /**
     * Generate 'Live' signal
     */
    private native int queueLiveJNI(String payload);

    /**
     * Generate 'Low Latency' signal
     */
    public int queueLL(String ll) {
        if (!isTransmittingEnabled())
            throw new IllegalStateException(
                    "Transmitting mode should be enabled by setTransmittingEnabled(true) method" +
                            " call before queueLL(*) can be used ");

        return queueLLJNI(ll);
    }

    /**
     * Generate 'Low Latency' signal
     */
    private native int queueLLJNI(String ll);

    /**
     * Generate trigger/data
     *
     * @param data JSON string with signal info.
     * @return an error code. 0 on success, negative error code otherwise
     */
    public int queueTrigger(String data) {
        if (!isTransmittingEnabled())
            throw new IllegalStateException(
                    "Transmitting mode should be enabled by setTransmittingEnabled(true) method" +
                            " call before queueTrigger(*) can be used ");

        return queueTriggerJNI(data);
    }

    /**
     * Generate trigger/data
     */
    private native int queueTriggerJNI(String data);


    /**
     * Like the other queue methods, requires transmitting mode and returns the native error code,
     * 0 meaning success.
     */
    public int queueMultiTrigger(String indices) {
        if (!isTransmittingEnabled())
            throw new IllegalStateException(
                    "Transmitting mode should be enabled by setTransmittingEnabled(true) method" +
                            " call before queueMultiTrigger(*) can be used ");

        return queueMultiTriggerJNI(indices);
    }

    private native int queueMultiTriggerJNI(String indices);

    public int queueTriggerAsNumber(long value) {
        if (!isTransmittingEnabled())
            throw new IllegalStateException(
                    "Transmitting mode should be enabled by setTransmittingEnabled(true) method" +
                            " call before queueTriggerAsNumber(*) can be used ");

        return queueTriggerAsNumberJNI(value);
    }

    private native int queueTriggerAsNumberJNI(long value);

    public int queueMultiTriggerAsNumber(long value) {
        if (!isTransmittingEnabled())
            throw new IllegalStateException(
                    "Transmitting mode should be enabled by setTransmittingEnabled(true) method" +
                            " call before queueMultiTriggerAsNumber(*) can be used ");

        return queueMultiTriggerAsNumberJNI(value);
    }

    private native int queueMultiTriggerAsNumberJNI(long value);

    /**
     * Generate data
     *
     * @param data JSON string with signal info.
     * @return an error code. 0 on success, negative error code otherwise
     */
    public int queueData(String data) {
        if (!isTransmittingEnabled())
            throw new IllegalStateException(
                    "Transmitting mode should be enabled by setTransmittingEnabled(true) method" +
                            " call before queueData(*) can be used ");

        return queueDataJNI(data);
    }

    /**
     * Generate data
     */
    private native int queueDataJNI(String data);

    /**
     * Generate data.
     * Please, checkout {@link com.selrodor.engine.CUETrigger} class for message details.
     *
     * @param message message must be in range of 0 ... (1 << 60)-1 or empty string.
     * @return an error code. 0 on success, negative error code otherwise
     */

    public int queueMessage(String message) {
        if (!isTransmittingEnabled())
            throw new IllegalStateException(
                    "Transmitting mode should be enabled by setTransmittingEnabled(true) method" +
                            " call before queueMessage(*) can be used ");

        return queueMessageJNI(message);
    }
    /**
     * Generate data
     */
    private native int queueMessageJNI(String data);


    /**
     * Enable transmitting mode.
     * Must be called before any transmitting commands is used.
     *
     * @param isEnabled transmitting mode state
     */
    public void setTransmittingEnabled(boolean isEnabled) {
        // Independent of setup and listening; transmitting can be toggled with no recorder at all.
        if (isEnabled)
            transmitingController.start();
        else
            transmitingController.stop();
    }

    /**
     * The transmitting mode is currently enabled/disabled
     *
     * @return if The transmitting mode is enabled/disabled
     */
    public boolean isTransmittingEnabled() {
        return transmitingController.isRunning();
    }

}
