/*
 * Immutable implementation of JalvilixPlaylistMetadata with a mutable builder. ImplBuilder
 * collects values through chained setters, and build copies them into a new instance's final
 * fields. Setter calls made after build therefore do not affect objects already built. equals,
 * hashCode and toString cover all eight fields, and null is treated as a value of its own.
 */
package com.jalvilix.androidsdk.player.playlist;

import javax.annotation.Nullable;

final class JalvilixPlaylistMetadataImpl extends JalvilixPlaylistMetadata {
    @Nullable
    private final String streamCueSec;
    @Nullable
    private final String streamCue;
    @Nullable
    private final String streamInfo;
    @Nullable
    private final String segmentInfo;
    @Nullable
    private final String streamId;
    @Nullable
    private final String timedMetadata;
    @Nullable
    private final String cdnProvider;
    @Nullable
    private final String sessionId;

    /**
     * Every builder field starts null, and a field not set before build stays null in the result.
     */
    static final class ImplBuilder extends MetadataBuilder {
        private String streamCueSec;
        private String streamCue;
        private String streamId;
        private String streamInfo;
        private String timedMetadata;
        private String segmentInfo;
        private String cdnProvider;
        private String sessionId;

        @Override
        public MetadataBuilder setCdnProvider(String cdnProvider) {
            this.cdnProvider = cdnProvider;
            return this;
        }

        @Override
        public MetadataBuilder setSegmentInfo(String segmentInfo) {
            this.segmentInfo = segmentInfo;
            return this;
        }

        @Override
        public MetadataBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        @Override
        public MetadataBuilder setStreamCue(String streamCue) {
            this.streamCue = streamCue;
            return this;
        }

        @Override
        public MetadataBuilder setStreamCueSec(String streamCueSec) {
            this.streamCueSec = streamCueSec;
            return this;
        }

        @Override
        public MetadataBuilder setStreamId(String streamId) {
            this.streamId = streamId;
            return this;
        }

        @Override
        public MetadataBuilder setStreamInfo(String streamInfo) {
            this.streamInfo = streamInfo;
            return this;
        }

        @Override
        public MetadataBuilder setTimedMetadata(String timedMetadata) {
            this.timedMetadata = timedMetadata;
            return this;
        }

        @Override
        public JalvilixPlaylistMetadata build() {
            // All eight arguments are Strings, so the compiler cannot catch a swap. The order here
            // must match the constructor's parameter order, which differs from the order in which
            // the builder declares its fields.
            return new JalvilixPlaylistMetadataImpl(streamCueSec, streamCue, streamInfo, segmentInfo, streamId, timedMetadata, cdnProvider, sessionId);
        }
    }

    private JalvilixPlaylistMetadataImpl(@Nullable String streamCueSec, @Nullable String streamCue, @Nullable String streamInfo, @Nullable String segmentInfo, @Nullable String streamId, @Nullable String timedMetadata, @Nullable String cdnProvider, @Nullable String sessionId) {
        this.streamCueSec = streamCueSec;
        this.streamCue = streamCue;
        this.streamInfo = streamInfo;
        this.segmentInfo = segmentInfo;
        this.streamId = streamId;
        this.timedMetadata = timedMetadata;
        this.cdnProvider = cdnProvider;
        this.sessionId = sessionId;
    }

    @Nullable
    @Override
    public String getCdnProvider() {
        return cdnProvider;
    }

    @Nullable
    @Override
    public String getSegmentInfo() {
        return segmentInfo;
    }

    @Nullable
    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Nullable
    @Override
    public String getStreamCue() {
        return streamCue;
    }

    @Nullable
    @Override
    public String getStreamCueSec() {
        return streamCueSec;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the getters, so any JalvilixPlaylistMetadata with the same values is
        // equal.
        if (o instanceof JalvilixPlaylistMetadata) {
            JalvilixPlaylistMetadata that = (JalvilixPlaylistMetadata) o;
            // Each field is compared null-safely: two nulls are equal, one null is not, and
            // otherwise String.equals decides. This side's fields are read directly and the other
            // side's through getters, so a different subclass with the same values also compares
            // equal.
            return ((this.streamCueSec == null) ? (that.getStreamCueSec() == null) : this.streamCueSec.equals(that.getStreamCueSec())) && ((this.streamCue == null) ? (that.getStreamCue() == null) : this.streamCue.equals(that.getStreamCue())) && ((this.streamInfo == null) ? (that.getStreamInfo() == null) : this.streamInfo.equals(that.getStreamInfo())) && ((this.segmentInfo == null) ? (that.getSegmentInfo() == null) : this.segmentInfo.equals(that.getSegmentInfo())) && ((this.streamId == null) ? (that.getStreamId() == null) : this.streamId.equals(that.getStreamId())) && ((this.timedMetadata == null) ? (that.getTimedMetadata() == null) : this.timedMetadata.equals(that.getTimedMetadata())) && ((this.cdnProvider == null) ? (that.getCdnProvider() == null) : this.cdnProvider.equals(that.getCdnProvider())) && ((this.sessionId == null) ? (that.getSessionId() == null) : this.sessionId.equals(that.getSessionId()));
        }
        return false;
    }

    @Nullable
    @Override
    public String getStreamId() {
        return streamId;
    }

    @Nullable
    @Override
    public String getStreamInfo() {
        return streamInfo;
    }

    @Nullable
    @Override
    public String getTimedMetadata() {
        return timedMetadata;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in the same order as equals, multiplies by 1000003 and
        // XORs in the field's hash, with null contributing 0. Int overflow simply wraps. Because
        // the same fields decide equals, equal objects always get equal hashes. For example, when
        // all fields are null the result is 1 multiplied by 1000003 eight times, wrapped to an
        // int.
        int h = 1;
        h *= 1000003;
        h ^= (streamCueSec == null) ? 0 : this.streamCueSec.hashCode();
        h *= 1000003;
        h ^= (streamCue == null) ? 0 : this.streamCue.hashCode();
        h *= 1000003;
        h ^= (streamInfo == null) ? 0 : this.streamInfo.hashCode();
        h *= 1000003;
        h ^= (segmentInfo == null) ? 0 : this.segmentInfo.hashCode();
        h *= 1000003;
        h ^= (streamId == null) ? 0 : this.streamId.hashCode();
        h *= 1000003;
        h ^= (timedMetadata == null) ? 0 : this.timedMetadata.hashCode();
        h *= 1000003;
        h ^= (cdnProvider == null) ? 0 : this.cdnProvider.hashCode();
        h *= 1000003;
        h ^= (sessionId == null) ? 0 : this.sessionId.hashCode();
        return h;
    }

    @Override
    public String toString() {
        // Null fields print as "null", because string concatenation converts null that way.
        return "JalvilixPlaylistMetadata{"
                + "streamCueSec=" + streamCueSec + ", "
                + "streamCue=" + streamCue + ", "
                + "streamInfo=" + streamInfo + ", "
                + "segmentInfo=" + segmentInfo + ", "
                + "streamId=" + streamId + ", "
                + "timedMetadata=" + timedMetadata + ", "
                + "cdnProvider=" + cdnProvider + ", "
                + "sessionId=" + sessionId
                + "}";
    }

}
