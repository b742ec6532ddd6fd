/*
 * Represents one broadcast event as parsed by Gson: two nested metadata objects plus six strings.
 * The strings cover title, description, broadcast start and end, callsign and an access rule id.
 * writeToParcel writes the two nested objects first with writeParcelable and then the strings, and
 * the Parcel constructor reads them in that same order, so the nested objects travel inside the
 * same Parcel. The broadcast timestamps are kept as raw strings, with no parsing and no check that
 * start comes before end.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Event implements Parcelable {

    @SerializedName("derived_metadata")
    @Expose
    private DerivedMetadata derivedMetadata;
    @SerializedName("custom_metadata_map")
    @Expose
    private CustomMetadataMap customMetadataMap;
    @SerializedName("def_title")
    @Expose
    private String defTitle;
    @SerializedName("def_description")
    @Expose
    private String defDescription;
    @SerializedName("ts_broadcast_start")
    @Expose
    private String tsBroadcastStart;
    @SerializedName("ts_broadcast_end")
    @Expose
    private String tsBroadcastEnd;
    @SerializedName("def_callsign")
    @Expose
    private String defCallsign;
    @SerializedName("access_rule_id")
    @Expose
    private String accessRuleId;

    /**
     * readParcelable needs each nested type's class loader to find its CREATOR. A nested object
     * written as null comes back null, and the strings can only be read after both nested objects
     * have been consumed.
     */
    protected Event(Parcel in) {
        derivedMetadata = in.readParcelable(DerivedMetadata.class.getClassLoader());
        customMetadataMap = in.readParcelable(CustomMetadataMap.class.getClassLoader());
        defTitle = in.readString();
        defDescription = in.readString();
        tsBroadcastStart = in.readString();
        tsBroadcastEnd = in.readString();
        defCallsign = in.readString();
        accessRuleId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested object's class name before its contents, which is
        // what lets the constructor restore it; null is allowed and is written as a marker.
        dest.writeParcelable(derivedMetadata, flags);
        dest.writeParcelable(customMetadataMap, flags);
        dest.writeString(defTitle);
        dest.writeString(defDescription);
        dest.writeString(tsBroadcastStart);
        dest.writeString(tsBroadcastEnd);
        dest.writeString(defCallsign);
        dest.writeString(accessRuleId);
    }

    /**
     * Returns the nested object itself, not a copy, so changes made through it show up in this
     * Event.
     */
    public DerivedMetadata getDerivedMetadata() {
        return derivedMetadata;
    }

    public void setDerivedMetadata(DerivedMetadata derivedMetadata) {
        this.derivedMetadata = derivedMetadata;
    }

    public CustomMetadataMap getCustomMetadataMap() {
        return customMetadataMap;
    }

    public void setCustomMetadataMap(CustomMetadataMap customMetadataMap) {
        this.customMetadataMap = customMetadataMap;
    }

    public String getDefTitle() {
        return defTitle;
    }

    public void setDefTitle(String defTitle) {
        this.defTitle = defTitle;
    }

    public String getDefDescription() {
        return defDescription;
    }

    public void setDefDescription(String defDescription) {
        this.defDescription = defDescription;
    }

    public String getTsBroadcastStart() {
        return tsBroadcastStart;
    }

    public void setTsBroadcastStart(String tsBroadcastStart) {
        this.tsBroadcastStart = tsBroadcastStart;
    }

    public String getTsBroadcastEnd() {
        return tsBroadcastEnd;
    }

    public void setTsBroadcastEnd(String tsBroadcastEnd) {
        this.tsBroadcastEnd = tsBroadcastEnd;
    }

    public String getDefCallsign() {
        return defCallsign;
    }

    public void setDefCallsign(String defCallsign) {
        this.defCallsign = defCallsign;
    }

    public String getAccessRuleId() {
        return accessRuleId;
    }

    public void setAccessRuleId(String accessRuleId) {
        this.accessRuleId = accessRuleId;
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
