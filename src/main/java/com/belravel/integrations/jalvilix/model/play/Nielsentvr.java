/*
 * Carries an on/off flag and a string code that Gson fills from the JSON keys enabled and sf_code.
 * It writes them to an Android Parcel and reads them back in a fixed order: flag first, then code.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Nielsentvr implements Parcelable {

    @SerializedName("enabled")
    @Expose
    private Boolean enabled;
    @SerializedName("sf_code")
    @Expose
    private String sfCode;

    /**
     * Reads the flag byte before the string to match writeToParcel. A 0 byte restores null, 1
     * gives true and any other value gives false.
     */
    protected Nielsentvr(Parcel in) {
        byte tmpEnabled = in.readByte();
        enabled = tmpEnabled == 0 ? null : tmpEnabled == 1;
        sfCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing 2 for false keeps 0 free to mean that the flag was never set.
        dest.writeByte((byte) (enabled == null ? 0 : enabled ? 1 : 2));
        dest.writeString(sfCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Nielsentvr> CREATOR = new Creator<Nielsentvr>() {
        @Override
        public Nielsentvr createFromParcel(Parcel in) {
            return new Nielsentvr(in);
        }

        @Override
        public Nielsentvr[] newArray(int size) {
            return new Nielsentvr[size];
        }
    };

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getSfCode() {
        return sfCode;
    }

    public void setSfCode(String sfCode) {
        this.sfCode = sfCode;
    }

}
