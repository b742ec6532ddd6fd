/*
 * Holds a nullable resetFailoverQueueOnPrimary flag and a nested Plugins object parsed from JSON,
 * and parcels the flag as one byte so that null survives the round trip.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Init implements Parcelable {

    @SerializedName("resetFailoverQueueOnPrimary")
    @Expose
    private Boolean resetFailoverQueueOnPrimary;
    @SerializedName("plugins")
    @Expose
    private Plugins plugins;

    protected Init(Parcel in) {
        byte tmpResetFailoverQueueOnPrimary = in.readByte();
        // Decodes the byte: 0 gives null, 1 gives true, and any other value, in practice the 2
        // written for false, gives false.
        resetFailoverQueueOnPrimary = tmpResetFailoverQueueOnPrimary == 0 ? null : tmpResetFailoverQueueOnPrimary == 1;
        plugins = in.readParcelable(Plugins.class.getClassLoader());
    }

    public static final Creator<Init> CREATOR = new Creator<Init>() {
        @Override
        public Init createFromParcel(Parcel in) {
            return new Init(in);
        }

        @Override
        public Init[] newArray(int size) {
            return new Init[size];
        }
    };

    public Boolean getResetFailoverQueueOnPrimary() {
        return resetFailoverQueueOnPrimary;
    }

    public void setResetFailoverQueueOnPrimary(Boolean resetFailoverQueueOnPrimary) {
        this.resetFailoverQueueOnPrimary = resetFailoverQueueOnPrimary;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public void setPlugins(Plugins plugins) {
        this.plugins = plugins;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes the three states as null to 0, true to 1 and false to 2, so a value missing from
        // the JSON is not turned into false after parceling.
        dest.writeByte((byte) (resetFailoverQueueOnPrimary == null ? 0 : resetFailoverQueueOnPrimary ? 1 : 2));
        dest.writeParcelable(plugins, flags);
    }
}
