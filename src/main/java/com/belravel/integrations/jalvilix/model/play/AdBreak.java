/*
 * Holds one ad-break entry of a playback response. Gson fills the fields from the JSON keys named
 * in @SerializedName, and the Parcelable methods let the object, with its nested Context, travel
 * in a Bundle. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * because a Parcel carries no field names.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdBreak implements Parcelable {

    @SerializedName("enabled")
    @Expose
    private Boolean enabled;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("playerName")
    @Expose
    private String playerName;
    @SerializedName("streamType")
    @Expose
    private String streamType;

    @SerializedName("context")
    @Expose
    public com.belravel.integrations.jalvilix.model.play.Context context;

    protected AdBreak(Parcel in) {
        // enabled is packed into one byte: 0 for null, 1 for true, 2 for false. For example, false
        // is written as 2 and read back as false, because 2 is neither 0 nor 1.
        byte tmpEnabled = in.readByte();
        enabled = tmpEnabled == 0 ? null : tmpEnabled == 1;
        id = in.readString();
        name = in.readString();
        playerName = in.readString();
        streamType = in.readString();
        // The nested Context is read with its own class loader so that its CREATOR can be found.
        context = in.readParcelable(com.belravel.integrations.jalvilix.model.play.Context.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled == null ? 0 : enabled ? 1 : 2));
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(playerName);
        dest.writeString(streamType);
        // writeParcelable also records the class name, so a null context is written and read back
        // as null.
        dest.writeParcelable(context, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdBreak> CREATOR = new Creator<AdBreak>() {
        @Override
        public AdBreak createFromParcel(Parcel in) {
            return new AdBreak(in);
        }

        @Override
        public AdBreak[] newArray(int size) {
            return new AdBreak[size];
        }
    };

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public com.belravel.integrations.jalvilix.model.play.Context getContext() {
        return context;
    }

    public void setContext(com.belravel.integrations.jalvilix.model.play.Context context) {
        this.context = context;
    }

    public static Creator<AdBreak> getCREATOR() {
        return CREATOR;
    }
}
