/*
 * Holds the play metadata that Gson fills from JSON, matching each key in @SerializedName to a
 * field, and lets the object travel through an Android Parcel. The parcel constructor must read
 * the fields in the same order writeToParcel writes them, because a Parcel carries no field names.
 * Nested Thumbnail, Event and Adx objects use their own Parcelable code. The nullable Boolean and
 * Integer fields get an extra marker byte so that null survives the round trip.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Metadata implements Parcelable{

    /**
     * May be null; writeTypedList and createTypedArrayList carry a null list through as null, not
     * as an empty list.
     */
    @SerializedName("thumbnails")
    @Expose
    private List<Thumbnail> thumbnails = null;
    @SerializedName("event")
    @Expose
    private Event event;
    @SerializedName("use-adst-default-pars")
    @Expose
    private Boolean useAdstDefaultPars;
    @SerializedName("preferred_stream_format")
    @Expose
    private String preferredStreamFormat;
    @SerializedName("preferred_bitrates")
    @Expose
    private String preferredBitrates;
    @SerializedName("dcs_session_tracker_id")
    @Expose
    private String dcsSessionTrackerId;
    @SerializedName("adx")
    @Expose
    private Adx adx;
    @SerializedName("server_time")
    @Expose
    private Integer serverTime;

    /**
     * Rebuilds an instance from a parcel and is reached only through CREATOR. Each read mirrors
     * the write at the same position, so adding or reordering a field means changing both methods
     * together.
     */
    protected Metadata(Parcel in) {
        thumbnails = in.createTypedArrayList(Thumbnail.CREATOR);
        event = in.readParcelable(Event.class.getClassLoader());
        byte tmpUseAdstDefaultPars = in.readByte();
        // Decodes the tri-state marker: 0 gives null, 1 gives true, and 2 (or any other nonzero
        // byte) gives false.
        useAdstDefaultPars = tmpUseAdstDefaultPars == 0 ? null : tmpUseAdstDefaultPars == 1;
        preferredStreamFormat = in.readString();
        preferredBitrates = in.readString();
        dcsSessionTrackerId = in.readString();
        adx = in.readParcelable(Adx.class.getClassLoader());
        // The presence byte decides whether an int follows: a server time of 42 arrives as marker
        // 1 and then 42, while null arrives as a lone 0.
        if (in.readByte() == 0) {
            serverTime = null;
        } else {
            serverTime = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(thumbnails);
        dest.writeParcelable(event, flags);
        // Encodes null as 0, true as 1 and false as 2, so the reader can tell a missing value from
        // false.
        dest.writeByte((byte) (useAdstDefaultPars == null ? 0 : useAdstDefaultPars ? 1 : 2));
        dest.writeString(preferredStreamFormat);
        dest.writeString(preferredBitrates);
        dest.writeString(dcsSessionTrackerId);
        dest.writeParcelable(adx, flags);
        // writeInt cannot carry null, and unboxing a null Integer would throw, so a marker byte
        // goes first.
        if (serverTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(serverTime);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to build instances and typed arrays; newArray returns an array of nulls of
     * the requested length.
     */
    public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };

    public List<Thumbnail> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<Thumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Boolean getUseAdstDefaultPars() {
        return useAdstDefaultPars;
    }

    public void setUseAdstDefaultPars(Boolean useAdstDefaultPars) {
        this.useAdstDefaultPars = useAdstDefaultPars;
    }

    public String getPreferredStreamFormat() {
        return preferredStreamFormat;
    }

    public void setPreferredStreamFormat(String preferredStreamFormat) {
        this.preferredStreamFormat = preferredStreamFormat;
    }

    public String getPreferredBitrates() {
        return preferredBitrates;
    }

    public void setPreferredBitrates(String preferredBitrates) {
        this.preferredBitrates = preferredBitrates;
    }

    public String getDcsSessionTrackerId() {
        return dcsSessionTrackerId;
    }

    public void setDcsSessionTrackerId(String dcsSessionTrackerId) {
        this.dcsSessionTrackerId = dcsSessionTrackerId;
    }

    public Adx getAdx() {
        return adx;
    }

    public void setAdx(Adx adx) {
        this.adx = adx;
    }

    public Integer getServerTime() {
        return serverTime;
    }

    public void setServerTime(Integer serverTime) {
        this.serverTime = serverTime;
    }

}
