/*
 * Holds the broadcast details of an ad break: network names, callsign, game and show identifiers
 * and their types, all as strings. Gson maps the JSON keys in @SerializedName onto the fields, for
 * example "game_id" to gameId and "show_name" to showName. The Parcelable methods write and read
 * the same eleven strings. Because the class is named Context, code that also uses Android's
 * Context must name one of them in full, as AdBreak does.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Context implements Parcelable {

    @SerializedName("broadcastAiringType")
    @Expose
    private String broadcastAiringType;
    @SerializedName("callsign")
    @Expose
    private String callsign;
    @SerializedName("friendlyName")
    @Expose
    private String friendlyName;
    @SerializedName("gameCategory")
    @Expose
    private String gameCategory;
    @SerializedName("game_id")
    @Expose
    private String gameId;
    @SerializedName("hostNetwork")
    @Expose
    private String hostNetwork;
    @SerializedName("networks")
    @Expose
    private String networks;
    @SerializedName("show_name")
    @Expose
    private String showName;
    @SerializedName("shieldContentID")
    @Expose
    private String shieldContentID;
    @SerializedName("showType")
    @Expose
    private String showType;
    @SerializedName("show_id")
    @Expose
    private String showId;

    /**
     * Fields are read in the order writeToParcel writes them, starting with hostNetwork and
     * networks, which is not the declaration order. Reordering only one side would put each string
     * in the wrong field; for example, hostNetwork would receive the networks text.
     */
    protected Context(Parcel in) {
        hostNetwork = in.readString();
        networks = in.readString();
        showName = in.readString();
        broadcastAiringType = in.readString();
        callsign = in.readString();
        friendlyName = in.readString();
        gameCategory = in.readString();
        gameId = in.readString();
        shieldContentID = in.readString();
        showType = in.readString();
        showId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added at the same position here and in the Parcel constructor.
        dest.writeString(hostNetwork);
        dest.writeString(networks);
        dest.writeString(showName);
        dest.writeString(broadcastAiringType);
        dest.writeString(callsign);
        dest.writeString(friendlyName);
        dest.writeString(gameCategory);
        dest.writeString(gameId);
        dest.writeString(shieldContentID);
        dest.writeString(showType);
        dest.writeString(showId);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    /**
     * The platform finds this CREATOR by reflection when readParcelable is called for this class,
     * as AdBreak does. It must therefore stay public, static and final and keep this name.
     */
    public static final Creator<Context> CREATOR = new Creator<Context>() {
        @Override
        public Context createFromParcel(Parcel in) {
            return new Context(in);
        }

        @Override
        public Context[] newArray(int size) {
            return new Context[size];
        }
    };

    public String getHostNetwork() {
        return hostNetwork;
    }

    public void setHostNetwork(String hostNetwork) {
        this.hostNetwork = hostNetwork;
    }

    public String getNetworks() {
        return networks;
    }

    public void setNetworks(String networks) {
        this.networks = networks;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getBroadcastAiringType() {
        return broadcastAiringType;
    }

    public void setBroadcastAiringType(String broadcastAiringType) {
        this.broadcastAiringType = broadcastAiringType;
    }

    public String getCallsign() {
        return callsign;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getGameCategory() {
        return gameCategory;
    }

    public void setGameCategory(String gameCategory) {
        this.gameCategory = gameCategory;
    }

    /**
     * gameId holds the JSON "game_id" value and, like every field here, is null when the key is
     * missing.
     */
    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getShieldContentID() {
        return shieldContentID;
    }

    public void setShieldContentID(String shieldContentID) {
        this.shieldContentID = shieldContentID;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }
}
