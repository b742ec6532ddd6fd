/*
 * Holds the eight optional string values that playlist tags can carry and writes them out as JSON.
 * Instances come from newBuilder, which returns the package's JalvilixPlaylistMetadataImpl
 * builder. Any getter may return null when its value was never set.
 */
package com.jalvilix.androidsdk.player.playlist;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JalvilixPlaylistMetadata {

    public static MetadataBuilder newBuilder() {
        return new JalvilixPlaylistMetadataImpl.ImplBuilder();
    }

    @Nullable
    public abstract String getStreamCueSec();

    @Nullable
    public abstract String getStreamCue();

    @Nullable
    public abstract String getStreamId();

    @Nullable
    public abstract String getStreamInfo();

    @Nullable
    public abstract String getTimedMetadata();

    @Nullable
    public abstract String getSegmentInfo();

    @Nullable
    public abstract String getCdnProvider();

    @Nullable
    public abstract String getSessionId();

    /**
     * putOpt skips null values, so fields that were never set are left out of the object rather
     * than written as JSON null. For example, setting only a stream id gives an object with just
     * "jalvilixStreamId".
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.putOpt("jalvilixStreamCueSec", getStreamCueSec());
        result.putOpt("jalvilixStreamCue", getStreamCue());
        result.putOpt("jalvilixStreamInfo", getStreamInfo());
        result.putOpt("jalvilixStreamId", getStreamId());
        result.putOpt("jalvilixSegmentInfo", getSegmentInfo());
        result.putOpt("jalvilixTimedMetadata", getTimedMetadata());
        result.putOpt("jalvilixCDNProvider", getCdnProvider());
        result.putOpt("jalvilixSessionID", getSessionId());

        return result;
    }

    /**
     * Setters return the builder so calls can be chained; setting a field again replaces the
     * earlier value.
     */
    abstract static class MetadataBuilder {

        public abstract MetadataBuilder setStreamCueSec(String streamCueSec);

        public abstract MetadataBuilder setStreamCue(String streamCue);

        public abstract MetadataBuilder setStreamId(String streamId);

        public abstract MetadataBuilder setStreamInfo(String streamInfo);

        public abstract MetadataBuilder setTimedMetadata(String timedMetadata);

        public abstract MetadataBuilder setSegmentInfo(String segmentInfo);

        public abstract MetadataBuilder setCdnProvider(String cdnProvider);

        public abstract MetadataBuilder setSessionId(String sessionId);

        public abstract JalvilixPlaylistMetadata build();
    }
}
