/*
 * Holds the result of a DMA lookup: Gson fills the fields from the JSON keys named in each
 * SerializedName annotation, and the object can then move between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor work as a pair. They must write and read
 * the fields in the same order with matching calls, or every later field is read from the wrong
 * bytes. The session token data is attached separately through its setter and is not carried in
 * the Parcel.
 */
package com.belravel.nba.mobile.home.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.belravel.integrations.jalvilix.model.SessionTokenData;
import com.belravel.nba.mobile.home.dma.data.Item;

import java.util.List;

public class DMAResponse implements Parcelable {

    @SerializedName("isInDMA")
    private boolean inDMA;

    /**
     * The JSON key eliasId is stored and exposed as currentGameId.
     */
    @SerializedName("eliasId")
    private String currentGameId;

    @SerializedName("dmaCode")
    private String dmaCode;

    @SerializedName("title")
    private String title;

    @SerializedName("network")
    private String network;

    @SerializedName("hostNetwork")
    private String hostNetwork;

    @SerializedName("gameCategory")
    private String gameCategory;

    @SerializedName("shieldContentId")
    private String shieldContentId;

    @SerializedName("networkChannels")
    private String [] networkChannels;

    @SerializedName("authorizations")
    private DMAAuthorization[] authorizations;

    /** The games of a media-object lookup, each with its own DMA and network rules. */
    @SerializedName("items")
    private List<Item> items;

    /**
     * Without a SerializedName, Gson matches this field by its own name. writeToParcel skips it,
     * so an instance rebuilt from a Parcel has it null.
     */
    private SessionTokenData sessionTokenData;

    /**
     * Public no-argument constructor that gives Gson and callers an empty instance whose fields
     * are filled afterward.
     */
    public DMAResponse() {

    }

    public boolean isInDMA() {
        return inDMA;
    }

    public void setInDMA(boolean inDMA) {
        this.inDMA = inDMA;
    }

    public String getCurrentGameId() {
        return currentGameId;
    }

    public void setCurrentGameId(String currentGameId) {
        this.currentGameId = currentGameId;
    }

    public String getDmaCode() {
        return dmaCode;
    }

    public void setDmaCode(String dmaCode) {
        this.dmaCode = dmaCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getHostNetwork() {
        return hostNetwork;
    }

    public void setHostNetwork(String hostNetwork) {
        this.hostNetwork = hostNetwork;
    }

    public String getGameCategory() {
        return gameCategory;
    }

    public void setGameCategory(String gameCategory) {
        this.gameCategory = gameCategory;
    }

    public String getShieldContentId() {
        return shieldContentId;
    }

    public void setShieldContentId(String shieldContentId) {
        this.shieldContentId = shieldContentId;
    }

    public DMAAuthorization[] getAuthorizations() {
        return authorizations;
    }

    public void setNetworkChannels(String[] networkChannels) {
        this.networkChannels = networkChannels;
    }

    public String[] getNetworkChannels() {
        return networkChannels;
    }

    public void setAuthorizations(DMAAuthorization[] authorizations) {
        this.authorizations = authorizations;
    }

    /**
     * items has no setter, so only Gson or the Parcel constructor fills it.
     */
    public List<Item> getItems() {
        return items;
    }

    public SessionTokenData getSessionTokenData() {
        return sessionTokenData;
    }

    public void setSessionTokenData(SessionTokenData sessionTokenData) {
        this.sessionTokenData = sessionTokenData;
    }

    @Override
    public int describeContents() {
        // Zero means the contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (this.inDMA ? 1 : 0));
        dest.writeString(this.currentGameId);
        dest.writeString(this.dmaCode);
        dest.writeString(this.title);
        dest.writeString(this.network);
        dest.writeString(this.hostNetwork);
        dest.writeString(this.gameCategory);
        dest.writeString(this.shieldContentId);
        // A null array or list is written with a marker that the matching create call turns back
        // into null.
        dest.writeStringArray(this.networkChannels);
        dest.writeTypedArray(this.authorizations, flags);
        dest.writeTypedList(this.items);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must be added at the same
     * position in both.
     */
    protected DMAResponse(Parcel in) {
        this.inDMA = in.readByte() != 0;
        this.currentGameId = in.readString();
        this.dmaCode = in.readString();
        this.title = in.readString();
        this.network = in.readString();
        this.hostNetwork = in.readString();
        this.gameCategory = in.readString();
        this.shieldContentId = in.readString();
        this.networkChannels = in.createStringArray();
        this.authorizations = in.createTypedArray(DMAAuthorization.CREATOR);
        this.items = in.createTypedArrayList(Item.CREATOR);
    }

    /**
     * Used by the Android framework to rebuild instances from a Parcel and to allocate typed
     * arrays of them.
     */
    public static final Creator<DMAResponse> CREATOR = new Creator<DMAResponse>() {
        @Override
        public DMAResponse createFromParcel(Parcel source) {
            return new DMAResponse(source);
        }

        @Override
        public DMAResponse[] newArray(int size) {
            return new DMAResponse[size];
        }
    };
}
