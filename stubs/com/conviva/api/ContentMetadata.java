// Stand-in for the Conviva SDK (not served by any registry): content metadata stream types.
package com.conviva.api;

public class ContentMetadata {
    public enum StreamType {
        UNKNOWN, LIVE, VOD
    }
}
