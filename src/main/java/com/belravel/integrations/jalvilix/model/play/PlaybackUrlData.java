/*
 * Groups the init block, metadata, access URL and token of one playback response, filled by Gson
 * and passed on as a Parcelable in the order init, metadata, URL, token. The helper methods
 * serialize init or metadata again with a fresh Gson, which uses the @SerializedName keys, and
 * parse that text into an org.json object, falling back to an empty object on failure.
 */
package com.belravel.integrations.jalvilix.model.play;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackUrlData implements Parcelable {

    @SerializedName("init")
    @Expose
    private Init init;
    @SerializedName("metadata")
    @Expose
    private Metadata metadata;
    @SerializedName("accessUrl")
    @Expose
    private String accessUrl;
    @SerializedName("token")
    @Expose
    private Token token;

    /**
     * Each readParcelable gets its own type's class loader so that type's CREATOR can be found; a
     * null written by writeParcelable reads back as null.
     */
    protected PlaybackUrlData(Parcel in) {
        init = in.readParcelable(Init.class.getClassLoader());
        metadata = in.readParcelable(Metadata.class.getClassLoader());
        accessUrl = in.readString();
        token = in.readParcelable(Token.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(init, flags);
        dest.writeParcelable(metadata, flags);
        dest.writeString(accessUrl);
        dest.writeParcelable(token, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaybackUrlData> CREATOR = new Creator<PlaybackUrlData>() {
        @Override
        public PlaybackUrlData createFromParcel(Parcel in) {
            return new PlaybackUrlData(in);
        }

        @Override
        public PlaybackUrlData[] newArray(int size) {
            return new PlaybackUrlData[size];
        }
    };

    public Init getInit() {
        return init;
    }

    public void setInit(Init init) {
        this.init = init;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    /**
     * A default Gson skips static fields such as CREATOR and leaves out null fields, and it
     * returns the text null when init itself is null.
     */
    public String getInitStringified(){
        return new Gson().toJson(this.init);
    }

    public String getMetaDataStringified(){
        return new Gson().toJson(this.metadata);
    }

    /**
     * When init is null, the text null is not a JSON object, so the catch logs the error and
     * returns an empty object; this method never returns null.
     */
    public JSONObject getInitJSONObject()  {
        try {
            return new JSONObject(getInitStringified());
        } catch (JSONException ex) {
            Log.d("Error", ex.toString());
            return new JSONObject();
        }
    }

    /**
     * Works like getInitJSONObject but for metadata, so a missing metadata also yields an empty
     * object.
     */
    public JSONObject getMetadataJSONObject()  {
        try {
            return new JSONObject(getMetaDataStringified());
        } catch (JSONException ex) {
            Log.d("Error", ex.toString());
            return new JSONObject();
        }
    }
}
