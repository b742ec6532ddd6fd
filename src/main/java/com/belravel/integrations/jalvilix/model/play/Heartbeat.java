/*
 * Groups a tracking server string, a publisher string and a nested Mapping parsed from JSON, and
 * carries them through a Parcel in the order tracking server, publisher, mapping.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Heartbeat implements Parcelable {

    @SerializedName("tracking_server")
    @Expose
    private String trackingServer;
    @SerializedName("publisher")
    @Expose
    private String publisher;
    @SerializedName("mapping")
    @Expose
    private Mapping mapping;

    protected Heartbeat(Parcel in) {
        trackingServer = in.readString();
        publisher = in.readString();
        // Mapping is read last because writeToParcel writes it last. Its class loader lets the
        // framework find Mapping's CREATOR, and a null mapping comes back null.
        mapping = in.readParcelable(Mapping.class.getClassLoader());
    }

    public static final Creator<Heartbeat> CREATOR = new Creator<Heartbeat>() {
        @Override
        public Heartbeat createFromParcel(Parcel in) {
            return new Heartbeat(in);
        }

        @Override
        public Heartbeat[] newArray(int size) {
            return new Heartbeat[size];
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same order the constructor reads: the two strings, then the Mapping, whose own
        // writeToParcel receives these flags.
        dest.writeString(trackingServer);
        dest.writeString(publisher);
        dest.writeParcelable(mapping, flags);
    }
}
