/*
 * Holds a parsed VAST document as plain mutable objects and turns it into the player's ad JSON. A
 * Vast keeps its ads either in adBuffet or, once a sequenced ad appears, in adPod, and
 * Ad.compareTo orders ads by sequence. toJson reads only part of each Ad: the first
 * LinearCreative's media files, tracking events, clicks and first icon, plus the ad's impressions.
 * The parse helpers on PricingModel, MediaFileDelivery and FlexibleOffset share one rule: with
 * strict true, unknown or missing input throws IllegalArgumentException, otherwise they return
 * null.
 */
package com.jalvilix.androidsdk.util.vast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * The VAST 2/3 document model that VastParser fills.
 */
public class VastModels {

    /**
     * A checked exception that carries only a message, with no cause.
     */
    public static class VastException extends Exception {
        public VastException(String message) {
            super(message);
        }
    }

    public static class Vast {
        public String version;
        public String error;
        /** Ads without a sequence. */
        public List<Ad> adBuffet = new LinkedList<>();
        /** Sequenced ads in sequence order; null until the first one is found. */
        public List<Ad> adPod;

        /**
         * The pod (or else the buffet) as the player's ad JSON (see util.VastAd), one entry per
         * ad with a linear creative; the media file is the first progressive mp4, else the first.
         */
        public JSONArray toJson() throws JSONException {
            JSONArray out = new JSONArray();
            // When any sequenced ad was found, only the pod is emitted and every buffet ad is left
            // out of the result.
            for (Ad ad : adPod != null ? adPod : adBuffet) {
                LinearCreative linear = null;
                // Only the first linear creative of an ad is used; later linear creatives are
                // skipped.
                for (Creative c : ad.creatives)
                    if (c instanceof LinearCreative) { linear = (LinearCreative) c; break; }
                // An ad with only companion or non-linear creatives gets no entry, so the array
                // can be shorter than the ad list.
                if (linear == null) continue;
                // This is the fallback choice: the first media file of any type, or null when the
                // creative lists none.
                MediaFile media = linear.mediaFiles.isEmpty() ? null : linear.mediaFiles.get(0);
                // For example, [webm progressive, mp4 streaming, mp4 with no delivery] picks the
                // third, because a null delivery does not count as streaming; contains("mp4")
                // matches "video/mp4".
                for (MediaFile m : linear.mediaFiles)
                    if (m.type != null && m.type.contains("mp4") && m.delivery != MediaFileDelivery.STREAMING) { media = m; break; }
                JSONObject trackers = new JSONObject();
                // JSONObject.append collects values under a key into an array, so two "start"
                // events become ["u1", "u2"] under "start", beside the impression and
                // clickTracking keys.
                for (TrackingEvent t : linear.trackingEvents) trackers.append(t.type, t.value);
                for (String url : ad.impressions) trackers.append("impression", url);
                for (String url : linear.clickTracking) trackers.append("clickTracking", url);
                if (linear.clickThrough != null) trackers.append("clickThrough", linear.clickThrough);
                // In org.json, put with a null value removes the key, so a missing id or title is
                // simply absent; duration is -1 when no Duration was read.
                JSONObject json = new JSONObject()
                        .put("ad_id", ad.id).put("ad_title", ad.adTitle).put("duration", linear.duration)
                        .put("ad_parameters", linear.adParameters).put("trackers", trackers);
                if (media != null) {
                    // VPAID is detected case-insensitively from the media file's apiFramework, and
                    // then "format" is "vpaid" instead of the MIME type.
                    boolean vpaid = "VPAID".equalsIgnoreCase(media.apiFramework);
                    json.put("play_url", media.url).put("format", vpaid ? "vpaid" : media.type).put("vpaid", vpaid)
                            .put("width", media.width).put("height", media.height);
                }
                // Only the first icon is exported.
                if (!linear.icons.isEmpty()) {
                    Icon icon = linear.icons.get(0);
                    JSONObject i = new JSONObject().put("click_through", icon.clickThrough)
                            .put("click_tracking", new JSONArray(icon.clickTracking)).put("view_tracking", new JSONArray(icon.viewTracking));
                    // Only a static resource gives an "image_url"; iframe and HTML icons export
                    // their clicks and tracking without an image.
                    if (icon.resource instanceof StaticResource) i.put("image_url", ((StaticResource) icon.resource).url);
                    json.put("icon", i);
                }
                out.put(json);
            }
            return out;
        }
    }

    public static class Ad implements Comparable<Ad> {
        public String id;
        public int sequence;
        public AdSystem adSystem;
        public String adTitle;
        public String description;
        public String advertiser;
        public String survey;
        public Pricing pricing;
        public List<String> errors = new LinkedList<>();
        public List<String> impressions = new LinkedList<>();
        public List<Creative> creatives = new LinkedList<>();
        public List<Extension> extensions = new LinkedList<>();

        @Override
        public int compareTo(Ad other) {
            // Sorts by ascending sequence; equal sequences compare as 0, so a stable sort such as
            // Collections.sort keeps them in document order.
            return Integer.compare(sequence, other.sequence);
        }
    }

    public static class AdSystem {
        public String version;
        public String value;
    }

    public enum PricingModel {
        CPM, CPC, CPE, CPV;

        /**
         * Matches constant names ignoring case, so "cpm" gives CPM; a null value matches nothing,
         * and unlike MediaFileDelivery.parse there is no trimming, so " CPM" is unknown.
         */
        public static PricingModel parse(String value, boolean strict) {
            for (PricingModel m : values())
                if (m.name().equalsIgnoreCase(value))
                    return m;
            if (strict)
                throw new IllegalArgumentException("Unknown pricing model: " + value);
            return null;
        }
    }

    public static class Pricing {
        public PricingModel model;
        public String currency;
        public double value;
    }

    public static class Creative {
        public String id;
        public int sequence;
        public String adId;
        public String apiFramework;
    }

    public static class LinearCreative extends Creative {
        public FlexibleOffset skipOffset;
        public String adParameters;
        /** Milliseconds; negative until a Duration is read. */
        public long duration = -1;
        public List<MediaFile> mediaFiles = new LinkedList<>();
        public List<TrackingEvent> trackingEvents = new LinkedList<>();
        public String clickThrough;
        public List<String> clickTracking = new LinkedList<>();
        public List<String> customClicks = new LinkedList<>();
        public List<Icon> icons = new LinkedList<>();
        public List<Object> extensions = new LinkedList<>();
    }

    public static class CompanionAdsCreative extends Creative {
        public List<Companion> companions = new LinkedList<>();
    }

    public static class NonLinearAdsCreative extends Creative {
        public List<TrackingEvent> trackingEvents = new LinkedList<>();
        public List<NonLinear> nonLinears = new LinkedList<>();
    }

    /** A companion's or icon's creative resource. */
    public static class Resource {
    }

    public static class StaticResource extends Resource {
        public String creativeType;
        public String url;
    }

    public static class IFrameResource extends Resource {
        public String url;
    }

    public static class HtmlResource extends Resource {
        public String value;
    }

    public static class Companion {
        public String id;
        public int width;
        public int height;
        public Resource resource;
        public String clickThrough;
        public List<String> viewTracking = new LinkedList<>();
        public List<String> clickTracking = new LinkedList<>();
    }

    public static class NonLinear {
        public String id;
        public List<String> clickTracking = new LinkedList<>();
        public long minSuggestedDuration;
    }

    public static class Icon {
        public String program;
        public int width;
        public int height;
        public String xPosition;
        public String yPosition;
        public long duration;
        public long offset;
        public String apiFramework;
        public Resource resource;
        public String clickThrough;
        public List<String> clickTracking = new LinkedList<>();
        public List<String> viewTracking = new LinkedList<>();
    }

    public enum MediaFileDelivery {
        PROGRESSIVE, STREAMING;

        public static MediaFileDelivery parse(String value, boolean strict) {
            for (MediaFileDelivery d : values())
                if (d.name().equalsIgnoreCase(value == null ? null : value.trim()))
                    return d;
            if (strict)
                throw new IllegalArgumentException("Unknown delivery: " + value);
            return null;
        }
    }

    public static class MediaFile {
        public String id;
        public MediaFileDelivery delivery;
        public String type;
        public long bitrate;
        public long minBitrate;
        public long maxBitrate;
        public int width;
        public int height;
        public boolean scalable;
        public boolean maintainAspectRatio;
        public String codec;
        public String apiFramework;
        public String url;
    }

    public static class TrackingEvent {
        public String type;
        public String value;
        public FlexibleOffset offset;
    }

    /** An offset given either as a time (HH:MM:SS(.mmm), in ms) or as a percentage of the ad. */
    public static class FlexibleOffset {
        /**
         * Selects how value is read: as a percentage of the ad when true, and as a parsed time
         * otherwise.
         */
        public boolean isPercent;
        public long value;

        public static FlexibleOffset parse(String value, boolean strict) {
            // Null, empty and whitespace-only strings all count as missing.
            if (value == null || value.trim().isEmpty()) {
                if (strict)
                    throw new IllegalArgumentException("Missing offset");
                return null;
            }
            FlexibleOffset offset = new FlexibleOffset();
            String v = value.trim();
            // For example, "25%" sets isPercent and parses "25" to 25; any other text goes to
            // VastHelpers.timeStringToLong, and 0 is the default passed to both helpers.
            if (v.endsWith("%")) {
                offset.isPercent = true;
                offset.value = VastHelpers.stringToLong(v.substring(0, v.length() - 1), strict, 0L);
            } else {
                offset.value = VastHelpers.timeStringToLong(v, strict, 0L);
            }
            return offset;
        }
    }

    public static class Extension {
        public String type;
        public String value;
    }
}
