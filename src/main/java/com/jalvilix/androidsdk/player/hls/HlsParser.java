/*
 * Builds a three-level timeline model, a Playlist of Blocks, each Block of Discs, each Disc of
 * Segments, from one of two sources. parse2 reads HLS media playlist text line by line. Cue and
 * segment-info tags fill a pending Segment, which #EXTINF commits to the open Disc. A
 * discontinuity closes the Disc, and a new Block starts whenever the disc type changes;
 * computeTimes then assigns absolute and content-only start times. parseAdInterstitials lays
 * content gaps and ad breaks from a JSON description straight onto the timeline, setting times as
 * it goes. Segment getters reach block data through weak parent links, which only addSegment and
 * addDisc set, and Playlist.nextSegment walks segments with cursors that reset() rewinds.
 */
package com.jalvilix.androidsdk.player.hls;

import com.jalvilix.androidsdk.util.ANVUtilityFunctions;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HlsParser {
	private static final String TAG = "a";
	/**
	 * Tags are matched as prefixes with startsWith, except DISCONTINUITY, which parse2 compares
	 * whole and case-insensitively, so the longer DISCONTINUITY_SEQUENCE tag never counts as a
	 * discontinuity.
	 */
	private class Tags {
		static final String DISCONTINUITY_SEQUENCE = "#EXT-X-DISCONTINUITY-SEQUENCE:";
		static final String DISCONTINUITY = "#EXT-X-DISCONTINUITY";
		static final String EXTINF = "#EXTINF:";
		static final String STREAM_CUE_SEC = "#JALVILIX-STREAM-CUE-SEC:";
		static final String STREAM_CUE = "#JALVILIX-STREAM-CUE:";
		static final String ENDLIST = "#EXT-X-ENDLIST";
		static final String SEGMENT_INFO = "#JALVILIX-SEGMENT-INFO:";
	}
	/**
	 * UNKNOWN is the starting type of every new Segment, Disc and Block; a Disc or Block added
	 * through addSegment or addDisc takes the type of its first child.
	 */
	public enum SegmentType {
		CONTENT,
		SLATE,
		AD,
		UNKNOWN
	}

	/**
	 * Parse attributes from stream info and segment types (AD / Content)
	 * #JALVILIX-SEGMENT-INFO:TYPE=CONTENT|SLATE|AD
	 *
	 */
	private HashMap<String, String> parseAttributes(String tag, String msg) {
		// Splits the text after the tag on commas and each piece on '='; keys keep the case
		// written in the line and values keep any quotes, so "TYPE=AD" stores key "TYPE" with
		// value "AD".
		HashMap<String, String> attr = new HashMap<String, String>(5);

		// When nothing follows the tag, an empty map is returned, so callers see no attributes
		// rather than an error.
		if ( tag.length() >= msg.length()) {
			AnvtLog.e(TAG, "Unable to parse m3u8 line: " + msg);
			return attr;
		}

		String[] attributes = msg.substring(tag.length()).trim().split(",");
		for ( String str : attributes ) {
			String[] chunk = str.split("=");
			// A piece with no '=' or with more than one '=' splits into other than two parts, so
			// it is logged and dropped.
			if ( chunk != null && chunk.length == 2 ) {
				attr.put(chunk[0], chunk[1]);
			} else {
				AnvtLog.e(TAG, "Unable to extract data from m3u8 line: " + msg);
			}
		}

		return attr;
	}

	/**
	 * Pending segment, disc and block objects carry state across lines and are committed only at
	 * #EXTINF, discontinuity and endlist tags. Without #EXT-X-ENDLIST the open disc and block
	 * never reach the playlist.
	 */
	public Playlist parse2(String text) {
		final Scanner scanner = new Scanner(text);
		Playlist playlist = new Playlist();
		Block block = new Block();
		Disc disc = new Disc();
		Segment segment = new Segment();

		// Parse line by line
		while (scanner.hasNext()) {
			// hasNext looks for a token, so whitespace-only lines at the end of the text end the
			// loop.
			final String line = scanner.nextLine();

			// Stream cue data for the segment that follows
			if ( line.startsWith(Tags.STREAM_CUE) ) {
				// A later cue line for the same pending segment replaces the earlier one.
				segment.adJson = ANVUtilityFunctions.parseANVStreamCue(line.substring(Tags.STREAM_CUE.length()).trim());
			} else

			// Stream cue seconds are only used when no stream cue was given for the segment
			if ( line.startsWith(Tags.STREAM_CUE_SEC) && segment.adJson == null) {
				segment.adJson = ANVUtilityFunctions.parseANVStreamCueSec(line.substring(Tags.STREAM_CUE_SEC.length()).trim());
			} else

			//
			// #JALVILIX-SEGMENT-INFO:TYPE=CONTENT|SLATE|AD
			//
			if ( line.startsWith(Tags.SEGMENT_INFO) ) {
				// The lookup uses the lowercase key "type", so only a key written exactly so is
				// found. A missing key sets UNKNOWN, while an unrecognised value leaves the
				// pending segment's type unchanged.
				final HashMap<String, String> params = parseAttributes(Tags.SEGMENT_INFO, line);
				if ( params.containsKey("type") ) {
					if (params.get("type").equalsIgnoreCase("ad")) {
						segment.type = SegmentType.AD;
					} else if (params.get("type").equalsIgnoreCase("master")) {
						// A segment-info type of "master" marks content.
						segment.type = SegmentType.CONTENT;
					} else if (params.get("type").equalsIgnoreCase("slate")) {
						segment.type = SegmentType.SLATE;
					}
				} else {
					segment.type = SegmentType.UNKNOWN;
				}
			} else

			// #EXTINF:10.467,[TITLE="..."]
			// <url>
			if (line.startsWith(Tags.EXTINF)) {
				// For "#EXTINF:10.467," the values are ["10.467"]. A bare "#EXTINF:" gives an
				// empty array and falls to the invalid-line branch.
				String[] tmp = splitLineValues(Tags.EXTINF, line);
				if (tmp != null && tmp.length >= 1 ) {
					try {
						// If parsing fails, as for "#EXTINF: " whose value is "", the 0.1 s
						// default from the Segment constructor stays.
						segment.duration = Double.parseDouble(tmp[0]);
					} catch ( NumberFormatException e) {
						AnvtLog.e(TAG, "Unable to parse segment duration: " + line);
					}

					// Read Url on next line (always follows)
					final String url = scanner.nextLine();
					// The URL line is read even when it is a tag, so that tag is consumed without
					// being handled and the segment keeps a null url. An #EXTINF on the last line
					// makes nextLine throw NoSuchElementException.
					if ( url.startsWith("#")) {
						AnvtLog.e(TAG, "Unable to parse segment url: " + url);
					} else {
						segment.url = url;
					}

					// disc and segment types are expected to match
					if ( disc.getSegmentCount() > 0 && disc.type != segment.type ) {
						// A type mismatch is only logged; the segment is still added below.
						AnvtLog.e(TAG, "Critical error. Segment type is not equal to disc type!");
					}
					// addSegment numbers the segment, links it to this disc, and sets the disc
					// type if this is its first segment.
					disc.addSegment(segment);

					// Recreate segment
					segment = new Segment();
				} else {
					AnvtLog.e(TAG, "Invalid segment line: " + line);
				}

			} else

			if ( line.startsWith(Tags.DISCONTINUITY_SEQUENCE) ) {
				/* ignore */
			} else

			if ( line.equalsIgnoreCase(Tags.DISCONTINUITY) ) {
				// A discontinuity before any segment, or right after another one, is skipped so no
				// empty disc is created.
				if ( disc.getSegmentCount() == 0 ) {
					continue;
				}

				// A block holds discs of one type. When the finished disc differs from the block's
				// type, the block is committed and a new one started; e.g. discs CONTENT, AD, AD,
				// CONTENT give blocks [C], [A, A], [C], with the last one committed only later.
				if ( block.getDiscCount() > 0 && block.getType() != disc.type ) {
					/* add block */
					playlist.addBlock(block);
					block = new Block();
				}

				/* add disc to block */
				block.addDisc(disc);
				disc = new Disc();

			} else

			if ( line.startsWith(Tags.ENDLIST) ) {
				/* add current disc to block */
				if ( disc.getSegmentCount() == 0 ) {
					// The open disc is empty, so only the open block, if it has discs, is
					// committed.
					if ( block.getDiscCount() > 0 ) {
						/* add block to playlist */
						playlist.addBlock(block);
					}
					continue;
				}

				// Same type-change rule as at a discontinuity, applied before the final disc is
				// added.
				if ( block.getDiscCount() > 0 && block.getType() != disc.type ) {
					/* add block */
					playlist.addBlock(block);
					block = new Block();
				}

				block.addDisc(disc);
				/* add block to playlist */
				playlist.addBlock(block);
			}
		}

		scanner.close();

		// Runs after every block is added; it overwrites the start and content-start values that
		// addBlock set.
		playlist.computeTimes();
		String output = playlist.toDebugString();
		AnvtLog.d(TAG, output);
		return playlist;
	}

	/**
	 * A run of consecutive discs sharing one type. The duration field is written only by
	 * parseAdInterstitials, while getDuration always sums the disc durations, so an ad block with
	 * no discs reports 0 there.
	 */
	class Block {
		/**
		 * Position in the playlist's block list, set by Playlist.addBlock.
		 */
		private int index;
		private SegmentType type;
		private JSONArray tracking;
		private double duration;
		private double start;
		private double contentStart;
		private boolean flagged;
		/**
		 * Ordinal among blocks of the same kind. AD blocks have their own counter, and all other
		 * types share one, as assigned by Playlist.addBlock.
		 */
		private int typeIndex;
		public JSONArray getTracking() {
			return tracking;
		}

		public double getDuration() {
			// Sums disc durations; e.g. discs of 10.0 and 5.5 s give 15.5.
			double d = 0;
			for ( Disc disc : discs ) {
				d += disc.getDuration();
			}
			return d;
		}

		public ArrayList<Double> getDurations() {
			// One entry per disc, in disc order.
			ArrayList<Double> durations = new ArrayList<Double>();
			for ( Disc disc : discs ) {
				durations.add( disc.getDuration() );
			}
			return durations;
		}

		public boolean isFlagged() {
			return flagged;
		}

		private ArrayList<Disc> discs = new ArrayList<Disc>();

		public Block() {
			start = -1; /* set when the times are assigned */
			contentStart = 0; /* set on adding to the playlist */
			type = SegmentType.UNKNOWN;
		}

		public SegmentType getType() {
			return type;
		}

		public int getTypeIndex() {
			return typeIndex;
		}

		public String getDebugString() {

			StringBuffer buffer = new StringBuffer();
			for ( Disc disc : discs )  {
				final String cmsg = String.format("%.2f", disc.contentStart);
				final String smsg = String.format("%.2f", disc.start);
				final String dmsg = String.format("%.2f", disc.getDuration());

				buffer.append("\t Disc: " + disc.index + " t:" + disc.type + " n:" +  disc.getSegmentCount() + "\t" + cmsg + "/" + smsg + "(" + dmsg +") ===\n");
			}

			return buffer.toString();
		}

		public int getDiscCount() {
			return discs.size();
		}

		public Disc getDisc(int discIndex) {
			// An index past the end returns null, but a negative index still throws from
			// ArrayList.get.
			if ( discIndex >= discs.size() ) {
				return null;
			}
			return discs.get(discIndex);
		}

		public double getContentStart() {
			return contentStart;
		}

		public double getStart() {
			return start;
		}

		public String getVastMetaUrl() {
			for ( Disc disc : discs ) {
				/* 1. get disc adjson to get vast_meta_url */
				JSONObject json = disc.getAdJson();
				if ( json != null && json.optString("vast_meta_url") != null ) {
					return json.optString("vast_meta_url");
				}
			}

			return null;
		}

		public void setFlagged(boolean flagged) {
			this.flagged = flagged;
		}

		public void addDisc(Disc disc) {
			// Because the index equals the list position, disc indexes run 0, 1, 2 … in order of
			// addition.
			disc.index = discs.size(); // set identifier to position index in array
			// This back link lets Segment getters reach the block. Discs added straight to the
			// discs list do not get it.
			disc.block = new WeakReference<Block>(this);
			discs.add(disc);

			if ( type == SegmentType.UNKNOWN ) {
				type = disc.type;
			} else
			if ( type != disc.type ) {
				AnvtLog.e(TAG, "Adding segment of type " + disc.type + " to a disc. of type " + type);
			}
		}

		/**
		 * The parameters are working copies: each disc gets the running absolute start and content
		 * start, then the absolute start advances by every disc while the content start advances
		 * only past CONTENT discs. E.g. start 30, content start 20, discs AD 15 then CONTENT 10
		 * give AD 30/20 and CONTENT 45/20.
		 */
		protected void assignTimes(double start, double contentStart) {
			this.contentStart = contentStart;
			this.start = start;

			for ( Disc disc : discs ) {
				disc.setTimes(start, contentStart);

				final double duration = disc.getDuration();
				if ( disc.type == SegmentType.CONTENT ) {
					contentStart += duration;
				}

				start += duration;
			}
		}
	}

	/**
	 * Consecutive segments of one type between two discontinuities, or one ad built from
	 * interstitial JSON.
	 */
	class Disc {
		private ArrayList<Segment> segments = new ArrayList<>();
		private double start;
		private double contentStart;
		private SegmentType type = SegmentType.UNKNOWN;
		/**
		 * Position within the block when added through addDisc; parseAdInterstitials instead
		 * stores the ad's sequence number minus one.
		 */
		private int index = 0;
		private WeakReference<Block> block;
		public boolean splice;

		/**
		 * Filled only by parseAdInterstitials; parse2 leaves both null.
		 */
		private JSONArray tracking;
		private String adId;

		public double getDuration() {
			double d = 0;
			for ( Segment seg : segments ) {
				d += seg.getDuration();
			}

			return d;
		}

		public SegmentType getType() {
			return type;
		}

		public String getSegmentsDebug() {
			StringBuffer buffer = new StringBuffer();
			for (Segment seg : segments) {
				buffer.append("\t\t" + seg + "\n");
			}

			return buffer.toString();
		}

		public double getStart() {
			return start;
		}

		public double getContentStart() {
			return contentStart;
		}

		public int getSegmentCount() {
			return segments.size();
		}

		public void setTimes(double start, double contentStart) {
			this.contentStart = contentStart;
			this.start = start;
		}

		/**
		 * Requires at least one segment, since it reads the first segment's cue text. With
		 * org.json, putting a null tracking array or ad id leaves that key out.
		 */
		public JSONObject toJson() {
			try {
				JSONObject json = new JSONObject();
				/* required */
				json.put("tracking", tracking);
				json.put("adID", adId);
				json.put("adJson", segments.get(0).adJson);

				return json;
			} catch (JSONException e) {
				AnvtLog.e(TAG, "Error creating adInfo json object");
				e.printStackTrace();
			}

			return new JSONObject();
		}

		/**
		 * Parses the first segment's cue text on every call. Returns null for an empty disc, a
		 * missing cue, or text that is not a JSON object.
		 */
		public JSONObject getAdJson() {
			if (segments.size() == 0 )
				return null;
			final String adJson = segments.get(0).adJson;
			if ( adJson == null )
				return null;

			try {
				return new JSONObject(adJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		public void addSegment(Segment seg) {
			// Same numbering and typing rules as Block.addDisc, one level down.
			seg.index = segments.size();
			seg.disc = new WeakReference<Disc>(this);
			segments.add(seg);

			if ( type == SegmentType.UNKNOWN ) {
				type = seg.type;
			} else
			if ( type != seg.type ) {
				AnvtLog.e(TAG, "Adding segment of type " + seg.type + " to a disc. of type " + type);
			}
		}
	}

	class Segment {
		private SegmentType type;
		private String adJson;
		private double duration;
		private int index;
		private String url;

		private WeakReference<Disc> disc;

		public double getDuration() {
			return duration;
		}

		public Segment() {
			url = null;
			type = SegmentType.UNKNOWN;
			// Segments whose #EXTINF duration fails to parse keep this 0.1 s default.
			duration = 0.1;
			index = 0;
		}

		@Override
		public String toString() {
			return "Seg: " + duration + " " + type;
		}

		/**
		 * These getters answer only for AD segments that have a disc link. Segments built by
		 * parseAdInterstitials are added to disc lists directly, leaving the link null, so they
		 * get -1 or an empty array.
		 */
		public double getBlockContentStart() {
			if ( type == SegmentType.AD && disc != null && disc.get() != null )  {
				return disc.get().block.get().contentStart;
			}
			return -1;
		}

		public int getBlockDiscCount() {
			// This getter also checks the disc's block link before using it.
			if ( type == SegmentType.AD && disc != null && disc.get() != null && disc.get().block != null && disc.get().block.get() != null )  {
				return disc.get().block.get().getDiscCount();
			}
			return -1;
		}

		public double[] getBlockDurations() {
			if ( type == SegmentType.AD && disc != null && disc.get() != null )  {
				ArrayList<Double> l = disc.get().block.get().getDurations();

				// Copies the boxed per-disc durations into a primitive array, one entry per disc.
				double[] d = new double[l.size()];
				for ( int i = 0; i < l.size(); i++ )
					d[i] = l.get(i);
				return d;
			}
			return new double[0];
		}

		public int getBlockTypeIndex() {
			if ( type == SegmentType.AD && disc != null && disc.get() != null )  {
				return disc.get().block.get().typeIndex;
			}
			return -1;
		}

		public int getDiscIndex() {
			if ( type == SegmentType.AD && disc != null && disc.get() != null )  {
				return disc.get().index;
			}
			return -1;
		}
	}

	public static final class Playlist {

		private ArrayList<Block> blocks;
		/**
		 * Cursors for nextSegment, all starting at 0 and set back to 0 by reset().
		 */
		private int blockIndex, discIndex, segmentIndex;
		/**
		 * Running counters that give each added block its typeIndex.
		 */
		private int contentBlockCount = 0;
		private int adBlockCount = 0;
		/**
		 * This is a double, so each addition keeps the fractional seconds.
		 */
		private double contentDuration = 0;
		/**
		 * The "info" object from the interstitials JSON; parse2 never sets it, so it stays null
		 * there.
		 */
		public JSONObject info;



		public Block getBlock(int index) {
			try {
				// An out-of-range index, negative or too large, is logged and yields null.
				return blocks.get(index);
			} catch (IndexOutOfBoundsException e) {
				AnvtLog.e(TAG, "Invalid block requested: size: " + blocks.size() + " req: " + index);
			}

			return null;
		}

		public double getContentDuration() {
			return contentDuration;
		}

		public int getBlockCount() {
			return blocks.size();
		}

		public double getTotalDuration() {
			double d = 0;
			for ( Block block : blocks ) {
				d += block.getDuration();
			}

			return d;
		}

		/**
		 * Returns the first non-null ad metadata URL, scanning blocks in order.
		 */
		public String getVastMetaUrl() {
			for (Block block : blocks) {
				final String vast = block.getVastMetaUrl();
				if ( vast != null ) {
					return vast;
				}
			}

			return null;
		}

		public Playlist() {
			blocks = new ArrayList<>();
		}

		/**
		 * Advances the block, disc and segment cursors, recursing past exhausted discs and blocks,
		 * including empty ones. E.g. blocks [[s0, s1]] and [[s2]] yield s0, s1, s2 and then null,
		 * which keeps coming until reset().
		 */
		public Segment nextSegment() {

			if ( blockIndex >= blocks.size() ) {
				return null;
			}

			final Block block = blocks.get(blockIndex);
			if ( discIndex >= block.getDiscCount() ) {
				blockIndex++;
				discIndex = 0;
				segmentIndex = 0;
				return nextSegment();
			}

			final Disc disc = block.discs.get(discIndex);
			if ( segmentIndex  >= disc.getSegmentCount() ) {
				discIndex++;
				segmentIndex = 0;
				return nextSegment();
			}

			final Segment s = disc.segments.get(segmentIndex);
			segmentIndex++;
			return s;

		}

		public String toDebugString() {
			StringBuffer buffer = new StringBuffer();

			for (Block block : blocks) {
				final String cmsg = String.format("%.2f", block.contentStart);
				final String smsg = String.format("%.2f", block.start);

				buffer.append("=== New Block " + block.index + " t:" + block.type + " " + cmsg + "/" + smsg + " ===\n");
				buffer.append(block.getDebugString());
			}

			return buffer.toString();
		}

		public void reset() {
			blockIndex = discIndex = segmentIndex = 0;
		}

		/**
		 * Sets the block's content start to the content seen so far. Only non-AD blocks add their
		 * duration to contentDuration, so SLATE and UNKNOWN blocks count as content here.
		 */
		public void addBlock(Block block) {
			block.contentStart = contentDuration;
			if ( block.type == SegmentType.AD) {
				block.typeIndex = adBlockCount;
				adBlockCount++;
			} else {
				block.typeIndex = contentBlockCount;
				contentBlockCount++;
				contentDuration += block.getDuration();
			}

			// Index is set before the block is appended, so it equals its list position.
			block.index = blocks.size();
			blocks.add(block);
		}

		/**
		 * Recomputes starts in order. Unlike addBlock, it advances the content time only past
		 * CONTENT blocks, and its local contentDuration leaves the field untouched. E.g. blocks
		 * CONTENT 30, AD 15, CONTENT 20 get starts 0/0, 30/30 and 45/30.
		 */
		protected void computeTimes() {
			double totalDuration = 0;
			double contentDuration = 0;
			for (Block block : blocks) {
				block.assignTimes(totalDuration, contentDuration);
				totalDuration += block.getDuration();

				if (block.getType() == SegmentType.CONTENT) {
					contentDuration += block.getDuration();
				}
			}
		}
	}

	/**
	 * Needs interstitials.content.output_duration and interstitials.cues; breaks and info are
	 * optional. Returns null when interstitials or cues is missing, or when the content duration
	 * is absent or 0. Each break index from 0 to the last one found is handled in order, adding a
	 * content block for any gap before it and then one AD block.
	 */
	public Playlist parseAdInterstitials(JSONObject playlist) throws JSONException {
		final Playlist pl = new Playlist();

		final JSONObject ads = playlist.optJSONObject("interstitials");
		JSONArray breaks = playlist.optJSONArray("breaks");
		pl.info = playlist.optJSONObject("info");


		final JSONObject content = (ads != null) ? ads.optJSONObject("content") : null;
		// If content exists but has no output_duration, getDouble throws JSONException.
		final double contentDuration = (content != null) ? content.getDouble("output_duration") : 0.0;
		if ( ads == null || contentDuration == 0.0 ) {
			AnvtLog.e(TAG, "Unable to parse ad information");
			return null;
		}

		final JSONArray cues = ads.optJSONArray("cues");
		if (cues == null) {
			AnvtLog.e(TAG, "Unable to parse ad information");
			return null;
		}

		if (breaks == null)
			breaks = new JSONArray();

		// The highest break_idx in cues or the last index of breaks, whichever is larger; e.g. cue
		// indexes 0 and 2 with four breaks give 3.
		final int lastBreakIdx = findLastBreakIndex(cues, breaks);
		double currentTime = 0; /* the current timeline position (global) */
		double contentTime = 0; /* the content timeline position */

		for (int breakIdx = 0; breakIdx <= lastBreakIdx; breakIdx++) {

			// Either source may lack this index. Without a cue, the break position comes from the
			// breaks entry's offset.
			final JSONObject breakType = findBreakByIndex(cues, breakIdx);
			final JSONObject breakTracking = breaks.optJSONObject(breakIdx);

			final JSONArray ad = (breakType != null)? breakType.optJSONArray("ads") : null;
			final boolean adsExist = (breakType != null);

			/* parse break offsets */
			double breakStart;
			double breakEnd;

			if (breakType == null) {
				/*standard case using offsets directly*/
				final String strOffset = breakTracking.optString("offset");
				// Offset forms: "start" gives 0, "end" gives the content duration, "HH:mm:ss"
				// gives seconds, and anything else is read as a second count. A break whose offset
				// fails to parse is skipped entirely by continue.
				if ( strOffset.equalsIgnoreCase("start" )) {
					breakStart = 0;
				} else if ( strOffset.equalsIgnoreCase("end")) {
					breakStart = contentDuration;
				} else
				if (strOffset.contains(":")) {
					try {
						final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
						final Date offsetDate = sdf.parse(strOffset);
						// The Date fields read back the parsed clock time, so "01:02:03" gives
						// 3600 + 120 + 3 = 3723.
						breakStart = offsetDate.getHours() * 3600 + offsetDate.getMinutes() * 60 + offsetDate.getSeconds();
					} catch (ParseException pe) {
						AnvtLog.e(TAG, "Unable to parse break offset." + pe.getLocalizedMessage());
						continue;
					}
				} else {
					/* offset is raw second count */
					try {
						breakStart = Double.parseDouble(strOffset);
					} catch (NumberFormatException e) {
						AnvtLog.e(TAG, "Unable to parse break offset." + e.getLocalizedMessage());
						continue;
					}
				}

				// An offset-only break has zero length, so its AD block adds no time.
				breakEnd = breakStart;
			} else {
				/* use start and end times from the cue */
				breakStart = breakType.getDouble("start");
				breakEnd = breakType.getDouble("end");
			}


			/* start parsing segment */
			if ( breakStart > currentTime ) {
				/* content before the break */
				Segment contentSegment = new Segment();
				// The gap between the current position and the break becomes one content block
				// holding one disc and one segment; e.g. position 30 with a break at 90 gives 60
				// s. A break at or before the current position adds no content block.
				contentSegment.type = SegmentType.CONTENT;
				contentSegment.duration = (breakStart - currentTime);

				Disc disc = new Disc();
				disc.segments.add(contentSegment);
				disc.type = SegmentType.CONTENT;
				disc.start = currentTime;
				disc.contentStart = contentTime;

				Block block = new Block();
				block.discs.add(disc);
				block.type = SegmentType.CONTENT;
				block.start = currentTime;
				block.contentStart = contentTime;
				block.duration = contentSegment.duration;

				pl.addBlock(block);

				// The content timeline advances only for these gap blocks and the trailing one.
				contentTime += contentSegment.duration;
				currentTime = breakStart;
			}

			/* ad block of this break */
			Block block = new Block();
			// One AD block is added per break, even when it holds no ads.
			block.type = SegmentType.AD;
			block.contentStart = contentTime;
			block.start = currentTime;
			block.duration = (breakEnd - breakStart);
			// A breaks entry, when present, must have a "tracking" array, or getJSONArray throws.
			block.tracking = (breakTracking == null)? new JSONArray() : breakTracking.getJSONArray("tracking");
			
			// With no ads, time advances by the cue span. With ads, it advances by the sum of ad
			// durations instead; e.g. a cue from 60 to 90 holding ads of 15 and 10 s moves the
			// position by 25.
			if ( !adsExist || ad == null || ad.length() == 0 ) {
				currentTime += block.duration;
			} else {
				for (int adIdx = 0; adIdx < ad.length(); adIdx++) {
					/* parse ad sequence number */
					final JSONObject ad_j  = (JSONObject)ad.get(adIdx);
					final double duration = ad_j.getDouble("duration");
					// Sequence numbers are 1-based, so sequence 1 selects breaks[i].ads[0]. An
					// out-of-range index makes get throw JSONException.
					final int seq = ad_j.getInt("sequence") - 1;
					final String adId = ad_j.optString("ad_id");
					Segment ad_seg = new Segment();
					ad_seg.duration = duration;
					ad_seg.type = SegmentType.AD;

					final JSONArray ads_j = (breakTracking != null) ? breakTracking.optJSONArray("ads") : null;
					if ( ads_j != null ) {
						// Stored as JSON text; Disc.getAdJson parses it again when needed.
						ad_seg.adJson = ads_j.get(seq).toString();
					}

					Disc ad_d = new Disc();
					ad_d.segments.add(ad_seg);
					ad_d.type = SegmentType.AD;
					ad_d.start = currentTime;
					ad_d.contentStart = contentTime;
					if ( breakTracking != null ) {
						// When a breaks entry exists, it must hold ads[seq].tracking, or a
						// JSONException propagates out of the method.
						ad_d.tracking = breakTracking.getJSONArray("ads").getJSONObject(seq).getJSONArray("tracking");
					}
					// The disc index holds the ad's sequence position, not its place in the
					// block's list.
					ad_d.index = seq;
					ad_d.adId = adId;

					block.discs.add(ad_d);
					currentTime += duration;
				}
			}

			pl.addBlock(block);
		}

		/* add remaining content */
		if ( currentTime < contentDuration ) {
			// Fills the timeline up to output_duration; e.g. a duration of 600 with the position
			// at 540 adds a 60 s content block. Times are set here directly, since computeTimes is
			// not called for this source.
			Segment contentSegment = new Segment();
			contentSegment.type = SegmentType.CONTENT;
			contentSegment.duration  = contentDuration - currentTime;

			Disc disc = new Disc();
			disc.segments.add(contentSegment);
			disc.type = SegmentType.CONTENT;
			disc.start = currentTime;
			disc.contentStart = contentTime;

			Block block = new Block();
			block.discs.add(disc);
			block.type = SegmentType.CONTENT;
			block.start = currentTime;
			block.contentStart = contentTime;
			block.duration = contentSegment.duration;

			pl.addBlock(block);
		}

		String output = pl.toDebugString();
		AnvtLog.d(TAG, output);


		return pl;
	}

	/**
	 * Linear scan that returns the first cue with a matching break_idx. A cue without break_idx
	 * makes getInt throw.
	 */
	private JSONObject findBreakByIndex(final JSONArray cues, int index) throws JSONException {
		for (int i = 0; i < cues.length(); i++) {
			JSONObject cue = (JSONObject) cues.opt(i);
			final int cue_idx = cue.getInt("break_idx");

			if ( cue_idx == index ) {
				return cue;
			}
		}

		return null;
	}

	private int findLastBreakIndex(final JSONArray cues, final JSONArray breaks) throws JSONException {
		int max = -1;
		for (int i = 0; i < cues.length(); i++) {
			JSONObject cue = (JSONObject) cues.opt(i);
			final int cue_idx = cue.getInt("break_idx");

			if ( cue_idx > max ) {
				max = cue_idx;
			}
		}

		// Returns -1 when both arrays are empty, so the break loop does not run.
		return (breaks.length()-1 > max)? breaks.length()-1 : max;
	}

	/**
	 * Comma split of the text after the tag, with no key/value handling. An empty array means
	 * nothing followed the tag.
	 */
	private String[] splitLineValues(final String tag, final String msg) {

		if ( tag.length() >= msg.length()) {
			AnvtLog.e(TAG, "Unable to parse m3u8 line: " + msg);
			return new String[0];
		}

		return msg.substring(tag.length()).trim().split(",");
	}

}
