/*
 * Holds thirty string fields describing a playable item. Gson fills them from the JSON keys named
 * in each @SerializedName, and Android components pass them along as a Parcelable. writeToParcel
 * writes every field with writeString in a fixed sequence, and the Parcel constructor reads them
 * back in that same sequence, so the two lists must stay aligned field for field. CREATOR is the
 * hook the Android framework calls to rebuild an instance from a Parcel. The getters and setters
 * read and replace single fields with no checks or conversion.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * There is no public constructor; the only one takes a Parcel. Gson, finding no no-arg
 * constructor, allocates instances without running any constructor, so every key missing from the
 * JSON leaves its field null.
 */
public class DerivedMetadata implements Parcelable {

    @SerializedName("broadcastAiringType")
    @Expose
    private String broadcastAiringType;
    @SerializedName("callsign")
    @Expose
    private String callsign;
    @SerializedName("contentType")
    @Expose
    private String contentType;
    @SerializedName("deliveryMethod")
    @Expose
    private String deliveryMethod;
    /**
     * The JSON keys mix snake_case, camelCase and all-lowercase, so renaming the Java field is
     * harmless but editing the annotation string changes which key is read.
     */
    @SerializedName("episode_title")
    @Expose
    private String episodeTitle;
    @SerializedName("external_ad_id")
    @Expose
    private String externalAdId;
    @SerializedName("friendlyName")
    @Expose
    private String friendlyName;
    @SerializedName("gameid")
    @Expose
    private String gameid;
    @SerializedName("gsisId")
    @Expose
    private String gsisId;
    @SerializedName("gameCategory")
    @Expose
    private String gameCategory;
    @SerializedName("genres")
    @Expose
    private String genres;
    @SerializedName("hostNetwork")
    @Expose
    private String hostNetwork;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("long_description")
    @Expose
    private String longDescription;
    @SerializedName("long_title")
    @Expose
    private String longTitle;
    @SerializedName("networks")
    @Expose
    private String networks;
    /**
     * Runtime is stored as text exactly as received; nothing here parses it to a number, so any
     * unit or format is left to the caller.
     */
    @SerializedName("runtime")
    @Expose
    private String runtime;
    @SerializedName("series_id")
    @Expose
    private String seriesId;
    /**
     * show_id and the later showid are separate JSON keys mapped to separate fields, showId and
     * showid. Both are parceled, and a value sent under only one key leaves the other null.
     */
    @SerializedName("show_id")
    @Expose
    private String showId;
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
     * is_live is held as a String, not a Boolean, so callers compare text. Gson's string adapter
     * turns a JSON true or false into the strings "true" or "false" rather than rejecting it.
     */
    @SerializedName("is_live")
    @Expose
    private String isLive;
    @SerializedName("shieldContentID")
    @Expose
    private String shieldContentID;
    @SerializedName("showid")
    @Expose
    private String showid;
    @SerializedName("showName")
    @Expose
    private String showName;
    @SerializedName("videoid")
    @Expose
    private String videoid;
    @SerializedName("videoname")
    @Expose
    private String videoname;
    @SerializedName("videostreamtype")
    @Expose
    private String videostreamtype;

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel. Each readString consumes the
     * next string slot, so the reads must follow the write order exactly, and a field written as
     * null comes back null. Inserting or reordering one line shifts every later value into the
     * wrong field with no error raised.
     */
    protected DerivedMetadata(Parcel in) {
        broadcastAiringType = in.readString();
        callsign = in.readString();
        contentType = in.readString();
        deliveryMethod = in.readString();
        episodeTitle = in.readString();
        externalAdId = in.readString();
        friendlyName = in.readString();
        gameid = in.readString();
        gsisId = in.readString();
        gameCategory = in.readString();
        genres = in.readString();
        hostNetwork = in.readString();
        id = in.readString();
        longDescription = in.readString();
        longTitle = in.readString();
        networks = in.readString();
        runtime = in.readString();
        seriesId = in.readString();
        showId = in.readString();
        showType = in.readString();
        synopsis = in.readString();
        tmsRootId = in.readString();
        tmsSeriesId = in.readString();
        isLive = in.readString();
        shieldContentID = in.readString();
        showid = in.readString();
        showName = in.readString();
        videoid = in.readString();
        videoname = in.readString();
        // This is the last slot; a new field must be read here and written at the matching end of
        // writeToParcel.
        videostreamtype = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor, which is the only content this bit flag
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirty fields in the sequence the Parcel constructor reads them; flags goes
     * unused because every field is a String.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(broadcastAiringType);
        dest.writeString(callsign);
        dest.writeString(contentType);
        dest.writeString(deliveryMethod);
        dest.writeString(episodeTitle);
        dest.writeString(externalAdId);
        dest.writeString(friendlyName);
        dest.writeString(gameid);
        dest.writeString(gsisId);
        dest.writeString(gameCategory);
        dest.writeString(genres);
        dest.writeString(hostNetwork);
        dest.writeString(id);
        dest.writeString(longDescription);
        dest.writeString(longTitle);
        dest.writeString(networks);
        dest.writeString(runtime);
        dest.writeString(seriesId);
        dest.writeString(showId);
        dest.writeString(showType);
        dest.writeString(synopsis);
        dest.writeString(tmsRootId);
        dest.writeString(tmsSeriesId);
        dest.writeString(isLive);
        dest.writeString(shieldContentID);
        dest.writeString(showid);
        dest.writeString(showName);
        dest.writeString(videoid);
        dest.writeString(videoname);
        dest.writeString(videostreamtype);
    }

    /**
     * None of these accessors validate, trim or copy anything, and null passes through unchanged,
     * including values restored from a Parcel.
     */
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

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getGsisId() {
        return gsisId;
    }

    public void setGsisId(String gsisId) {
        this.gsisId = gsisId;
    }

    public String getGameCategory() {
        return gameCategory;
    }

    public void setGameCategory(String gameCategory) {
        this.gameCategory = gameCategory;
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

    public String getNetworks() {
        return networks;
    }

    public void setNetworks(String networks) {
        this.networks = networks;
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

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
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

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public String getShieldContentID() {
        return shieldContentID;
    }

    public void setShieldContentID(String shieldContentID) {
        this.shieldContentID = shieldContentID;
    }

    public String getShowid() {
        return showid;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getVideostreamtype() {
        return videostreamtype;
    }

    public void setVideostreamtype(String videostreamtype) {
        this.videostreamtype = videostreamtype;
    }


    /**
     * The framework looks up this public static final field by the name CREATOR when unparceling,
     * so it must keep that name and type; createFromParcel delegates to the protected constructor.
     */
    public static final Creator<DerivedMetadata> CREATOR = new Creator<DerivedMetadata>() {
        @Override
        public DerivedMetadata createFromParcel(Parcel in) {
            return new DerivedMetadata(in);
        }

        @Override
        public DerivedMetadata[] newArray(int size) {
            // Returns an array of the requested size with every element null, as the framework
            // expects for typed Parcelable arrays.
            return new DerivedMetadata[size];
        }
    };

}
