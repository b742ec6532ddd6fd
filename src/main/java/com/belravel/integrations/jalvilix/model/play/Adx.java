/*
 * Wraps the single enable flag of a playback response, so Gson can read it from the "enable" key
 * and a Parcel can carry it.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Adx implements Parcelable {

    @SerializedName("enable")
    @Expose
    private Boolean enable;

    protected Adx(Parcel in) {
        byte tmpEnable = in.readByte();
        // A byte of 0 restores null, 1 restores true and any other value restores false, matching
        // the 0, 1, 2 encoding in writeToParcel.
        enable = tmpEnable == 0 ? null : tmpEnable == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enable == null ? 0 : enable ? 1 : 2));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Adx> CREATOR = new Creator<Adx>() {
        @Override
        public Adx createFromParcel(Parcel in) {
            return new Adx(in);
        }

        @Override
        public Adx[] newArray(int size) {
            return new Adx[size];
        }
    };

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
