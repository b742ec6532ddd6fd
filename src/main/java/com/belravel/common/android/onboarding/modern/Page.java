/*
 * Holds one onboarding page as Gson reads it from the config JSON, with public fields named after
 * the JSON keys. It crosses into a parcel as a single JSON string, written by writeToParcel and
 * read back by CREATOR. A field therefore survives the trip only as far as Gson can write and read
 * it.
 */
package com.belravel.common.android.onboarding.modern;

import android.os.Parcel;
import android.os.Parcelable;

import com.belravel.common.android.onboarding.OnboardingPage;
import com.google.gson.Gson;

import java.util.List;

/**
 * A page of the onboarding config: its kind (a page with a gradient and a skip button, a detail
 * page, or a web page with the app's JavaScript bridge), its text as HTML or the URL of its web
 * page, its buttons and the yc:// actions it runs when it opens. It travels in a parcel as the
 * config's JSON.
 */
public class Page implements Parcelable
{
    public enum Type { PAGE, DETAIL, HTML }

    public String id;
    public Type type;
    public String styleId;
    public String descriptionHtml;
    public String descriptionUrl;
    public String nextPageId;
    public OnboardingPage.PageActionType actionType;
    public Orientation buttonOrientation;
    public List<PageButton> buttons;
    public List<String> actions;

    @Override
    public int describeContents()
    {
        // No file descriptors are carried, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Page> CREATOR = new Creator<Page>()
    {
        @Override
        public Page createFromParcel(Parcel source)
        {
            // Reads back the one string writeToParcel wrote.
            return new Gson().fromJson(source.readString(), Page.class);
        }

        @Override
        public Page[] newArray(int size)
        {
            // The framework fills these empty slots itself.
            return new Page[size];
        }
    };
}
