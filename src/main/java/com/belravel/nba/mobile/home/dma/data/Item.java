/*
 * Holds one item's data as public fields with getters and setters, and lets it pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor mirror each other
 * field by field, so both must list the same fields in the same order with matching types, or
 * every later read shifts. authorizations travels as Gson JSON text and objectOwner as a nested
 * Parcelable. The Date and Object fields are not carried at all, so they come back null.
 */
package com.belravel.nba.mobile.home.dma.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

/**
 * The only constructor reads a Parcel and is protected, so plain code outside this package and its
 * subclasses gets instances through CREATOR rather than new.
 */
public class Item implements Parcelable {

    /**
     * This nested object has no Parcelable support of its own, so it is parcelled as JSON text.
     */
    public Authorizations authorizations;
    public String awayTeamId;
    public String broadcastAiringType;
    public String callSign;
    public String contentType;
    public List<String> countryCodes;
    public String deliveryMethod;
    public String description;
    public List<String> dmaCodes;
    public int duration;
    /**
     * endTime, originalAirDate and startTime are skipped by writeToParcel, so an Item rebuilt from
     * a Parcel has them null.
     */
    public Date endTime;
    /**
     * episodeTitle, gameCategory, intendedAudience and sponsorInfo are untyped and also left out
     * of the parcel, so they are null after a round trip too.
     */
    public Object episodeTitle;
    public String externalId;
    public Object gameCategory;
    public String gameId;
    public String gameTerritory;
    public String homeTeamId;
    public String hostNetwork;
    public Object intendedAudience;
    public String mcpObjectId;
    public String mcpPlaybackId;
    public List<String> networks;
    public List<String> identityProviderGroupIds;
    public ObjectOwner objectOwner;
    public int nflSeason;
    public String nflSeasonType;
    public Date originalAirDate;
    public String preferredImage;
    public Object sponsorInfo;
    public Date startTime;
    public String title;
    public String tmsId;
    public int week;

    /**
     * A Parcel keeps no field names, so adding, removing or reordering a read here without the
     * same change in writeToParcel corrupts every value after it.
     */
    protected Item(Parcel in) {
        // Authorizations is not Parcelable: it travels as its JSON, at the head of the parcel.
        authorizations = new Gson().fromJson(in.readString(), Authorizations.class);
        awayTeamId = in.readString();
        broadcastAiringType = in.readString();
        callSign = in.readString();
        contentType = in.readString();
        // Returns null when the writer passed a null list, so a null list survives a round trip as
        // null rather than as an empty list.
        countryCodes = in.createStringArrayList();
        deliveryMethod = in.readString();
        description = in.readString();
        dmaCodes = in.createStringArrayList();
        // Primitive ints come back directly and are never null; duration, nflSeason and week hold
        // 0 when never set.
        duration = in.readInt();
        externalId = in.readString();
        gameId = in.readString();
        gameTerritory = in.readString();
        homeTeamId = in.readString();
        hostNetwork = in.readString();
        mcpObjectId = in.readString();
        mcpPlaybackId = in.readString();
        networks = in.createStringArrayList();
        identityProviderGroupIds = in.createStringArrayList();
        // The class loader lets the parcel find ObjectOwner.CREATOR, and a null owner written by
        // writeParcelable reads back as null.
        objectOwner = in.readParcelable(ObjectOwner.class.getClassLoader());
        nflSeason = in.readInt();
        nflSeasonType = in.readString();
        preferredImage = in.readString();
        title = in.readString();
        tmsId = in.readString();
        week = in.readInt();
    }

    /**
     * Accessors return and store the given references directly, so lists and Dates are shared with
     * the caller, not copied.
     */
    public Authorizations getAuthorizations() {
        return authorizations;
    }

    public void setAuthorizations(Authorizations authorizations) {
        this.authorizations = authorizations;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAwayTeamId() {
        return awayTeamId;
    }

    public void setAwayTeamId(String awayTeamId) {
        this.awayTeamId = awayTeamId;
    }

    public String getBroadcastAiringType() {
        return broadcastAiringType;
    }

    public void setBroadcastAiringType(String broadcastAiringType) {
        this.broadcastAiringType = broadcastAiringType;
    }

    public String getCallSign() {
        return callSign;
    }

    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public List<String> getCountryCodes() {
        return countryCodes;
    }

    public void setCountryCodes(List<String> countryCodes) {
        this.countryCodes = countryCodes;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getDmaCodes() {
        return dmaCodes;
    }

    public void setDmaCodes(List<String> dmaCodes) {
        this.dmaCodes = dmaCodes;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Object getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(Object episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Object getGameCategory() {
        return gameCategory;
    }

    public void setGameCategory(Object gameCategory) {
        this.gameCategory = gameCategory;
    }

    public String getGameTerritory() {
        return gameTerritory;
    }

    public void setGameTerritory(String gameTerritory) {
        this.gameTerritory = gameTerritory;
    }

    public String getHomeTeamId() {
        return homeTeamId;
    }

    public void setHomeTeamId(String homeTeamId) {
        this.homeTeamId = homeTeamId;
    }

    public String getHostNetwork() {
        return hostNetwork;
    }

    public void setHostNetwork(String hostNetwork) {
        this.hostNetwork = hostNetwork;
    }

    public Object getIntendedAudience() {
        return intendedAudience;
    }

    public void setIntendedAudience(Object intendedAudience) {
        this.intendedAudience = intendedAudience;
    }

    public String getMcpObjectId() {
        return mcpObjectId;
    }

    public void setMcpObjectId(String mcpObjectId) {
        this.mcpObjectId = mcpObjectId;
    }

    public String getMcpPlaybackId() {
        return mcpPlaybackId;
    }

    public void setMcpPlaybackId(String mcpPlaybackId) {
        this.mcpPlaybackId = mcpPlaybackId;
    }

    public List<String> getNetworks() {
        return networks;
    }

    public void setNetworks(List<String> networks) {
        this.networks = networks;
    }

    public List<String> getIdentityProviderGroupIds() {
        return identityProviderGroupIds;
    }

    public void setIdentityProviderGroupIds(List<String> identityProviderGroupIds) {
        this.identityProviderGroupIds = identityProviderGroupIds;
    }

    public ObjectOwner getObjectOwner() {
        return objectOwner;
    }

    public void setObjectOwner(ObjectOwner objectOwner) {
        this.objectOwner = objectOwner;
    }

    public int getNflSeason() {
        return nflSeason;
    }

    public void setNflSeason(int nflSeason) {
        this.nflSeason = nflSeason;
    }

    public String getNflSeasonType() {
        return nflSeasonType;
    }

    public void setNflSeasonType(String nflSeasonType) {
        this.nflSeasonType = nflSeasonType;
    }

    public Date getOriginalAirDate() {
        return originalAirDate;
    }

    public void setOriginalAirDate(Date originalAirDate) {
        this.originalAirDate = originalAirDate;
    }

    public String getPreferredImage() {
        return preferredImage;
    }

    public void setPreferredImage(String preferredImage) {
        this.preferredImage = preferredImage;
    }

    public Object getSponsorInfo() {
        return sponsorInfo;
    }

    public void setSponsorInfo(Object sponsorInfo) {
        this.sponsorInfo = sponsorInfo;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTmsId() {
        return tmsId;
    }

    public void setTmsId(String tmsId) {
        this.tmsId = tmsId;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    /**
     * Android looks up this public static field to rebuild Items, and newArray returns an array of
     * nulls for the caller to fill.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Each write here must be matched by a read of the same type at the same position in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first, as JSON, because the constructor reads it first.
        dest.writeString(new Gson().toJson(authorizations));
        dest.writeString(awayTeamId);
        dest.writeString(broadcastAiringType);
        dest.writeString(callSign);
        dest.writeString(contentType);
        // A null list is written as a marker that createStringArrayList turns back into null.
        dest.writeStringList(countryCodes);
        dest.writeString(deliveryMethod);
        dest.writeString(description);
        dest.writeStringList(dmaCodes);
        dest.writeInt(duration);
        dest.writeString(externalId);
        dest.writeString(gameId);
        dest.writeString(gameTerritory);
        dest.writeString(homeTeamId);
        dest.writeString(hostNetwork);
        dest.writeString(mcpObjectId);
        dest.writeString(mcpPlaybackId);
        dest.writeStringList(networks);
        dest.writeStringList(identityProviderGroupIds);
        // flags is passed on to ObjectOwner, and the class name is written ahead of its fields so
        // the reader can find its CREATOR.
        dest.writeParcelable(objectOwner, flags);
        dest.writeInt(nflSeason);
        dest.writeString(nflSeasonType);
        dest.writeString(preferredImage);
        dest.writeString(title);
        dest.writeString(tmsId);
        // This is the last value in the stream, so anything added after it must be read after week
        // in the constructor.
        dest.writeInt(week);
    }
}
