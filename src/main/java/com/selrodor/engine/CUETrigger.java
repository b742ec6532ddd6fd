package com.selrodor.engine;

import android.util.Log;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "message" is a numeric string of value 0 ... (1 << 60)-1 or an empty string incoming from SDK.
 */

public final class CUETrigger {

    @IntDef({
            MODE_TRIGGER, MODE_MULTI_TRIGGER, MODE_LIVE, MODE_LL, MODE_DATA,
            MODE_UNKNOWN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CUETriggerMode {
    }


    /**
     * Represent a "trigger" mode
     */
    static public final int MODE_TRIGGER = 0;

    /**
     * Represent a "multi_trigger" mode
     */
    static public final int MODE_MULTI_TRIGGER = 1;


    /**
     * Represent a "live" mode
     */
    static public final int MODE_LIVE = 2;

    /**
     * Represent a "low latency" mode
     */
    static public final int MODE_LL = 3;

    /**
     * Represent "data" mode
     */
    static public final int MODE_DATA = 4;


    /**
     * Represent a trigger mode unsupported by this implementation.
     */
    static public final int MODE_UNKNOWN = -1;


    private final int generation;
    private final int mode;
    private final String rawIndices;
    private final long latency;
    private final double noise;
    private final double power;
    private final double[] rawCalibrations;
    private final double[][] rawTrigger;
    private final long triggerAsNumber;
    private final String winnerIndices;
    private final String message;
    private final JSONObject payload;
    private final String rawJson;


    /**
     * Create trigger from JSON string representation
     *
     * @param json A JSON string representing the trigger
     * @return A new CUETrigger instance.
     * @throws IllegalArgumentException if input {@link String} is not JSON representation of trigger
     * or {@link JSONObject} structure invalid
     */
    public static CUETrigger parse(final String json) throws IllegalArgumentException {
        // Holds the start time first and becomes the elapsed parse time in milliseconds; on a
        // parse failure it is discarded along with the exception.
        long parseLatency = System.currentTimeMillis();

        Builder builder = new Builder();
        try {

            JSONObject jsonObject = new JSONObject(json);

            // A missing generation counts as 1, the only generation whose raw calibration and
            // trigger arrays are kept.
            int generation = jsonObject.optInt("generation", 1);

            // Only "mode" is required; getString throws on a missing key, and that is reported as
            // not a trigger. Missing optional strings become "" and missing numbers become 0 or
            // NaN.
            builder.setGeneration(generation)
                    .setMode(jsonObject.getString("mode"))
                    .setRawIndices(jsonObject.optString("raw-indices"))
                    .setLatency(jsonObject.optLong("latency_ms"))
                    .setPower(jsonObject.optDouble("power"))
                    .setNoise(jsonObject.optDouble("noise"))
                    .setWinnerIndices(jsonObject.optString("winner-indices"))
                    .setTriggerAsNumber(jsonObject.optLong("trigger-as-number"))
                    .setMessage(jsonObject.optString("message"));

            // For any other generation both arrays stay null, and their getters then return null.
            if (generation == 1) {
                builder.setRawCalibrations(jsonObject.optJSONArray("raw-calib"));
                builder.setRawTrigger(jsonObject.optJSONArray("raw-trigger"));
            } else {
                builder.setRawCalibrations(null);
                builder.setRawTrigger(null);
            }

            builder.setPayload(jsonObject.optJSONObject("payload"));

            parseLatency = System.currentTimeMillis() - parseLatency;

        } catch (JSONException e) {
            throw new IllegalArgumentException("Input JSON is not a trigger");
        }

        // The parse time is added to the reported latency, for example 40 ms reported plus 3 ms
        // spent parsing gives 43.
        return builder.build(json, parseLatency);
    }

    /**
     * Retrieves the mode of a trigger if it is recognized
     */
    @CUETriggerMode
    public int getMode() {
        return mode;
    }

    /**
     * Retrieves the mode of a trigger reported by CUE SDK
     */
    public String getModeName() {
        switch (mode) {
            case MODE_TRIGGER:
                return "trigger";
            case MODE_MULTI_TRIGGER:
                return "multi_trigger";
            case MODE_LIVE:
                return "live";
            case MODE_LL:
                return "ll";
            case MODE_DATA:
                return "data";
            case MODE_UNKNOWN:
                return "unknown";
            default:
                // Unreachable for parsed triggers, since setMode only ever assigns the listed
                // modes.
                throw new IllegalStateException("Unknown mode " + mode);
        }
    }

    /**
     * Retrieves the reported latency of this trigger.
     */
    public float getLatency() {
        return latency;
    }


    /**
     * Retrieves the decoded indices of this trigger.
     */
    public String getWinnerIndices() {
        return winnerIndices;
    }


    /**
     * Retrieves the decoded message of this trigger.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Noise reported by CUE SDK.
     */
    public double getNoise() {
        return noise;
    }

    /**
     * Get calculated power value
     */
    public double getPower() {
        return power;
    }

    /**
     * Retrieves the receiver <em>digested</em> signal conveying this trigger in <em>raw</em>
     * format.
     *
     * @return The digested signal.
     */
    public String getRawIndices() {
        return rawIndices;
    }


    /**
     * Calibration signal for decoding as a list of weights.
     *
     * @return A <code>double[]</code> containing the calibrations.
     */
    public double[] getRawCalibrations() {
        if (rawCalibrations != null)
            return Arrays.copyOf(rawCalibrations, rawCalibrations.length);
        else
            return null;
    }

    /**
     * The raw trigger signal as a list of sampled signal blocks.
     *
     * @return A list of sampled signal blocks.
     */
    public double[][] getRawTrigger() {
        // Deep copy: each inner block is copied as well, so changing the result never touches this
        // trigger.
        if (rawTrigger == null) return null;

        double[][] ret = new double[rawTrigger.length][];
        for (int i = 0, len = ret.length; i < len; i++) {
            ret[i] = Arrays.copyOf(rawTrigger[i], rawTrigger[i].length);
        }

        return ret;
    }

    /**
     * This trigger in the <em>raw</em> JSON representation as it has been used/generated upon
     * construction.
     */
    public String getRawJson() {
        return rawJson;
    }

    /**
     * This trigger as number.
     *
     * @return this trigger as number.
     */
    public long getTriggerAsNumber() {
        return triggerAsNumber;
    }

    /**
     * Trigger payload. This is a <code>Map</code> of string keys to string vales as it would be
     * represented in the CUE Dashboard.
     */
    public Map<String, String> getPayload() {
        // Sorted by key; an absent payload yields an empty map, never null, and nested values are
        // flattened to their string form.
        TreeMap<String, String> ret = new TreeMap<>();
        if (payload == null) return ret;

        Iterator<String> keys = payload.keys();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            ret.put(key, payload.optString(key));
        }
        return ret;
    }

    /**
     * Dumps a shorter representation of this trigger.
     * Call {@link #toString()} to get full dump.
     *
     * @return the shorter representation of this trigger.
     */
    public String toShortString() {
        String ret = "CUETrigger {";
        ret += "\n  generation=" + generation;
        ret += "\n  mode=\"" + getModeName() + "\" [" + mode + "]";
        ret += "\n  rawIndices=\"" + rawIndices + "\"";
        // optString never returns null, so for a parsed trigger this line is always printed, even
        // when the message is empty.
        if (message != null)
            ret += "\n  message=\"" + message + "\"";
        ret += "\n  latency=" + latency;
        ret += "\n}";

        return ret;
    }

    @Override
    public String toString() {
        String ret = "CUETrigger {";
        ret += "\n  generation=" + generation;
        ret += "\n  mode=\"" + getModeName() + "\" [" + mode + "]";
        ret += "\n  rawIndices=\"" + rawIndices + "\"";
        ret += "\n  winnerIndices=\"" + winnerIndices + "\"";
        ret += "\n  triggerAsNumber=" + triggerAsNumber;
        ret += "\n  message=\"" + message + "\"";
        ret += "\n  latency=" + latency;
        ret += "\n  noise=" + String.format("%.2f", noise);
        ret += "\n  power=" + String.format("%.2f", power);
        if (rawCalibrations != null)
            ret += "\n  rawCalibrations=" + Arrays.toString(rawCalibrations);
        if (rawTrigger != null)
            ret += "\n  rawTrigger=" + Arrays.deepToString(rawTrigger);
        if (payload != null) {
            ret += "\n  payload=" + payload.toString();
        } else {
            ret += "\n  payload=(null)";
        }
        ret += "\n}";

        return ret;
    }

    private CUETrigger(Builder builder, String rawJson, long jsonParseLatency) {

        generation = builder.generation;
        mode = builder.mode;
        rawIndices = builder.rawIndices;
        // Latency combines the reported latency with the local JSON parse time.
        latency = (long) builder.latency + jsonParseLatency;
        noise = builder.noise;
        power = builder.power;
        rawCalibrations = builder.rawCalibrations;
        rawTrigger = builder.rawTrigger;
        winnerIndices = builder.winnerIndices;
        triggerAsNumber = builder.triggerAsNumber;
        message = builder.message;
        payload = builder.payload;
        this.rawJson = rawJson;
    }


    private static class Builder {
        private int generation = 1;
        private int mode = MODE_UNKNOWN;
        private String rawIndices;
        private long latency;
        private double noise;
        private double power;
        private double[] rawCalibrations;
        private double[][] rawTrigger;
        private long triggerAsNumber;
        private String winnerIndices;
        private String message;
        private JSONObject payload;


        Builder() {
        }

        Builder setGeneration(int generation) {
            this.generation = generation;
            return this;
        }

        Builder setMode(String mode) {
            // "hr" is treated as an alias of "trigger"; all matching ignores case.
            if (mode.equalsIgnoreCase("trigger") ||
                    mode.equalsIgnoreCase("hr")) {
                this.mode = MODE_TRIGGER;
            } else if (mode.equalsIgnoreCase("multi_trigger")) {
                this.mode = MODE_MULTI_TRIGGER;
            } else if (mode.equalsIgnoreCase("live")) {
                this.mode = MODE_LIVE;
            } else if (mode.equalsIgnoreCase("ll")) {
                this.mode = MODE_LL;
            } else if (mode.equalsIgnoreCase("data")) {
                this.mode = MODE_DATA;
            } else {
                // An unrecognized mode is kept as MODE_UNKNOWN and logged rather than rejected.
                this.mode = MODE_UNKNOWN;
                Log.e("CUEEngine", "🚫 Trigger mode \"" + mode + "\" of unrecognized type");
            }

            return this;
        }

        Builder setRawIndices(String rawIndices) {
            this.rawIndices = rawIndices;
            return this;
        }

        Builder setLatency(long latency) {
            this.latency = latency;
            return this;
        }

        Builder setNoise(double noise) {
            this.noise = noise;
            return this;
        }

        Builder setPower(double power) {
            this.power = power;
            return this;
        }


        Builder setRawCalibrations(JSONArray calibs) throws JSONException {
            // A null array leaves the field null; a non-numeric element throws JSONException,
            // which parse reports as not a trigger.
            if (calibs == null) return this;
            int len = calibs.length();
            this.rawCalibrations = new double[len];
            for (int i = 0; i < len; i++) {
                this.rawCalibrations[i] = calibs.getDouble(i);
            }
            return this;
        }

        Builder setRawTrigger(JSONArray rawTrigger) throws JSONException {
            if (rawTrigger == null) return this;
            int len = rawTrigger.length();
            this.rawTrigger = new double[len][];
            for (int i = 0; i < len; i++) {
                // Every element must itself be an array of numbers; otherwise parsing fails.
                JSONArray inner = rawTrigger.getJSONArray(i);
                int innerLen = inner.length();
                double[] innerArr = new double[innerLen];
                for (int j = 0; j < innerLen; j++) {
                    innerArr[j] = inner.getDouble(j);
                }
                this.rawTrigger[i] = innerArr;
            }
            return this;
        }

        Builder setTriggerAsNumber(long value) {
            triggerAsNumber = value;
            return this;
        }

        Builder setWinnerIndices(String indices) {
            this.winnerIndices = indices;
            return this;
        }

        Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        Builder setPayload(JSONObject payload) {
            this.payload = payload;
            return this;
        }

        public CUETrigger build(String rawJson, long jsonParseLatency) {
            CUETrigger cueTrigger = new CUETrigger(this, rawJson, jsonParseLatency);
            return cueTrigger;
        }
    }

}
