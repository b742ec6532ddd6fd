/*
 * Carries an owner's numeric id and name and parcels them in a fixed order, id then name, so the
 * constructor and writeToParcel must change together.
 */
package com.belravel.nba.mobile.home.dma.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ObjectOwner implements Parcelable {

    public int id;
    public String name;

    protected ObjectOwner(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<ObjectOwner> CREATOR = new Creator<ObjectOwner>() {
        @Override
        public ObjectOwner createFromParcel(Parcel in) {
            return new ObjectOwner(in);
        }

        @Override
        public ObjectOwner[] newArray(int size) {
            return new ObjectOwner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name may be null; Parcel writes and reads a null string as null.
        dest.writeInt(id);
        dest.writeString(name);
    }
}
