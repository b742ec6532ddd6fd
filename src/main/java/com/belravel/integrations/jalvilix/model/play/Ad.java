/*
 * Parcels along with its parent without carrying any data.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Part of the play response that is parcelled along with its parent; no field of it is read.
 */
public class Ad implements Parcelable {

    protected Ad(Parcel in) {
    }

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
