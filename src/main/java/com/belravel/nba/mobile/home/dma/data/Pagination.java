/*
 * Wraps a single token string so it can pass between Android components as a Parcelable. The one
 * field is written and read as a string, so a null token comes back null.
 */
package com.belravel.nba.mobile.home.dma.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Pagination implements Parcelable {

    public String token;


    protected Pagination(Parcel in) {
        token = in.readString();
    }

    public static final Creator<Pagination> CREATOR = new Creator<Pagination>() {
        @Override
        public Pagination createFromParcel(Parcel in) {
            return new Pagination(in);
        }

        @Override
        public Pagination[] newArray(int size) {
            return new Pagination[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
    }
}
