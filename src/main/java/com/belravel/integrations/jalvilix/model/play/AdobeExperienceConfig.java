/*
 * Holds the tracking server, publisher and Mapping of the Adobe Experience part of a playback
 * response. Gson parses it from the keys in @SerializedName, and it is parcelable so it can pass
 * between components.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdobeExperienceConfig implements Parcelable {

    @SerializedName("tracking_server")
    @Expose
    private String trackingServer;
    @SerializedName("publisher")
    @Expose
    private String publisher;
    @SerializedName("mapping")
    @Expose
    private Mapping mapping;

    protected AdobeExperienceConfig(Parcel in) {
        trackingServer = in.readString();
        publisher = in.readString();
        // The read order trackingServer, publisher, mapping must match writeToParcel. mapping is a
        // nested Parcelable read with Mapping's class loader, and a null written value comes back
        // null.
        mapping = in.readParcelable(Mapping.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trackingServer);
        dest.writeString(publisher);
        dest.writeParcelable(mapping, flags);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<AdobeExperienceConfig> CREATOR = new Creator<AdobeExperienceConfig>() {
        @Override
        public AdobeExperienceConfig createFromParcel(Parcel in) {
            return new AdobeExperienceConfig(in);
        }

        @Override
        public AdobeExperienceConfig[] newArray(int size) {
            // newArray lets the platform allocate typed arrays when it unparcels lists of this
            // class.
            return new AdobeExperienceConfig[size];
        }
    };

    public String getTrackingServer() {
        return trackingServer;
    }

    public void setTrackingServer(String trackingServer) {
        this.trackingServer = trackingServer;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public Mapping getMapping() {
        return mapping;
    }

    public void setMapping(Mapping mapping) {
        this.mapping = mapping;
    }
}
