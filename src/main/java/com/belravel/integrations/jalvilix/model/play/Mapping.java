/*
 * Bundles five nested objects parsed by Gson from the keys named in their annotations: context,
 * video, ad break, ad and chapter. Each is parceled with writeParcelable and readParcelable in
 * that fixed order. Any of them may be null, whether absent from the JSON or set to null, and it
 * comes back null after unparceling.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mapping implements Parcelable {

    /**
     * Context here names a type in this package, since no import brings in another; it is not
     * android.content.Context.
     */
    @SerializedName("context")
    @Expose
    private Context context;
    @SerializedName("video")
    @Expose
    private Video video;
    @SerializedName("adBreak")
    @Expose
    private AdBreak adBreak;
    @SerializedName("ad")
    @Expose
    private Ad ad;
    @SerializedName("chapter")
    @Expose
    private Chapter chapter;

    /**
     * Reads the five objects in the order writeToParcel wrote them. Swapping two lines would hand
     * one type's stored object to another type's field and fail with a ClassCastException.
     */
    protected Mapping(Parcel in) {
        context = in.readParcelable(Context.class.getClassLoader());
        video = in.readParcelable(Video.class.getClassLoader());
        adBreak = in.readParcelable(AdBreak.class.getClassLoader());
        ad = in.readParcelable(Ad.class.getClassLoader());
        chapter = in.readParcelable(Chapter.class.getClassLoader());
    }

    public static final Creator<Mapping> CREATOR = new Creator<Mapping>() {
        @Override
        public Mapping createFromParcel(Parcel in) {
            return new Mapping(in);
        }

        @Override
        public Mapping[] newArray(int size) {
            return new Mapping[size];
        }
    };

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public AdBreak getAdBreak() {
        return adBreak;
    }

    public void setAdBreak(AdBreak adBreak) {
        this.adBreak = adBreak;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(context, flags);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(adBreak, flags);
        dest.writeParcelable(ad, flags);
        dest.writeParcelable(chapter, flags);
    }
}
