/*
 * Carries a flag, a ppid string and a nonce period that Gson fills from JSON, and parcels them in
 * the order flag, ppid, period. The flag uses one tri-state byte, and the period uses a presence
 * byte followed by an int, so both can come back null after a round trip.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pal implements Parcelable {

    @SerializedName("enabled")
    @Expose
    private Boolean enabled;
    @SerializedName("ppid")
    @Expose
    private String ppid;
    @SerializedName("noncePeriod")
    @Expose
    private Integer noncePeriod;

    protected Pal(Parcel in) {
        byte tmpEnabled = in.readByte();
        enabled = tmpEnabled == 0 ? null : tmpEnabled == 1;
        ppid = in.readString();
        // When the presence byte is 0, no int was written, so none is read. A period of 30 arrives
        // as a 1 marker followed by the int 30.
        if (in.readByte() == 0) {
            noncePeriod = null;
        } else {
            noncePeriod = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled == null ? 0 : enabled ? 1 : 2));
        dest.writeString(ppid);
        // Unboxing a null Integer would throw, so null is written as a lone 0 marker and the int
        // is skipped. The marker values must match the reader's check.
        if (noncePeriod == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(noncePeriod);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Pal> CREATOR = new Creator<Pal>() {
        @Override
        public Pal createFromParcel(Parcel in) {
            return new Pal(in);
        }

        @Override
        public Pal[] newArray(int size) {
            return new Pal[size];
        }
    };

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getPpid() {
        return ppid;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }

    public Integer getNoncePeriod() {
        return noncePeriod;
    }

    public void setNoncePeriod(Integer noncePeriod) {
        this.noncePeriod = noncePeriod;
    }

}
