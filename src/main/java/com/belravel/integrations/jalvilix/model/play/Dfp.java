/*
 * Wraps one server_url string from JSON and carries it between Android components as a Parcelable,
 * writing and reading that single string.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dfp implements Parcelable {

    @SerializedName("server_url")
    @Expose
    private String serverUrl;

    /**
     * Restores serverUrl from the single string slot that writeToParcel writes; a null written
     * comes back null.
     */
    protected Dfp(Parcel in) {
        serverUrl = in.readString();
    }

    public static final Creator<Dfp> CREATOR = new Creator<Dfp>() {
        @Override
        public Dfp createFromParcel(Parcel in) {
            return new Dfp(in);
        }

        @Override
        public Dfp[] newArray(int size) {
            return new Dfp[size];
        }
    };

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverUrl);
    }
}
