/*
 * Maps player stream time onto a playlist of blocks and their discs, each with a stream start and
 * a content start, and turns playhead movement into ad and content callbacks. updatePosition runs
 * per tick: it locates the block and disc, fires leave and enter events when either changes, and
 * usually ends with onSegmentProgress. seekTo takes a content time and may route playback through
 * an unplayed ad first, holding the real target until that ad ends. Played ads are flagged, and
 * graceElapsed lets isAdAllowed skip ads early on.
 */
package com.jalvilix.androidsdk.player.hls;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the playhead across the {@link HlsParser.Block}s and {@link HlsParser.Chapter}s of a playlist
 * and reports ad and content transitions to the listener.
 */
public class StreamTracker {
    private final static String TAG = "StreamTracker";
    /**
     * locate picks a zero-duration block starting within this many seconds of the time instead of
     * the block after it.
     */
    private final static float SNAP_THRESHOLD = 0.4f;
    private AdPlaybackListener callback;
    private HlsParser.Playlist playlist;

    /**
     * Raw stream time from the last updatePosition call; seekTo uses it as the seek start.
     */
    private double playheadPosition;
    /**
     * -1 until the first tick; while both currentBlock and currentChapter are -1, updatePosition
     * sends the initial markers and onAdEvent.
     */
    private int currentBlock;
    private int currentChapter;
    /**
     * Target stream time and block index saved by seekTo when an ad intercepts a seek; -1 means
     * none, and both are released when the current ad block is left.
     */
    private double pendingSeekPosition;
    private int pendingSeekChapter;
    /**
     * Seconds of content watched in steps under one second, compared with the configured grace
     * period.
     */
    private double graceElapsed;
    /**
     * Set by seekTo and cleared by the next updatePosition after its block handling.
     */
    private boolean seeking;

    public StreamTracker(HlsParser.Playlist playlist, AdPlaybackListener callback) {
        this.playlist = playlist;
        this.callback = callback;
        resetState();
    }

    private void resetState() {
        currentBlock = currentChapter = -1;
        pendingSeekPosition = pendingSeekChapter = -1;
        seeking = false;
        graceElapsed = 0.0d;
    }

    /**
     * Mapping function.
     *
     * @param time virtual stream time
     * @return absolute position of the chapter and stream
     */
    private PlaybackPosition findPosition(double time) {
        // Converts content time to a stream position; times in the last three seconds are clamped,
        // so with a 600 s playlist 599 becomes 597.
        if (time > (playlist.getTotalDuration() - 3.0d)) {
            time = playlist.getTotalDuration() - 3.0d;
        }

        PlaybackPosition pp = new PlaybackPosition();
        pp.time = time;

        // The condition reads (next block's content start below time) or (current block is an ad),
        // so the walk never stops on an ad block.
        int block_index = 0;
        for (; block_index < (playlist.getBlockCount() - 1) && playlist.getBlock(block_index + 1).getContentStart() < time
                || playlist.getBlock(block_index).getType() == HlsParser.SegmentType.AD; block_index++) {
        }
        pp.blockIndex = block_index;

        HlsParser.Block block = playlist.getBlock(block_index);

        int chapter_index = 0;
        // Picks the last disc whose content start is below time, defaulting to disc 0.
        for (; chapter_index < (block.getDiscCount() - 1); chapter_index++) {
            if (block.getDisc(chapter_index + 1).getContentStart() < time) {
            } else {
                break;
            }
        }
        pp.chapterIndex = chapter_index;
        HlsParser.Disc chapter = block.getDisc(chapter_index);
        if (null == chapter) {
            AnvtLog.e(TAG, "Unable to find chapter. ");
            return null;
        }

        // Stream time is the disc's stream start plus the offset into it, e.g. start 120, content
        // start 90, time 100 gives 130; ad blocks drop the offset.
        double block_time = chapter.getStart();

        if (block.getType() != HlsParser.SegmentType.AD) {
            block_time += (time - chapter.getContentStart());
        }

        pp.chapterTime = block_time;

        return pp;

    }

    /**
     * Total playlist duration.
     *
     * @return duration
     */
    public double getDuration() {
        return playlist.getTotalDuration();
    }

    /**
     * This method will report the current playhead.
     */
    public void updatePosition(double time) {
        // Only small steps through content count toward the grace period: 10.0 to 10.5 adds 0.5,
        // while a jump from 10 to 15 adds nothing.
        if (!seeking && currentBlock != -1 && playlist.getBlock(currentBlock).getType() == HlsParser.SegmentType.CONTENT) {
            if (Math.abs(time - playheadPosition) < 1.0d) {
                graceElapsed += Math.abs(time - playheadPosition);
            }
        }

        // Stored before the listener check so seekTo always starts from the latest time.
        playheadPosition = time;
        if (null == callback) {
            logError(TAG, "Player is not set!");
            return;
        }

        // First tick only: report the unplayed ad markers and the total duration with playlist
        // info, or an empty object.
        if (currentBlock == -1 && currentChapter == -1) {
            sendAdBlocks();
            JSONObject jsonObject = new JSONObject();
            if (playlist != null && playlist.info != null) {
                jsonObject = playlist.info;
            }
            callback.onAdEvent(playlist.getTotalDuration(), jsonObject);
        }

        // The 0.1 s look-ahead plus locate's 0.2 s border make ticks roughly 0.3 to 0.1 s before a
        // block start return here with no callback, e.g. 59.75 before a block at 60.
        PlaybackPosition pp = locate(time + 0.1d, true);
        if (null == pp) {
            AnvtLog.d(TAG, "border, don't compute.");
            return;
        }
        int currentD = pp.blockIndex;
        int currentDisc = pp.chapterIndex;

        boolean changeBlock = currentD != currentBlock;
        if (changeBlock) {
            if (currentBlock != -1) {
                HlsParser.Block block = playlist.getBlock(currentBlock);
                // Leaving an ad block resets grace after a preroll or when configured, reports its
                // end and tracking, and flags it so it is neither played nor marked again.
                if (block.getType() == HlsParser.SegmentType.AD) {
                    //Block is an ad.
                    if (currentBlock == 0 || JalvilixConfig.getInstance().video.resetGracePeriodForMidrolls) {
                        graceElapsed = 0.0d;
                    }

                    callback.onStateChanged(currentChapter);
                    JSONArray jArray = block.getTracking();
                    callback.onTrackingReceived(jArray);
                    block.setFlagged(true);
                    sendAdBlocks();

                    // A seek redirected to this ad now continues to its saved target.
                    if (pendingSeekPosition != -1) {
                        final double pos = pendingSeekPosition;
                        final int cb = pendingSeekChapter;

                        pendingSeekPosition = -1;
                        pendingSeekChapter = -1;
                        callback.onAdPodStatus(pos, currentBlock, cb);
                    }
                } else {
                    // The flag is false when the content block was left because of a seek.
                    callback.onFlagChanged(block.getTypeIndex(), !seeking);
                }
            }

            HlsParser.Block nextBlock = playlist.getBlock(currentD);

            if (nextBlock.getType() == HlsParser.SegmentType.AD) {
                boolean isAdAllowed = isAdAllowed(currentD);
                AnvtLog.d(TAG, "Next block is ad:" + isAdAllowed);
                // An unflagged, allowed ad is announced; its type is preroll for block 0, postroll
                // for the last block and midroll otherwise.
                if (!nextBlock.isFlagged() && isAdAllowed) {
                    int chapterIndex = nextBlock.getTypeIndex();

                    int chapterCount = nextBlock.getDiscCount();
                    double duration = nextBlock.getDuration();
                    ArrayList<Double> list = nextBlock.getDurations();

                    double[] durations = new double[list.size()];
                    for (int i = 0; i < durations.length; i++) {
                        durations[i] = list.get(i);
                    }
                    double pos = nextBlock.getContentStart();

                    String type;
                    if (currentD == 0) {
                        type = "preroll";
                    } else if (currentD == (playlist.getBlockCount() - 1)) {
                        type = "postroll";
                    } else {
                        type = "midroll";
                    }

                    JSONArray jArray = nextBlock.getTracking();
                    callback.onAdBreakLoaded(chapterIndex, chapterCount, duration, durations, type, pos, jArray);
                } else {
                    // Otherwise the ad is skipped by a jump to the next block's start, and
                    // currentBlock records that block; if the ad is last, the jump goes to the
                    // playlist end, progress is reported complete and currentBlock stays
                    // unchanged.
                    currentD++;
                    if (currentD > playlist.getBlockCount()) {
                        // Completed playback
                        return;
                    } else if (currentD == playlist.getBlockCount()) {
                        currentD -= 1;
                        double pos = playlist.getBlock(currentD).getStart() + playlist.getBlock(currentD).getDuration();

                        callback.onAdPodStatus(pos, currentD, currentD);
                        callback.onSegmentProgress(playlist.getTotalDuration(), playlist.getTotalDuration(), time, currentD, currentDisc);
                        return;
                    }
                    double pos = playlist.getBlock(currentD).getStart();
                    callback.onAdPodStatus(pos, currentD, currentD);
                }
            } else {
                // Entering content reports its type index, duration and content start.
                int index = nextBlock.getTypeIndex();
                double duration = nextBlock.getDuration();
                callback.onPositionUpdate(index, duration, nextBlock.getContentStart());

            }

            currentBlock = currentD;
            // -1 forces the disc-change branch below to run for the new block.
            currentChapter = -1;
        }

        // The seek flag lasts only through the first block handling after a seek.
        seeking = false;

        HlsParser.Block block = playlist.getBlock(currentBlock);

        boolean changeDisc = currentChapter != currentDisc;
        if (changeDisc) {
            // Leaving an ad disc reports its end once; splice is then set on every disc left, so
            // re-entering it sends neither that end nor onAdPlaybackData again.
            if (currentChapter != -1) {
                HlsParser.Disc disc = block.getDisc(currentChapter);
                if (disc != null) {
                    if (!(disc.getType() == HlsParser.SegmentType.AD)) {
                    } else {
                        if (!disc.splice) {
                            callback.onStateChanged(currentChapter);
                        } else {
                        }
                    }
                    disc.splice = true;
                }
            }

            currentChapter = currentDisc;
            HlsParser.Disc disc = block.getDisc(currentDisc);
            // A missing disc ends the tick without onSegmentProgress.
            if (disc == null) {
                return;
            }
            final JSONObject ad = disc.getAdJson();
            if (null != ad) {
                // A disc whose ad JSON has a positive ad_count and is not yet spliced gets
                // onAdPlaybackData with block-level counts and durations.
                int ad_count = ad.optInt("ad_count", 0);

                if (ad_count > 0) {
                    int chapterIndex = block.getTypeIndex();

                    int chapterCount = block.getDiscCount();
                    double duration = block.getDuration();
                    double pos = block.getContentStart();

                    String type;
                    if (currentD == 0) {
                        type = "preroll";
                    } else if (currentD == (playlist.getBlockCount() - 1)) {
                        type = "postroll";
                    } else {
                        type = "midroll";
                    }

                    final ArrayList<Double> list = block.getDurations();

                    final double[] durations = new double[list.size()];
                    for (int i = 0; i < durations.length; i++) {
                        durations[i] = list.get(i);
                    }

                    if (!disc.splice) {
                        AnvtLog.d("ANVHLS", "onVastAdStarted time:" + time);
                        callback.onAdPlaybackData(disc.getAdJson(), chapterIndex, chapterCount, pos, duration,
                                type, durations, currentDisc, disc.getDuration());

                    }
                }
            }

            JSONObject vast = disc.toJson();

            // In ad blocks the disc JSON is tagged with the break type and sent on every entry,
            // spliced or not.
            if (null != vast) {
                if (block.getType() == HlsParser.SegmentType.AD) {
                    double duration = disc.getDuration();
                    try {
                        String type;
                        if (currentD == 0) {
                            type = "preroll";
                        } else if (currentD == (playlist.getBlockCount() - 1)) {
                            type = "postroll";
                        } else {
                            type = "midroll";
                        }
                        vast.put("type", type);
                    }catch (JSONException e2)
                    {
                        e2.printStackTrace();
                    }
                    callback.onAdResponse(currentDisc, duration, vast);
                }
            }
        }


        callback.onSegmentProgress(pp.time, playlist.getTotalDuration(), time, currentD, currentDisc);
    }

    /**
     * Converts a content time to stream time, or returns -1 when no disc is found.
     */
    public double getStartTime(double time) {
        PlaybackPosition pp = findPosition(time);
        if (null == pp) {
            return -1;
        }
        return pp.chapterTime;
    }

    private void logError(String tag, String line) {
        System.err.println(tag + " " + line);
    }

    public boolean seekTo(double seekTime) {
        // Set before any check, so even a rejected seek marks the next tick as seek-driven.
        seeking = true;

        if (null == callback) {
            AnvtLog.e(TAG, "Seek request received but the application is gone.");
            return false;
        }

        PlaybackPosition startPosition;
        PlaybackPosition endPosition = findPosition(seekTime);
        // The start uses locate without adjustment, so an ad block under the playhead is kept and
        // the ad block check below can see it.
        startPosition = locate(playheadPosition, false);

        if (null == endPosition || null == startPosition) {
            return false;
        }

        AnvtLog.d(TAG, "Seek from " + startPosition);
        AnvtLog.d(TAG, "Seek to " + endPosition);

        double startBlockTime = startPosition.time;
        int startBlockIndex = startPosition.blockIndex;

        double endBlockTime = endPosition.chapterTime;
        double endTime = endPosition.time;
        int endBlockIndex = endPosition.blockIndex;

        // Get the current block, if we can't find it something went terribly wrong.
        HlsParser.Block block = playlist.getBlock(startBlockIndex);
        if (null == block) {
            AnvtLog.e(TAG, "Unable to determine current block: " + startBlockIndex);
            return false;
        }

        // Seeks are refused while an ad block plays.
        if (block.getType() == HlsParser.SegmentType.AD) {
            AnvtLog.e(TAG, "Unable to seek during ad block");
            return false;
        }

        // Forward seeks outside the grace period are checked for unplayed ads on the way.
        boolean canForward = isAdAllowed(startBlockIndex);
        // With seeking set, isAdAllowed applies the grace period to every block but the first, so
        // early seeks skip the ad scan.
        if (!canForward) {
            AnvtLog.i(TAG, "Seeking during grace period.");
        }

        // Backward seeks and seeks inside the grace period go straight to the target.
        if (endTime < startBlockTime || !canForward) {
        } else {
            // Walk back from endBlock to startBlock and look for ads.
            HlsParser.Block adBlock = null;
            // Walking down from the target picks the unplayed ad nearest before it: start block 1,
            // target 4, unplayed ads in 2 and 3 gives block 3.
            for (int i = endBlockIndex; i > startBlockIndex; i--) {
                HlsParser.Block aBlock = playlist.getBlock(i);
                if (null != aBlock && !aBlock.isFlagged() && aBlock.getType() == HlsParser.SegmentType.AD &&
                        aBlock.getDiscCount() > 0) {
                    adBlock = aBlock;
                    break;
                }
            }

            if (null != adBlock) {
                AnvtLog.i(TAG, "Ad found. Seeking to ad");
                // The target is released in updatePosition when this ad block ends; true tells the
                // caller playback was redirected.
                pendingSeekPosition = endBlockTime;
                pendingSeekChapter = endBlockIndex;
                callback.onAdPodStatus(adBlock.getStart(), startBlockIndex, endBlockIndex);
                return true;
            }
        }

        // Any seek that is not redirected to an ad returns false, including a successful plain
        // seek.
        callback.onAdPodStatus(endBlockTime, startBlockIndex, endBlockIndex);
        return false;
    }

    /**
     * With adj set, ad blocks are not skipped and the 0.4 and 0.2 boundary snaps are applied.
     * Without it no snaps are applied and ad blocks are kept, using stream starts.
     */
    private PlaybackPosition locate(double time, boolean adj) {
        PlaybackPosition pp = new PlaybackPosition();
        // chapterTime keeps the input stream time; pp.time becomes the content time.
        pp.chapterTime = time;

        // Both branches pick the last block whose start is below time, defaulting to block 0.
        int block_index = 0;
        if (adj) {
            for (; block_index < (playlist.getBlockCount() - 1); block_index++) {
                if (playlist.getBlock(block_index + 1).getStart() < time) {
                } else {
                    break;
                }
            }
        } else {
            for (; block_index < (playlist.getBlockCount() - 1) && playlist.getBlock(block_index + 1).getStart() < time;
                    block_index++) {
            }
        }

        // Example: block 1 starts at 30 with zero duration and block 2 also at 30; at 30.2 the
        // walk reaches block 2, then snaps back to block 1.
        if (adj && block_index > 0) {
            HlsParser.Block block0 = playlist.getBlock(block_index - 1);
            if (Math.abs(block0.getStart() - time) < SNAP_THRESHOLD && block0.getDuration() == 0.0d) {
                block_index--;
            }
        }

        // Within 0.2 s of the next block's start the time counts as a border and null is returned.
        if (adj && block_index < (playlist.getBlockCount() - 1)) {
            HlsParser.Block block0 = playlist.getBlock(block_index + 1);
            if (Math.abs(block0.getStart() - time) < 0.2d) {
                return null;
            }
        }

        pp.blockIndex = block_index;
        HlsParser.Block block = playlist.getBlock(block_index);

        int chapter_index = 0;
        for (; chapter_index < (block.getDiscCount() - 1); chapter_index++) {
            if (block.getDisc(chapter_index + 1).getStart() < time) {
            } else {
                break;
            }
        }

        pp.chapterIndex = chapter_index;

        HlsParser.Disc chapter = block.getDisc(chapter_index);
        // In ad blocks pp.time is the disc's content start; in content it advances with the
        // stream; with no disc it stays 0.
        if (null != chapter) {

            double block_time = chapter.getContentStart();
            if (block.getType() != HlsParser.SegmentType.AD) {
                block_time += (time - chapter.getStart());
            }

            pp.time = block_time;
        }

        return pp;
    }

    /**
     * Block 0 is always allowed; natural playback skips the grace check unless configured;
     * otherwise watched time must exceed the grace period.
     */
    private boolean isAdAllowed(int blockIndex) {
        if (blockIndex == 0) {
            return true;
        }

        if (!seeking && !JalvilixConfig.getInstance().video.applyGracePeriodtoNaturalPlayback) {
            return true;
        }

        return graceElapsed > JalvilixConfig.getInstance().video.gracePeriod;
    }

    /**
     * Reports unflagged ad blocks that have discs as content-time markers and as percents, e.g.
     * content start 150 of 600 gives 25.0.
     */
    private void sendAdBlocks() {
        if (null == callback) {
            AnvtLog.e(TAG, "Seek request received but the application is gone.");
            return;
        }


        int numBlocks = playlist.getBlockCount();

        ArrayList<Integer> adBlocks = new ArrayList<>();

        for (int i = 0; i < numBlocks; i++) {
            HlsParser.Block vBlock = playlist.getBlock(i);
            boolean valid = vBlock.getDiscCount() > 0;
            if (vBlock.getType() == HlsParser.SegmentType.AD && valid && !vBlock.isFlagged()) {
                adBlocks.add(i);
            }
        }

        double[] durations = new double[adBlocks.size()];
        double[] percents = new double[adBlocks.size()];
        double totalDuration = playlist.getTotalDuration();

        int index = 0;
        for (Iterator<Integer> iterator = adBlocks.iterator(); iterator.hasNext(); index++) {
            int value = iterator.next();

            HlsParser.Block vBlock = playlist.getBlock(value);

            durations[index] = vBlock.getContentStart();
            percents[index] = (durations[index] / totalDuration) * 100;

        }

        callback.onDurationsUpdated(durations, percents);
    }

    /**
     * A mapped position: time is content time, chapterTime is stream time.
     */
    private class PlaybackPosition {
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "%.2f/%.2f blck:%d disc:%d (%.2f)", time, chapterTime, blockIndex,
                    chapterIndex, blockDuration);
        }

        double time;
        double chapterTime;
        double blockDuration;
        int blockIndex;
        int chapterIndex;
    }
}
