/*
 * A Parcelable with no state: writing stores nothing, and reading makes a fresh, empty instance.
 */
package com.belravel.nba.mobile.home.data;

import android.os.Parcel;
import android.os.Parcelable;

/** An authorization of a DMA lookup result (nothing reads its fields yet). */
public class DMAAuthorization implements Parcelable
{
    public static final Creator<DMAAuthorization> CREATOR = new Creator<DMAAuthorization>()
    {
        @Override
        public DMAAuthorization createFromParcel(Parcel in)
        {
            // Nothing is read from the parcel, matching writeToParcel, which writes nothing.
            return new DMAAuthorization();
        }

        @Override
        public DMAAuthorization[] newArray(int size)
        {
            return new DMAAuthorization[size];
        }
    };

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }
}
