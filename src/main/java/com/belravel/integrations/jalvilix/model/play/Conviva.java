/*
 * Wraps the Mapping of the Conviva part of a playback response, read by Gson from the "mapping"
 * key and carried through a Parcel as a nested object.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Conviva implements Parcelable {

    @SerializedName("mapping")
    @Expose
    private Mapping mapping;

    protected Conviva(Parcel in) {
        // Mapping's class loader lets readParcelable find its CREATOR; a null mapping written by
        // writeParcelable comes back null.
        mapping = in.readParcelable(Mapping.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mapping, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Conviva> CREATOR = new Creator<Conviva>() {
        @Override
        public Conviva createFromParcel(Parcel in) {
            return new Conviva(in);
        }

        @Override
        public Conviva[] newArray(int size) {
            return new Conviva[size];
        }
    };

    public Mapping getMapping() {
        return mapping;
    }

    public void setMapping(Mapping mapping) {
        this.mapping = mapping;
    }
}
