package com.jalvilix.androidsdk.player.playlist;

import android.os.Bundle;

import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Duple;
import com.jalvilix.androidsdk.util.VastAd;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media asset, either content or an advertisement. Abstraction allowing paths and
 * content formats to be generalized.
 */
public class Playable {
    /**
     * Used in logs about play URL selection.
     */
    private static final String TAG = Playable.class.getSimpleName();
    private String captionUrl;

    public UUID getID() {
        return id;
    }

    /**
     * Allows for dynamic passed in info not known at creation.
     */
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /**
     * DRM license information for this playable.
     */
    private Duple<String, String> licenseInformation;

    public JalvilixPlaybackOptions getJalvilixPlaybackOptions() {
        return playbackOptions;
    }

    public void setJalvilixPlaybackOptions(JalvilixPlaybackOptions playbackOptions) {
        this.playbackOptions = playbackOptions;
    }


    private JalvilixPlaybackOptions playbackOptions;

    /**
     * Simple construction of given media type and ways to play it.
     *
     * @param url primary play url
     */
    protected Playable(URL url,
                       String format,
                       boolean vod,
                       JalvilixPlaybackOptions jalvilixPlaybackOptions) {
        this.vod = vod;
        this.format = parseFormat(format);
        // -1 means no ad duration known; setAdDuration ignores values that are not positive.
        adDuration = -1;
        extraInfo = new Bundle();
        currentUrlIndex = 0;

        // Index 0 is always the primary URL; backups are appended after it.
        playUrls = new ArrayList<>();
        playUrls.add(new PlayUrl(url));

        this.id = java.util.UUID.randomUUID();
        this.captionUrl = null;
        this.playbackOptions = jalvilixPlaybackOptions;
    }

    private String updateUrl = "";

    /**
     * Converts player rank to player comparison.
     */
    static public int comparePlayableFormats(String format1, String format2) {
        FormatType rank1 = parseFormat(format1);
        FormatType rank2 = parseFormat(format2);
        int match;
        if (rank1 == rank2) {
            // same because same object
            if (format1.equalsIgnoreCase("m3u8-variant"))
                match = 1;
            else if (format2.equalsIgnoreCase("m3u8-variant"))
                match = -1;
            else
                match = 0;
        } else {
            match = rank1.rank - rank2.rank;
        }
        return match;
    }

    /**
     * Creates new vod from a playurl.
     */
    static public Playable createNew(String playurl,
                                     String format,
                                     boolean vod,
                                     JalvilixPlaybackOptions jalvilixPlaybackOptions) {
        URL url;
        try {
            url = new URL(playurl);
        } catch (MalformedURLException e) {
            AnvtLog.e("PlayableURL", "Bad play URL!");
            // A malformed URL yields null instead of a Playable, so callers must check.
            return null;
        }

        return new Playable(url, format, vod, jalvilixPlaybackOptions);
    }

    /**
     * Creates playable ad from a vast ad description.
     *
     * @param vastJSON a VastAd description in JSON form
     * @param vod      true if Vod.
     */
    static public Playable createNewUsingVast(JSONObject vastJSON, boolean vod) {
        try {
            VastAd vastAd = new VastAd(vastJSON);
            // A VAST description without a play URL cannot become a playable.
            if (vastAd.getPlayURL() == null) {
                AnvtLog.d("PlayableVastAd", "No play URL! ");
                return null;
            }

            Playable ad = createNew(vastAd.getPlayURL(), vastAd.getFormat(), vod,
                                    JalvilixPlaybackOptions.getInstance()
                                   );
            if (ad != null) {
                // A non-positive duration from the ad leaves adDuration at -1.
                ad.setAdDuration(vastAd.getDuration());
                ad.setAd(vastAd);
            }
            return ad;
        } catch (JSONException e) {
            AnvtLog.d("PlayableVastAd", "VastAd JSON Exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * Adds a backup playable URL.
     *
     * @param url backup url as URL object.
     */
    public void addBackupPlayURL(URL url) {
        playUrls.add(new PlayUrl(url));
    }

    /**
     * Fetches ad duration in milliseconds.
     */
    public int getAdDuration() {
        return adDuration;
    }

    /**
     * Fetches ad duration in seconds.
     */
    public int getAdDurationInSeconds() {
        // Integer division truncates: 2500 ms gives 2, and the -1 default gives 0.
        return adDuration / 1000;
    }

    public String getCaptionUrl() {
        return captionUrl;
    }


    /**
     * Gets the current play URL. Returns null when in error (so caller should expect null).
     */
    public URL getCurrentPlayURL() {
        // Integer.MAX_VALUE marks that every URL has failed; call updatePlayURLIndex() first to
        // refresh it.
        return currentUrlIndex == Integer.MAX_VALUE ?
               null :
               playUrls.get(currentUrlIndex).url;
    }

    /**
     * Returns the media format.
     */
    public FormatType getFormat() {
        return format;
    }

    public Duple<String, String> getLicenseInformation() {
        return licenseInformation;
    }

    public int getNumPlayURLs() {
        return playUrls.size();
    }

    /**
     * Gets the play URL at a certain index.
     *
     * @param i the index into the url array
     * @return url
     */
    public URL getPlayURL(int i) {
        return playUrls.get(i).url;
    }

    /**
     * Returns the update url as a String.
     */
    public String getUpdateUrl() {
        return updateUrl;
    }

    public VastAd getVast() {
        return vastAd;
    }

    /**
     * Is this playable an advertisement?
     */
    public boolean isAd() {
        // An ad either has VAST data or was flagged directly with setAd(true).
        return (vastAd != null) || adFlag;
    }

    /**
     * Is this URL marked as having failed?
     *
     * @param index the index into the url array
     * @return true if marked bad, false if ok
     */
    public boolean isPlayURLFailed(int index) {
        return playUrls.get(index)
                       .isFailed();
    }

    /**
     * Is this playable backed by a Vast ad?
     */
    public boolean isVastAd() {
        return vastAd != null;
    }

    /**
     * A content playable may be for on-demand or live streaming.
     * This method returns true if the media backing this for vod, and not live streaming.
     */
    public boolean isVod() {
        return vod;
    }

    /**
     * Is this ad a VPAID ad?
     */
    public boolean isVpaidAd() {
        return isVastAd() && vastAd.isVpaidAd();
    }

    /**
     * Reset the error record, to give it a chance to succeed in all cases if transient.
     */
    public void resetErrorRecord() {
        // Clearing all failures lets the primary URL be chosen again on the next
        // updatePlayURLIndex().
        if (playUrls != null)
            for (PlayUrl p : playUrls) {
                p.setFailed(false);
            }
    }

    public void setAd(VastAd vastad) {
        vastAd = vastad;
        adFlag = true;
    }

    /**
     * Sets the duration of the ad.
     *
     * @param adDuration the duration in milliseconds
     */
    public void setAdDuration(int adDuration) {
        if (adDuration > 0)
            this.adDuration = adDuration;
    }

    public void setCaptionUrl(String captionUrl) {
        this.captionUrl = captionUrl;
    }

    public void setCurrentPlayUrl(URL url) {
        // Fails if currentUrlIndex is Integer.MAX_VALUE, so only call it while a URL is selected.
        playUrls.get(currentUrlIndex).url = url;
    }

    /**
     * Sets the DRM license information for this playable.
     *
     * @param licenseInformation duple of licenseUrl and licenseToken
     */
    public void setLicenseInformation(Duple<String, String> licenseInformation) {
        this.licenseInformation = licenseInformation;
    }

    /**
     * Sets failed state.
     *
     * @param fail true to mark as bad, false to mark as ok again
     */
    public void setPlayURLFailed(boolean fail) {
        // Out-of-range indexes, including the all-failed marker, are logged rather than thrown.
        if (currentUrlIndex < playUrls.size())
            playUrls.get(currentUrlIndex)
                    .setFailed(fail);
        else
            AnvtLog.e(TAG, "Current play url index is not available in playURLs. " + currentUrlIndex + "/" + playUrls
                    .size());
    }

    /**
     * Sets update url
     *
     * @param url url
     */
    public void setUpdateUrl(String url) {
        this.updateUrl = url;
    }

    @Override
    public String toString() {
        return "CP: isVod:" + vod + " isAd:" + adFlag;
    }

    /**
     * Connects final currentUrlIndex to a playable URL.
     */
    public void updatePlayURLIndex() {
        final int num = playUrls.size();
        // Keeps the current URL while it is valid and not in its failure window.
        if (currentUrlIndex < num && !isPlayURLFailed(currentUrlIndex)) {
            return; // current stream is ok (not failed)
        }
        // Here either stream is failed or index was bad so determine with url to use.
        for (int i = 0; i < num; i++) {
            if (!isPlayURLFailed(i)) {
                // The log message uses a 1-based index.
                if (i != 0) {
                    AnvtLog.d(TAG, "Stream failover: playing backup stream " + (i + 1) + " / " + num);
                }
                currentUrlIndex = i;
                return;
            }
        }
        // Only here if run out of URLs to play.
        currentUrlIndex = Integer.MAX_VALUE;
        AnvtLog.d(TAG, "No failover: Playing primary. ");
    }

    /**
     * Adds a backup play URL.
     *
     * @param backupUrl backup url as string.
     */
    public boolean addBackupPlayURL(String backupUrl) {
        try {
            URL url = new URL(backupUrl);
            playUrls.add(new PlayUrl(url));
            return true;
        } catch (MalformedURLException mfe) {
            AnvtLog.e("Playable.", "Backup URL is malformed.");
            return false;
        }
    }

    public void setAd(boolean flag) {
        adFlag = flag;
    }

    /**
     * Describes Content and Ad Media formats, ordered by player rank.
     */
    public enum FormatType {
        M3U8(2, "application/x-mpegurl"), // m3u8 variants or actual streams.
        DASH(3, "application/dash+xml"), // dash streams.
        MP4(1, "videos/mp4"),  // mp4 files.
        NULL(0, ""); // non-format

        @SuppressWarnings("FieldCanBeLocal")
        private final int rank; // larger rank is preferred
        private final String mimeType;

        FormatType(int rank, String mimeType) {
            this.rank = rank;
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /**
     * Actual or backup play urls.
     * A record of the last failure and its timestamp is stored.
     */
    private class PlayUrl {
        /**
         * A failure mark expires after 300000 ms, so a failed URL becomes usable again after five
         * minutes.
         */
        private final long timeoutMillis = 300000; // 5-minute timeout if failure.
        private long failedAtMillis = -1;

        private URL url;

        public PlayUrl(URL url) {
            this.url = url;
            failedAtMillis = -1; // no failure
        }

        public boolean isFailed() {
            // -1 means never failed; otherwise failed only while inside the timeout window.
            return failedAtMillis != -1 && (failedAtMillis + timeoutMillis) >
                                           System.currentTimeMillis();
        }

        public void setFailed(boolean fail) {
            if (fail) {
                failedAtMillis = System.currentTimeMillis();
            } else {
                failedAtMillis = -1;
            }
        }
    }

    private boolean vod;
    private int adDuration;
    private FormatType format;
    private VastAd vastAd = null;
    private boolean adFlag; // marks as an ad (doesn't say its vpaid or vast or null)
    private Bundle extraInfo;

    private UUID id;

    // backup play URL support
    private ArrayList<PlayUrl> playUrls; // 0 is the actual content while > 0 are the backups
    private int
            currentUrlIndex; // chosen play url is Integer.MAX_VALUE when none work

    private static FormatType parseFormat(String format) {
        FormatType result = FormatType.NULL;

        // Checked in this order, so a format naming both "dash" and "mp4" maps to DASH. The "dash"
        // and "mp4" checks are case-sensitive; unrecognized formats map to NULL.
        if (format == null || format.length() == 0) {
            // Default to null format
        } else if (format.equalsIgnoreCase("m3u8-variant") ||
                   format.equalsIgnoreCase("m3u8") ||
                   format.equalsIgnoreCase("application/x-mpegURL")) {
            result = FormatType.M3U8;
        } else if (format.contains("dash")) {
            result = FormatType.DASH;
        } else if (format.contains("mp4")) {
            result = FormatType.MP4;
        }

        return result;
    }
}
