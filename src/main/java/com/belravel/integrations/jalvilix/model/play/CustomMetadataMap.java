/*
 * Holds the custom metadata map of a playback response: eighteen fields such as titles,
 * descriptions, genres, runtime, series and content identifiers, and is_live. All are kept as
 * strings, exactly as Gson reads them from the JSON keys in @SerializedName. The Parcelable
 * methods write and read those strings in one fixed sequence, so an instance can pass between
 * components inside a Bundle or as part of a larger parcelled object.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomMetadataMap implements Parcelable {

    @SerializedName("broadcastAiringType")
    @Expose
    private String broadcastAiringType;
    @SerializedName("contentType")
    @Expose
    private String contentType;
    @SerializedName("deliveryMethod")
    @Expose
    private String deliveryMethod;
    @SerializedName("episode_title")
    @Expose
    private String episodeTitle;
    @SerializedName("external_ad_id")
    @Expose
    private String externalAdId;
    @SerializedName("genres")
    @Expose
    private String genres;
    @SerializedName("hostNetwork")
    @Expose
    private String hostNetwork;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * is_live is kept as the JSON string, not as a Boolean, so it is parcelled with writeString
     * like the other fields.
     */
    @SerializedName("is_live")
    @Expose
    private String isLive;
    @SerializedName("long_description")
    @Expose
    private String longDescription;
    @SerializedName("long_title")
    @Expose
    private String longTitle;
    /**
     * runtime is also a string; this class never parses it as a number.
     */
    @SerializedName("runtime")
    @Expose
    private String runtime;
    @SerializedName("series_id")
    @Expose
    private String seriesId;
    @SerializedName("shieldContentID")
    @Expose
    private String shieldContentID;
    @SerializedName("show_type")
    @Expose
    private String showType;
    @SerializedName("synopsis")
    @Expose
    private String synopsis;
    @SerializedName("tmsRootId")
    @Expose
    private String tmsRootId;
    @SerializedName("tmsSeriesId")
    @Expose
    private String tmsSeriesId;

    /**
     * The read sequence follows writeToParcel, not the declaration order: isLive is declared after
     * id but read last. Moving it here without moving it in writeToParcel would shift every later
     * field by one; for example, longDescription would get the is_live text.
     */
    protected CustomMetadataMap(Parcel in) {
        broadcastAiringType = in.readString();
        contentType = in.readString();
        deliveryMethod = in.readString();
        episodeTitle = in.readString();
        externalAdId = in.readString();
        genres = in.readString();
        hostNetwork = in.readString();
        id = in.readString();
        longDescription = in.readString();
        longTitle = in.readString();
        runtime = in.readString();
        seriesId = in.readString();
        shieldContentID = in.readString();
        showType = in.readString();
        synopsis = in.readString();
        tmsRootId = in.readString();
        tmsSeriesId = in.readString();
        isLive = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eighteen strings go out in the sequence the constructor reads them; a new field must
        // take the same position on both sides.
        dest.writeString(broadcastAiringType);
        dest.writeString(contentType);
        dest.writeString(deliveryMethod);
        dest.writeString(episodeTitle);
        dest.writeString(externalAdId);
        dest.writeString(genres);
        dest.writeString(hostNetwork);
        dest.writeString(id);
        dest.writeString(longDescription);
        dest.writeString(longTitle);
        dest.writeString(runtime);
        dest.writeString(seriesId);
        dest.writeString(shieldContentID);
        dest.writeString(showType);
        dest.writeString(synopsis);
        dest.writeString(tmsRootId);
        dest.writeString(tmsSeriesId);
        dest.writeString(isLive);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are in the parcel.
        return 0;
    }

    /**
     * CREATOR must stay public, static and final and keep this name, because the platform looks it
     * up by reflection to unparcel the class.
     */
    public static final Creator<CustomMetadataMap> CREATOR = new Creator<CustomMetadataMap>() {
        @Override
        public CustomMetadataMap createFromParcel(Parcel in) {
            return new CustomMetadataMap(in);
        }

        @Override
        public CustomMetadataMap[] newArray(int size) {
            return new CustomMetadataMap[size];
        }
    };

    public String getBroadcastAiringType() {
        return broadcastAiringType;
    }

    public void setBroadcastAiringType(String broadcastAiringType) {
        this.broadcastAiringType = broadcastAiringType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getExternalAdId() {
        return externalAdId;
    }

    public void setExternalAdId(String externalAdId) {
        this.externalAdId = externalAdId;
    }

    public String getGenres() {
        return genres;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public String getHostNetwork() {
        return hostNetwork;
    }

    public void setHostNetwork(String hostNetwork) {
        this.hostNetwork = hostNetwork;
    }

    /**
     * id holds this map's own "id" key, apart from shieldContentID and tmsRootId, which are
     * separate fields.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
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

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getTmsRootId() {
        return tmsRootId;
    }

    public void setTmsRootId(String tmsRootId) {
        this.tmsRootId = tmsRootId;
    }

    public String getTmsSeriesId() {
        return tmsSeriesId;
    }

    public void setTmsSeriesId(String tmsSeriesId) {
        this.tmsSeriesId = tmsSeriesId;
    }

    /**
     * Returns the raw is_live text, or null when the key was absent; no Boolean conversion is
     * done.
     */
    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }
}
