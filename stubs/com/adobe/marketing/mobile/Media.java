// Stand-in for the Adobe Experience Platform Mobile SDK (Adobe marketing, not served by any registry).
// The media objects are plain maps of what they were built from.
package com.adobe.marketing.mobile;

import java.util.HashMap;

public class Media {
    public enum MediaType { Video, Audio }

    public enum Event {
        AdBreakStart, AdBreakComplete, AdStart, AdComplete, ChapterStart, ChapterComplete,
        SeekStart, SeekComplete, BufferStart, BufferComplete, BitrateChange
    }

    /**
     * Never throws in this stub, unlike the real registration when it fails.
     */
    public static void registerExtension() throws InvalidInitException {
        MobileCore.record("registerExtension Media");
    }

    public static MediaTracker createTracker() {
        return new MediaTracker();
    }

    public static HashMap<String, Object> createMediaObject(String name, String id, double length, String streamType, MediaType type) {
        return map("name", name, "id", id, "length", length, "streamType", streamType, "mediaType", type);
    }

    public static HashMap<String, Object> createAdBreakObject(String name, long position, double startTime) {
        return map("name", name, "position", position, "startTime", startTime);
    }

    public static HashMap<String, Object> createAdObject(String name, String id, long position, double length) {
        return map("name", name, "id", id, "position", position, "length", length);
    }

    public static HashMap<String, Object> createChapterObject(String name, long position, double length, double startTime) {
        return map("name", name, "position", position, "length", length, "startTime", startTime);
    }

    public static HashMap<String, Object> createQoEObject(long bitrate, double startupTime, double fps, long droppedFrames) {
        return map("bitrate", bitrate, "startupTime", startupTime, "fps", fps, "droppedFrames", droppedFrames);
    }

    private static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
