package com.selrodor.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Representation of a small packet of information for a heard tone in CUE.
 * In order to keep immutability and avoid complexity of multiple parcelable types
 * We hold the type/id of the initiation of creation instead of the object itself.
 *
 * This class represents these UIIDs:
 *
 * id == 0: Demo
 * id == -1: Live Show
 * id == -2: Unknown
 * id == -3: Ignored
 */
public class CUETone implements Parcelable {
    /**
     * Constant with no content; the factories below take the tone text from the caller instead.
     */
    public static final String EMPTY_TONE = "";

    // CUE value helpers
    public static final int DEMO_ID = 0;
    /**
     * The special ids are zero or negative, so a positive id can be told apart from all of them.
     */
    public static final int LIVE_ID = -1;
    public static final int UNKNOWN_ID = -2;
    public static final int IGNORE_ID = -3;

    /**
     * The lowest reserved id, equal to IGNORE_ID.
     */
    private static final int MIN_ID = -3;
    public static final Parcelable.Creator<CUETone> CREATOR = new Parcelable.Creator<CUETone>() {
        @Override
        public CUETone createFromParcel(Parcel source) {
            return new CUETone(source);
        }

        @Override
        public CUETone[] newArray(int size) {
            return new CUETone[size];
        }
    };

    // Fields

    @SerializedName("id")
    private final int mId;

    @SerializedName("tone")
    private final String mTone;

    @CUETriggerable.Type
    @SerializedName("type")
    private final int mType;

    @SerializedName("timestamp")
    private final long mTimestamp;

    @SerializedName("detectionLatency")
    private final long mDetectionLatency;

    @SerializedName("forced")
    private final boolean mForced;

    /**
     * @param id         - either id of {@link CUEService} or any of the constants:
     *                   {@link #DEMO_ID}, {@link #LIVE_ID}, {@link #UNKNOWN_ID}, {@link #IGNORE_ID}
     * @param tone       - full contents of the tone heard, if any
     * @param type       - trigger type
     * @param timestamp  - time at which the tone was finished in {@link System#currentTimeMillis()}
     * @param detectionLatency  - latency (in ms) for detection of the signal
     * @param isForced   - TRUE if the tone was forced
     */
    private CUETone(int id, String tone, @CUETriggerable.Type int type, long timestamp, long detectionLatency, boolean isForced) {
        mId = id;
        mTone = tone;
        mType = type;
        mTimestamp = timestamp;
        mDetectionLatency = detectionLatency;
        mForced = isForced;
    }

    /**
     * Used to create a tone from a demo trigger
     * @param triggerable - trigger being tested
     * @param tone - cue token being sent/processed
     * @param detectionLatency - latency (in ms) for detection of the signal
     * @param timestamp - time the cue token finished sending/processing
     * @return an instance of this tone
     */
    public static CUETone demo(CUETriggerable triggerable, String tone, long detectionLatency, long timestamp) {
        // The id is always DEMO_ID, so isDemo() is true even if the trigger has its own service.
        return new CUETone(DEMO_ID, tone, triggerable.getType(), timestamp, detectionLatency, false);
    }

    /**
     * Used to create a tone that's "empty" usually used to indicate some error in tone processing.
     * @param tone - cue token that failed
     * @return an instance of this tone
     */
    public static CUETone empty(String tone) {
        // Carries TYPE_UNKNOWN with zero latency and the current time, so no trigger is needed.
        return new CUETone(UNKNOWN_ID, tone, CUETriggerable.TYPE_UNKNOWN, System.currentTimeMillis(), 0l, false);
    }

    /**
     * Used to create a tone that's "forced" to be heard
     *
     * @param id - id of the lightshow
     * @param tone - cue token that success
     * @param type - trigger type
     * @return an instance of this tone
     */
    public static CUETone fromLightShow(int id, String tone, @CUETriggerable.Type int type) {
        // The only factory that sets forced; it takes the id as given, with no trigger and zero
        // latency.
        return new CUETone(id, tone, type, System.currentTimeMillis(), 0L, true);
    }

    /**
     * Used to create a tone from a trigger
     * @param triggerable - trigger that was being looked for
     * @param tone - cue token heard
     * @param detectionLatency - latency (in ms) for detection of the signal
     * @param timestamp - time the cue token finished processing
     *
     * @return an instance of this tone
     */
    public static CUETone fromTrigger(CUETriggerable triggerable, String tone, long detectionLatency, long timestamp) {
        // Throws if the trigger has no service, so callers need a triggerable whose service is
        // set.
        int id = triggerable.getService().getId();
        return new CUETone(id, tone, triggerable.getType(), timestamp, detectionLatency, false);
    }

    /**
     * Used to create a tone that was heard, but ignored.
     * @param triggerable - trigger that was being looked for
     * @param tone - cue token heard
     *
     * @return an instance of this tone
     */
    public static CUETone ignore(CUETriggerable triggerable, String tone) {
        // Keeps the trigger's type but replaces the service id with IGNORE_ID.
        return new CUETone(IGNORE_ID, tone, triggerable.getType(), System.currentTimeMillis(), 0, false);
    }

    /**
     * Used to create a live tone
     * @param tone - cue token heard
     * @return an instance of this tone
     */
    public static CUETone live(String tone) {
        return new CUETone(LIVE_ID, tone, CUETriggerable.TYPE_LIVE, System.currentTimeMillis(), 0, false);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public long getDetectionLatency() {
        return mDetectionLatency;
    }

    /**
     * Convenience field to lookup type if a trigger can be associated.
     *
     * @return - associated {@link CUETriggerable}'s service id that heard this tone, or one of the id constants.
     */
    public int getId() {
        return mId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getTrigger() {
        return mTone;
    }

    @CUETriggerable.Type
    public int getType() {
        return mType;
    }

    public boolean isDemo() {
        return mId == DEMO_ID;
    }

    public boolean isForced() {
        return mForced;
    }

    @Override
    public String toString() {
        // The forced flag is left out of this text.
        return "CUETone{" +
                "id=" + mId +
                ", tone='" + mTone + '\'' +
                ", type=" + mType +
                ", timestamp=" + mTimestamp +
                ", detectionLatency=" + mDetectionLatency +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in CUETone(Parcel) must match this write order field for field, or the
        // values shift into the wrong fields.
        dest.writeInt(this.mId);
        dest.writeString(this.mTone);
        dest.writeInt(this.mType);
        dest.writeLong(this.mTimestamp);
        dest.writeLong(this.mDetectionLatency);
        // The boolean goes over as an int; the reader treats only 1 as true.
        dest.writeInt(this.mForced ? 1 : 0);
    }

    private CUETone(Parcel source) {
        this.mId = source.readInt();
        this.mTone = source.readString();
        this.mType = source.readInt();
        this.mTimestamp = source.readLong();
        this.mDetectionLatency = source.readLong();
        this.mForced = source.readInt() == 1;
    }
}
