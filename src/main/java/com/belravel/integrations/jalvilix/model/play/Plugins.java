/*
 * Bundles six optional plugin configuration objects that Gson fills from the JSON keys named in
 * each @SerializedName, and makes the bundle Parcelable. Reading and writing go through the same
 * six fields in the same order, and each field is handled by its own class's Parcelable code, so
 * any field may be null on either side.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Plugins implements Parcelable{

    @SerializedName("conviva")
    @Expose
    private Conviva conviva;
    @SerializedName("dfp")
    @Expose
    private Dfp dfp;
    @SerializedName("pal")
    @Expose
    private Pal pal;
    @SerializedName("nielsentvr")
    @Expose
    private Nielsentvr nielsentvr;
    @SerializedName("heartbeat")
    @Expose
    private Heartbeat heartbeat;
    @SerializedName("adobeExperienceConfig")
    @Expose
    private AdobeExperienceConfig adobeExperienceConfig;

    /**
     * This order must match writeToParcel exactly, because readParcelable consumes entries in
     * sequence. Swapping two lines would put an object of one type into another type's field and
     * fail with a cast error.
     */
    protected Plugins(Parcel in) {
        conviva = in.readParcelable(Conviva.class.getClassLoader());
        dfp = in.readParcelable(Dfp.class.getClassLoader());
        pal = in.readParcelable(Pal.class.getClassLoader());
        nielsentvr = in.readParcelable(Nielsentvr.class.getClassLoader());
        heartbeat = in.readParcelable(Heartbeat.class.getClassLoader());
        adobeExperienceConfig = in.readParcelable(AdobeExperienceConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the object's own data and writes a null
        // marker for a missing plugin, so a plugin absent from the JSON comes back as null.
        dest.writeParcelable(conviva, flags);
        dest.writeParcelable(dfp, flags);
        dest.writeParcelable(pal, flags);
        dest.writeParcelable(nielsentvr, flags);
        dest.writeParcelable(heartbeat, flags);
        dest.writeParcelable(adobeExperienceConfig, flags);
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors for this object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel calls the protected constructor, and newArray returns an array of nulls of
     * the given length.
     */
    public static final Creator<Plugins> CREATOR = new Creator<Plugins>() {
        @Override
        public Plugins createFromParcel(Parcel in) {
            return new Plugins(in);
        }

        @Override
        public Plugins[] newArray(int size) {
            return new Plugins[size];
        }
    };

    public Conviva getConviva() {
        return conviva;
    }

    public void setConviva(Conviva conviva) {
        this.conviva = conviva;
    }

    public Dfp getDfp() {
        return dfp;
    }

    public void setDfp(Dfp dfp) {
        this.dfp = dfp;
    }

    public Pal getPal() {
        return pal;
    }

    public void setPal(Pal pal) {
        this.pal = pal;
    }

    public Nielsentvr getNielsentvr() {
        return nielsentvr;
    }

    public void setNielsentvr(Nielsentvr nielsentvr) {
        this.nielsentvr = nielsentvr;
    }

    public Heartbeat getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }

    public AdobeExperienceConfig getAdobeExperienceConfig() {
        return adobeExperienceConfig;
    }

    public void setAdobeExperienceConfig(AdobeExperienceConfig adobeExperienceConfig) {
        this.adobeExperienceConfig = adobeExperienceConfig;
    }

}
