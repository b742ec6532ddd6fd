/*
 * Parses a VAST XML document, taken from an input stream or downloaded from a URL, into VastModels
 * objects by walking it with an XmlPullParser through one static reader per element. Each reader
 * starts with the parser on its element's start tag and must leave it on the matching end tag, so
 * the caller's loop of next() calls resumes at the next sibling; children it does not handle are
 * passed to skipElement. A Wrapper ad fetches its VASTAdTagURI through getVast, which recurses
 * into readVast with a lower wrapper limit, and the wrapper's errors, impressions, extensions and
 * creative tracking are then merged into each fetched ad. readVast finally splits the surviving
 * ads into a sorted sequenced pod and an unsequenced buffet.
 */
package com.jalvilix.androidsdk.util.vast;

import android.util.Xml;

import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.vast.VastModels.Ad;
import com.jalvilix.androidsdk.util.vast.VastModels.Companion;
import com.jalvilix.androidsdk.util.vast.VastModels.CompanionAdsCreative;
import com.jalvilix.androidsdk.util.vast.VastModels.Creative;
import com.jalvilix.androidsdk.util.vast.VastModels.Extension;
import com.jalvilix.androidsdk.util.vast.VastModels.FlexibleOffset;
import com.jalvilix.androidsdk.util.vast.VastModels.HtmlResource;
import com.jalvilix.androidsdk.util.vast.VastModels.IFrameResource;
import com.jalvilix.androidsdk.util.vast.VastModels.Icon;
import com.jalvilix.androidsdk.util.vast.VastModels.LinearCreative;
import com.jalvilix.androidsdk.util.vast.VastModels.MediaFile;
import com.jalvilix.androidsdk.util.vast.VastModels.MediaFileDelivery;
import com.jalvilix.androidsdk.util.vast.VastModels.NonLinear;
import com.jalvilix.androidsdk.util.vast.VastModels.NonLinearAdsCreative;
import com.jalvilix.androidsdk.util.vast.VastModels.StaticResource;
import com.jalvilix.androidsdk.util.vast.VastModels.TrackingEvent;
import com.jalvilix.androidsdk.util.vast.VastModels.Vast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no instance state: every member is static, so the only state the readers share during a
 * parse is the parser's position and the lists each reader builds and returns to its caller.
 */
public class VastParser {

    /**
     * Log tag passed to every AnvtLog call in this class.
     */
    private static final String TAG = "VastParser";

    /* Element names */
    private static final String AD_ELEMENT = "Ad";
    /**
     * Element names are compared with String.equals against parser.getName(), so matching is
     * case-sensitive; with namespace processing turned off in getVast, a prefixed element name is
     * reported with its prefix and would not equal any of these constants.
     */
    private static final String AD_PARAMETERS_ELEMENT = "AdParameters";
    private static final String AD_SYSTEM_ELEMENT = "AdSystem";
    private static final String AD_TITLE_ELEMENT = "AdTitle";
    private static final String ADVERTISER_ELEMENT = "Advertiser";
    private static final String CLICK_THROUGH_ELEMENT = "ClickThrough";
    private static final String CLICK_TRACKING_ELEMENT = "ClickTracking";
    private static final String COMPANION_ELEMENT = "Companion";
    private static final String COMPANION_ADS_ELEMENT = "CompanionAds";
    private static final String CREATIVE_ELEMENT = "Creative";
    private static final String CREATIVES_ELEMENT = "Creatives";
    private static final String CREATIVE_EXTENSION_ELEMENT = "CreativeExtension";
    private static final String CREATIVE_EXTENSIONS_ELEMENT = "CreativeExtensions";
    private static final String CUSTOM_CLICK_ELEMENT = "CustomClick";
    private static final String DESCRIPTION_ELEMENT = "Description";
    private static final String DURATION_ELEMENT = "Duration";
    private static final String ERROR_ELEMENT = "Error";
    private static final String EXTENSION_ELEMENT = "Extension";
    private static final String EXTENSIONS_ELEMENT = "Extensions";
    private static final String HTML_RESOURCE_ELEMENT = "HTMLResource";
    private static final String IFRAME_RESOURCE_ELEMENT = "IFrameResource";
    private static final String ICON_ELEMENT = "Icon";
    private static final String ICONS_ELEMENT = "Icons";
    private static final String ICON_CLICKS_ELEMENT = "IconClicks";
    private static final String ICON_CLICK_THROUGH_ELEMENT = "IconClickThrough";
    private static final String ICON_CLICK_TRACKING_ELEMENT = "IconClickTracking";
    private static final String ICON_VIEW_TRACKING_ELEMENT = "IconViewTracking";
    private static final String IMPRESSION_ELEMENT = "Impression";
    private static final String IN_LINE_ELEMENT = "InLine";
    private static final String LINEAR_ELEMENT = "Linear";
    private static final String MEDIA_FILE_ELEMENT = "MediaFile";
    private static final String MEDIA_FILES_ELEMENT = "MediaFiles";
    private static final String NON_LINEAR_ADS_ELEMENT = "NonLinearAds";
    private static final String PRICING_ELEMENT = "Pricing";
    private static final String STATIC_RESOURCE_ELEMENT = "StaticResource";
    private static final String SURVEY_ELEMENT = "Survey";
    private static final String TRACKING_ELEMENT = "Tracking";
    private static final String TRACKING_EVENTS_ELEMENT = "TrackingEvents";
    private static final String VAST_AD_TAG_URI_ELEMENT = "VASTAdTagURI";
    private static final String VIDEO_CLICKS_ELEMENT = "VideoClicks";
    private static final String WRAPPER_ELEMENT = "Wrapper";
    private static final String COMPANION_CLICK_THROUGH_ELEMENT = "CompanionClickThrough";
    /**
     * Public; readVast requires the parser to be on a start tag with exactly this name before it
     * reads anything else.
     */
    public static final String VAST_TAG = "VAST";

    /**
     * Attribute names, each looked up with getAttributeValue(null, name); a missing attribute
     * yields null, which is either stored in a model field as is or handed to one of the
     * VastHelpers conversions.
     */
    private static final String AD_ID_ATTRIBUTE = "adID";
    private static final String ALLOW_MULTIPLE_ADS_ATTRIBUTE = "allowMultipleAds";
    private static final String API_FRAMEWORK_ATTRIBUTE = "apiFramework";
    private static final String BITRATE_ATTRIBUTE = "bitrate";
    private static final String CODEC_ATTRIBUTE = "codec";
    private static final String CREATIVE_TYPE_ATTRIBUTE = "creativeType";
    private static final String CURRENCY_ATTRIBUTE = "currency";
    private static final String DELIVERY_ATTRIBUTE = "delivery";
    private static final String DURATION_ATTRIBUTE = "duration";
    private static final String EVENT_ATTRIBUTE = "event";
    private static final String FALLBACK_ON_NO_AD_ATTRIBUTE = "fallbackOnNoAd";
    private static final String FOLLOW_ADDITIONAL_WRAPPERS_ATTRIBUTE = "followAdditionalWrappers";
    private static final String HEIGHT_ATTRIBUTE = "height";
    private static final String ID_ATTRIBUTE = "id";
    private static final String MAINTAIN_ASPECT_RATIO_ATTRIBUTE = "maintainAspectRatio";
    private static final String MAX_BITRATE_ATTRIBUTE = "maxBitrate";
    private static final String MIN_BITRATE_ATTRIBUTE = "minBitrate";
    private static final String MODEL_ATTRIBUTE = "model";
    private static final String OFFSET_ATTRIBUTE = "offset";
    private static final String PROGRAM_ATTRIBUTE = "program";
    private static final String SCALABLE_ATTRIBUTE = "scalable";
    private static final String SEQUENCE_ATTRIBUTE = "sequence";
    private static final String SKIP_OFFSET_ATTRIBUTE = "skipoffset";
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String VERSION_ATTRIBUTE = "version";
    private static final String WIDTH_ATTRIBUTE = "width";
    private static final String XML_ENCODED_ATTRIBUTE = "xmlEncoded";
    private static final String X_POSITION_ATTRIBUTE = "xPosition";
    private static final String Y_POSITION_ATTRIBUTE = "yPosition";

    /**
     * Reads the root VAST element and everything under it, returning a Vast whose ads have been
     * split by attachAdsToVast. ignoreImproper carries the allowMultipleAds flag from getVast:
     * when true, every ad from every Ad element is kept; when false, only the first Ad element
     * that yields a match contributes, and from its list only the first ad with sequence 0 or
     * less. A failing Ad element is logged and passed over rather than aborting the document, but
     * a document with no surviving ad throws VastException.
     */
    public static VastModels.Vast readVast(XmlPullParser parser, int wrapperLimit, boolean ignoreImproper) throws VastModels.VastException, IOException, XmlPullParserException {

        // if this is not a VAST tag throw an exception
        parser.require(XmlPullParser.START_TAG, null, VAST_TAG);

        VastModels.Vast theVast = new VastModels.Vast();

        // get the version attribute
        String version = parser.getAttributeValue(null, VERSION_ATTRIBUTE);
        // requireString receives the version attribute, which is null when the VAST element has
        // none; theVast.version is only assigned once requireString has returned.
        VastHelpers.requireString(version);
        theVast.version = version;

        // Collects ads from every Ad element in document order; it may hold null entries until the
        // removeAll call after the loop.
        List<VastModels.Ad> vastAds = new LinkedList<VastModels.Ad>();

        // Ends at the VAST element's own end tag, because every child reader consumes its element
        // through its end tag; text, comments and other events between children are passed over by
        // the check below.
        while(parser.next() != XmlPullParser.END_TAG) {

            // test the start of the next tag
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            // test the name of the next tag
            String name = parser.getName();
            // A VAST-level Error replaces any earlier one, so only the last Error text at this
            // level is kept on theVast.
            if (name.equals(ERROR_ELEMENT)) {
                theVast.error = readError(parser);
            } else if (name.equals(AD_ELEMENT)) {
                // Depth of the Ad start tag, kept so the catch block below can find this same
                // element's end tag; XmlPullParser reports the same depth on an end tag as on its
                // start tag.
                int adDepth = parser.getDepth();
                try {
                    // addAll keeps every ad that readAds returns, including several from one
                    // wrapper, in document order.
                    if(ignoreImproper) {
                        vastAds.addAll(readAds(parser, wrapperLimit));
                    } else if(vastAds.isEmpty()) {
                        // An Ad whose ads all carry a positive sequence adds nothing here, so a
                        // later Ad element still gets its turn; once one ad has been stored,
                        // vastAds is no longer empty and this branch stops running.
                        List<VastModels.Ad> list = readAds(parser, wrapperLimit);
                        if (list != null) {
                            for (Ad ad : list) {
                                // Example: an Ad that resolves to ads with sequence 1, 0 and 3
                                // stores only the second one, because 1 and 3 are positive, and
                                // the break stops the search there.
                                if(ad.sequence <= 0) { // skip over all sequenced ads
                                    vastAds.add(ad);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the Ad's readers, such as a VastException for missing
                    // creatives or a NumberFormatException from a companion size, is logged here
                    // so one bad Ad does not lose the others. Example: with VAST at depth 1 the Ad
                    // starts at depth 2; if a reader fails inside a MediaFile at depth 6, the loop
                    // below keeps calling next() until the END_TAG at depth 2, leaving the parser
                    // where the outer loop expects it.
                    AnvtLog.e(TAG, "Unable to parse Ad element: " + e);
                    e.printStackTrace();
                    // move on to the end tag of this Ad element so the next Ad can be read
                    while (parser.getEventType() != XmlPullParser.END_DOCUMENT
                            && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == adDepth))
                        parser.next();
                }
            } else {
                // Elements other than Error and Ad at the VAST level are consumed whole, which
                // keeps the loop on the same level.
                VastHelpers.skipElement(parser);
            }
        }

        // remove all null ads
        vastAds.removeAll(Collections.singleton(null));

        // Checked after null removal, so an Ad list holding only nulls counts as empty; getVast
        // turns this exception into a null return.
        if(vastAds.isEmpty())
            throw new VastModels.VastException("No Ad elements were found in the VAST document");

        // attach all read sequence and non-sequence ads
        attachAdsToVast(vastAds, theVast);

        // adBuffet is filled here, and adPod is set only when at least one sequenced ad exists.
        return theVast;
    }

    /**
     * Reads one Ad element and returns the ads it resolves to: a one-element list for InLine, the
     * fetched and merged list for Wrapper, or null when neither child produced one, for example a
     * Wrapper whose tag could not be fetched. If the Ad holds more than one InLine or Wrapper
     * child, the later child replaces the earlier list.
     */
    private static List<Ad> readAds(XmlPullParser parser, int wrapperLimit) throws VastModels.VastException, IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, AD_ELEMENT);

        List<VastModels.Ad> list = null;

        // get the Ad attributes
        String id = parser.getAttributeValue(null, ID_ATTRIBUTE);
        // Sequence from the Ad attribute, converted by stringToInt with 0 passed as the last
        // argument; readVast's strict path and attachAdsToVast both treat 0 or less as
        // unsequenced.
        int sequence = VastHelpers.stringToInt(parser.getAttributeValue(null, SEQUENCE_ATTRIBUTE), false, 0);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if (name.equals(IN_LINE_ELEMENT)) {
                list = new LinkedList<>();
                list.add(readInLineAd(parser));
            } else if (name.equals(WRAPPER_ELEMENT)) {
                list = readWrapper(parser, wrapperLimit);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        // Only a single resolved ad takes this Ad element's id and sequence; a wrapper that
        // resolved to several ads leaves each one with the values set in the wrapped document.
        // Example: <Ad id="x" sequence="2"> wrapping a document with one ad gives that ad id "x"
        // and sequence 2, overriding its own.
        if (list != null && list.size() == 1) {
            Ad ad = list.get(0);
            ad.id = id;
            ad.sequence = sequence;
        }
        return list;
    }

    /**
     * Reads an InLine element into a new Ad. Repeated Error and Impression children are appended;
     * Creatives and Extensions replace the lists held on the Ad; the other children set single
     * fields, with the last occurrence winning. Creatives are read with throwIfEmpty true, so
     * stricter media rules apply here than for wrappers.
     */
    private static VastModels.Ad readInLineAd(XmlPullParser parser) throws VastModels.VastException, IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, IN_LINE_ELEMENT);
        VastModels.Ad inLine = new VastModels.Ad();
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(AD_SYSTEM_ELEMENT)) {
                inLine.adSystem = readAdSystem(parser);
            } else if (name.equals(AD_TITLE_ELEMENT)) {
                inLine.adTitle = readAdTitle(parser);
            } else if(name.equals(DESCRIPTION_ELEMENT)) {
                inLine.description = readDescription(parser);
            } else if(name.equals(ADVERTISER_ELEMENT)) {
                inLine.advertiser = readAdvertiser(parser);
            } else if(name.equals(PRICING_ELEMENT)) {
                inLine.pricing = readPricing(parser);
            } else if (name.equals(SURVEY_ELEMENT)) {
                inLine.survey = readSurvey(parser);
            } else if(name.equals(ERROR_ELEMENT)) {
                inLine.errors.add( readError(parser) );
            } else if(name.equals(IMPRESSION_ELEMENT)) {
                inLine.impressions.add( readImpression(parser) );
            } else if(name.equals(CREATIVES_ELEMENT)) {
                inLine.creatives = readCreatives(parser, true);
            } else if(name.equals(EXTENSIONS_ELEMENT)) {
                inLine.extensions = readExtensions(parser);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        // check for the required child elements of this element
        if (inLine.creatives.isEmpty()) throw new VastModels.VastException("An InLine element is missing a required child element");

        // Reached only when at least one creative survived; the check above covers an InLine with
        // no Creatives child, which readCreatives never gets to see.
        return inLine;
    }

    /**
     * Reads a Wrapper element, fetching and parsing its VASTAdTagURI in place and then merging
     * this wrapper's own data into every fetched ad. Returns null when no URI was fetched, the
     * limit was exhausted or the wrapped document failed, which leaves readAds with a null list.
     */
    private static List<VastModels.Ad> readWrapper(XmlPullParser parser, int wrapperLimit) throws VastModels.VastException, IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, WRAPPER_ELEMENT);

        // This flag tells us whether or not we should follow additional wrappers
        String followAdditionalWrappersValue = parser.getAttributeValue(null, FOLLOW_ADDITIONAL_WRAPPERS_ATTRIBUTE);
        String allowMultipleAdsValue = parser.getAttributeValue(null, ALLOW_MULTIPLE_ADS_ATTRIBUTE);
        String fallbackOnNoAdValue = parser.getAttributeValue(null, FALLBACK_ON_NO_AD_ATTRIBUTE);

        boolean followAdditionalWrappers = VastHelpers.stringToBoolean(followAdditionalWrappersValue, false, true);
        boolean allowMultipleAds = VastHelpers.stringToBoolean(allowMultipleAdsValue, false, true);
        VastHelpers.stringToBoolean(fallbackOnNoAdValue, false, true);

        // Limit handed to the wrapped document. Example: wrapperLimit 3 with
        // followAdditionalWrappers true passes 2; with it false passes 0, so any Wrapper inside
        // the fetched document skips its own VASTAdTagURI and resolves to null, leaving only
        // InLine ads usable there.
        int nextWrapperLimit = followAdditionalWrappers ? wrapperLimit - 1 : 0;
        // Collects the wrapper's own AdSystem, errors, impressions, creatives and extensions; it
        // is never returned itself, only merged into the fetched ads by mergeAds.
        VastModels.Ad wrapperCandidate = new VastModels.Ad();
        List<VastModels.Ad> ads = null;

        while(parser.next() != XmlPullParser.END_TAG) {

             if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(AD_SYSTEM_ELEMENT)) {
                wrapperCandidate.adSystem = readAdSystem(parser);
            } else if (name.equals(VAST_AD_TAG_URI_ELEMENT)) {
                // The fetch runs at the point the URI element is met, before later siblings are
                // read; at wrapperLimit 0 the URI element is skipped and ads stays null. A second
                // VASTAdTagURI fetches again and replaces the first result.
                if(wrapperLimit > 0)
                    ads = fetchWrappedAds(parser, nextWrapperLimit, allowMultipleAds);
                else
                    VastHelpers.skipElement(parser);
            } else if (name.equals(ERROR_ELEMENT)) {
                wrapperCandidate.errors.add( readError(parser) );
            } else if (name.equals(IMPRESSION_ELEMENT)) {
                wrapperCandidate.impressions.add( readImpression(parser) );
            } else if(name.equals(CREATIVES_ELEMENT)) {
                // Read with throwIfEmpty false, so wrapper creatives may lack media files and a
                // duration; mergeCreative only takes tracking, clicks, ids and icons from them.
                wrapperCandidate.creatives = readCreatives(parser, false);
            } else if(name.equals(EXTENSIONS_ELEMENT)) {
                wrapperCandidate.extensions = readExtensions(parser);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        // With no fetched ads there is nothing to merge into, so everything collected in
        // wrapperCandidate is dropped.
        if(ads == null) return null; // no VAST document

        // Runs after the whole Wrapper has been read, so Creatives, Impressions and Errors placed
        // after VASTAdTagURI are still merged.
        mergeAds(wrapperCandidate, ads);

        return ads;
    }

    /**
     * Reads the URI text, parses the document it points to through getVast, and returns all of
     * that document's ads as one list. Any exception from the fetch or the parse is logged and
     * yields null, so a broken wrapped document does not abort the outer Ad.
     */
    private static List<VastModels.Ad> fetchWrappedAds(XmlPullParser parser, int wrapperLimit, boolean allowMultiple) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, VAST_AD_TAG_URI_ELEMENT);
        // readText leaves the parser on the end tag, which the next line asserts.
        String wrapperUrl = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, VAST_AD_TAG_URI_ELEMENT);

        VastModels.Vast wrappedDocument = null;
        try {
            // allowMultiple becomes ignoreImproper of the nested readVast, so a wrapper whose
            // allowMultipleAds converts to false keeps at most one ad from the wrapped document.
            wrappedDocument = getVast(wrapperUrl, wrapperLimit, allowMultiple);
        } catch (Exception e) {
            AnvtLog.e(TAG, "Unable to parse the VAST document: "+ e.getMessage());
            return null;
        }

        if(wrappedDocument == null) return null; // VAST document parsing was unsuccessful

        // Sequenced ads are appended after the unsequenced ones in adBuffet, giving the caller one
        // flat list; this changes the wrapped Vast, which is not used afterwards. Example:
        // adBuffet [A] and adPod [B, C] return [A, B, C].
        if(wrappedDocument.adPod != null)
            wrappedDocument.adBuffet.addAll(wrappedDocument.adPod);

        return wrappedDocument.adBuffet;
    }

    /**
     * Pairs the optional version attribute, read while still on the start tag, with the element
     * text.
     */
    private static VastModels.AdSystem readAdSystem(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, AD_SYSTEM_ELEMENT);
        VastModels.AdSystem adSystem = new VastModels.AdSystem();
        adSystem.version = parser.getAttributeValue(null, VERSION_ATTRIBUTE);
        adSystem.value = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, AD_SYSTEM_ELEMENT);

        return adSystem;
    }

    private static String readAdTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, AD_TITLE_ELEMENT);
        String title = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, AD_TITLE_ELEMENT);
        return title;
    }

    /**
     * Reads each Creative child, leaving out those readCreative returns as null. With throwIfEmpty
     * true an empty result throws, so an InLine whose creatives were all rejected fails its whole
     * Ad through readVast's catch.
     */
    private static List<Creative> readCreatives(XmlPullParser parser, boolean throwIfEmpty) throws VastModels.VastException, IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, CREATIVES_ELEMENT);

        List<VastModels.Creative> creatives = new LinkedList<>();

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(CREATIVE_ELEMENT)) {
                VastModels.Creative creative = readCreative(parser, throwIfEmpty);
                if(creative != null)
                    creatives.add(creative);
            } else {
                VastHelpers.skipElement(parser);
            }

        }

        // throw an exception if no creative elements are found
        if (creatives.isEmpty() && throwIfEmpty)
            throw new VastModels.VastException("The Creatives element has no child Creative elements");

        return creatives;
    }

    /**
     * Reads one Creative. Of Linear, CompanionAds and NonLinearAds, the last one present becomes
     * the creative; with none of them, or with a Linear that readLinearCreative rejected, null is
     * returned after the whole element has been consumed.
     */
    private static VastModels.Creative readCreative(XmlPullParser parser, boolean throwIfEmpty) throws VastModels.VastException, IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, CREATIVE_ELEMENT);

        // get attributes start tag
        String adId = parser.getAttributeValue(null, AD_ID_ATTRIBUTE);
        String id = parser.getAttributeValue(null, ID_ATTRIBUTE);
        String seq = parser.getAttributeValue(null, SEQUENCE_ATTRIBUTE);
        String af = parser.getAttributeValue(null, API_FRAMEWORK_ATTRIBUTE);

        // The creative's sequence is parsed with 0 passed as the last argument and stored on the
        // creative as is.
        int sequence = VastHelpers.stringToInt(seq, false, 0);

        List<Object> creativeExtensions = null;
        VastModels.Creative creative = null;
        while (parser.next() != XmlPullParser.END_TAG) {

            // skip to the next START_TAG if we have not yet reached it
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(CREATIVE_EXTENSIONS_ELEMENT)) {
                creativeExtensions = readCreativeExtensions(parser);
            } else if (name.equals(LINEAR_ELEMENT) ) {
                creative = readLinearCreative(parser, throwIfEmpty);
            } else if (name.equals(COMPANION_ADS_ELEMENT) ) {
                creative = readCompanionAds(parser, throwIfEmpty);
            } else if (name.equals(NON_LINEAR_ADS_ELEMENT) ) {
                creative = readNonLinearAds(parser, throwIfEmpty);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        // A Creative whose content was rejected or missing returns null, and readCreatives leaves
        // it out.
        if(creative == null)
            return null;

        // set the creative extensions
        if (creativeExtensions != null && creative instanceof LinearCreative) {
            ( (LinearCreative)creative ).extensions = creativeExtensions;
        }

        // set the creative id, sequence, adId and apiFramework
        creative.id = id;
        creative.sequence = sequence;
        creative.adId = adId;
        creative.apiFramework = af;

        return creative;
    }

    /**
     * Reads a Linear element into a LinearCreative. VideoClicks fill the creative's click fields
     * directly, while the other children replace whole fields. When throwIfEmpty is true, as for
     * InLine ads, a Linear with a negative duration or no media files comes back as null, whereas
     * an empty MediaFiles element throws earlier from readMediaFiles.
     */
    private static VastModels.LinearCreative readLinearCreative(XmlPullParser parser, boolean throwIfEmpty) throws VastModels.VastException, IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, LINEAR_ELEMENT);

        LinearCreative linear = new LinearCreative();
        // get attributes for start tag
        String offset = parser.getAttributeValue(null, SKIP_OFFSET_ATTRIBUTE);
        // skipoffset is parsed before the child loop, while the start tag's attributes are still
        // readable; FlexibleOffset.parse receives null when the attribute is absent.
        linear.skipOffset = FlexibleOffset.parse(offset, false);

        while(parser.next() != XmlPullParser.END_TAG) {

            // skip to next start tag
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(AD_PARAMETERS_ELEMENT)) {
                linear.adParameters = readAdParameters(parser);
            } else if(name.equals(DURATION_ELEMENT)) {
                linear.duration = readDuration(parser);
            } else if(name.equals(MEDIA_FILES_ELEMENT)) {
                linear.mediaFiles = readMediaFiles(parser, throwIfEmpty);
            }else if(name.equals(TRACKING_EVENTS_ELEMENT)) {
                linear.trackingEvents = readTrackingEvents(parser);
            }else if(name.equals(VIDEO_CLICKS_ELEMENT)) {
                readVideoClicks(parser, linear);
            } else if(name.equals(ICONS_ELEMENT)) {
                linear.icons = readIcons(parser, throwIfEmpty);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        // make sure we have all required information
        if (throwIfEmpty && (linear.duration < 0 || linear.mediaFiles.isEmpty()))
            return null;

        // With throwIfEmpty false the Linear is returned even without media, so a wrapper's
        // tracking can still be merged into the matching wrapped Linear.
        return linear;
    }

    /**
     * Reads MediaFile children in order; with throwIfEmpty true an element with none throws
     * VastException, which passes up through readLinearCreative and readCreative to readVast.
     */
    private static List<MediaFile> readMediaFiles(XmlPullParser parser, boolean throwIfEmpty) throws VastModels.VastException, IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, MEDIA_FILES_ELEMENT);

        List<MediaFile> mediaFiles = new LinkedList<>();

        while(parser.next() != XmlPullParser.END_TAG) {

            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(MEDIA_FILE_ELEMENT)) {
                mediaFiles.add( readMediaFile(parser) );
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        if (throwIfEmpty && mediaFiles.isEmpty())
            throw new VastModels.VastException("A MediaFiles element has no MediaFile child element");

        return mediaFiles;
    }

    /**
     * Reads one MediaFile. Every attribute is captured before readText, since readText moves the
     * parser off the start tag; the text becomes url, and the numeric and boolean attributes are
     * converted only after the end tag has been confirmed.
     */
    private static MediaFile readMediaFile(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, MEDIA_FILE_ELEMENT);
        // read attributes for start tag
        String id = parser.getAttributeValue(null, ID_ATTRIBUTE);
        String delivery = parser.getAttributeValue(null, DELIVERY_ATTRIBUTE);
        String type = parser.getAttributeValue(null, TYPE_ATTRIBUTE);
        String bitrate = parser.getAttributeValue(null, BITRATE_ATTRIBUTE);
        String minBitrate = parser.getAttributeValue(null, MIN_BITRATE_ATTRIBUTE);
        String maxBitrate = parser.getAttributeValue(null, MAX_BITRATE_ATTRIBUTE);
        String width = parser.getAttributeValue(null, WIDTH_ATTRIBUTE);
        String height = parser.getAttributeValue(null, HEIGHT_ATTRIBUTE);
        String scalable = parser.getAttributeValue(null, SCALABLE_ATTRIBUTE);
        String maintainAspectRatio = parser.getAttributeValue(null, MAINTAIN_ASPECT_RATIO_ATTRIBUTE);
        String codec = parser.getAttributeValue(null, CODEC_ATTRIBUTE);
        String apiFramework = parser.getAttributeValue(null, API_FRAMEWORK_ATTRIBUTE);

        // read inner text
        String url = VastHelpers.readText(parser);

        // read end tag
        parser.require(XmlPullParser.END_TAG, null, MEDIA_FILE_ELEMENT);

        // parse strings
        VastModels.MediaFileDelivery mediaFileDelivery = MediaFileDelivery.parse(delivery, false);

        // Bitrates are converted as longs with 0L passed as the last argument; width and height go
        // through the two-argument stringToInt.
        long bitrateI = VastHelpers.stringToLong(bitrate, false, 0L);
        long minBitrateI = VastHelpers.stringToLong(minBitrate, false, 0L);
        long maxBitrateI = VastHelpers.stringToLong(maxBitrate, false, 0L);

        int widthI = VastHelpers.stringToInt(width, false);
        int heightI = VastHelpers.stringToInt(height, false);

        boolean scalableB = VastHelpers.stringToBoolean(scalable, false, false);
        boolean maintainAspectRatioB = VastHelpers.stringToBoolean(maintainAspectRatio, false, true);

        // build the media file object
        MediaFile mf = new MediaFile();
        mf.id = id;
        mf.delivery = mediaFileDelivery;
        mf.type = type;
        mf.bitrate = bitrateI;
        mf.minBitrate = minBitrateI;
        mf.maxBitrate = maxBitrateI;
        mf.width = widthI;
        mf.height = heightI;
        mf.scalable = scalableB;
        mf.maintainAspectRatio = maintainAspectRatioB;
        mf.codec = codec;
        mf.apiFramework = apiFramework;
        mf.url = url;

        return mf;
    }

    /**
     * Reads the Duration text and converts it with timeStringToLong; readLinearCreative compares
     * the result with 0 to decide whether an InLine Linear is kept.
     */
    private static long readDuration(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, DURATION_ELEMENT);
        String duration = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, DURATION_ELEMENT);

        return VastHelpers.timeStringToLong(duration, true);
    }


    private static VastModels.NonLinearAdsCreative readNonLinearAds(XmlPullParser parser, boolean throwIfEmpty) throws IOException, XmlPullParserException {

        AnvtLog.w(TAG,"This function is not yet implemented!!");

        parser.require(XmlPullParser.START_TAG, null, NON_LINEAR_ADS_ELEMENT);

        NonLinearAdsCreative nonLinearAdsCreative = new NonLinearAdsCreative();

        // all child elements are skipped for now
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            VastHelpers.skipElement(parser);

        }

        return nonLinearAdsCreative;
    }

    /**
     * Collects Companion children in order; it never returns null, so an empty CompanionAds
     * element still yields a creative for readCreative.
     */
    private static VastModels.CompanionAdsCreative readCompanionAds(XmlPullParser parser, boolean throwIfEmpty) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, COMPANION_ADS_ELEMENT);

        CompanionAdsCreative companionAdsCreative = new CompanionAdsCreative();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if (name.equals(COMPANION_ELEMENT)) {
                Companion companion =  readCompanion(parser);
                companionAdsCreative.companions.add(companion);
            } else  {
                VastHelpers.skipElement(parser);
            }
        }

        return companionAdsCreative;
    }

    /**
     * Reads one Companion; its resource comes from whichever of StaticResource, IFrameResource or
     * HTMLResource appears last.
     */
    private static Companion readCompanion(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, COMPANION_ELEMENT);
        Companion companion = new Companion();

        // read attributes of the start tags
        String id = parser.getAttributeValue(null, ID_ATTRIBUTE);
        String width = parser.getAttributeValue(null, WIDTH_ATTRIBUTE);
        String height = parser.getAttributeValue(null, HEIGHT_ATTRIBUTE);

        // set companion id and dimensions
        companion.id = id;
        // Integer.parseInt throws NumberFormatException when width or height is missing or not a
        // plain integer; nothing here catches it, so readVast's handler drops the whole Ad.
        companion.width = Integer.parseInt(width);
        companion.height = Integer.parseInt(height);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(STATIC_RESOURCE_ELEMENT)) {
                companion.resource = readStaticResource(parser);
            } else if(name.equals(IFRAME_RESOURCE_ELEMENT)) {
                companion.resource = readIFrameResource(parser);
            } else if(name.equals(HTML_RESOURCE_ELEMENT)) {
                companion.resource = readHtmlResource(parser);
            } else if (name.equals(COMPANION_CLICK_THROUGH_ELEMENT)) {
                companion.clickThrough = readCompanionClickThrough(parser);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        return companion;
    }

    /**
     * Fills the given LinearCreative instead of returning a value: the last ClickThrough wins,
     * while ClickTracking and CustomClick texts are appended in document order.
     */
    private static void readVideoClicks(XmlPullParser parser, LinearCreative linear) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, VIDEO_CLICKS_ELEMENT);

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(CLICK_THROUGH_ELEMENT)) {
                linear.clickThrough = readClickThrough(parser);
            } else if (name.equals(CLICK_TRACKING_ELEMENT)) {
                linear.clickTracking.add( readClickTracking(parser) );
            } else if(name.equals(CUSTOM_CLICK_ELEMENT)) {
                linear.customClicks.add( readCustomClick(parser) );
            } else  {
                VastHelpers.skipElement(parser);
            }
        }
    }

    /**
     * Like the other single-text readers below, it asserts the start tag, takes the text and
     * asserts the end tag, which keeps the caller's loop positioned on this element's end tag.
     */
    private static String readClickThrough(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, CLICK_THROUGH_ELEMENT);
        String uri = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, CLICK_THROUGH_ELEMENT);
        return uri;
    }

    private static String readClickTracking(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, CLICK_TRACKING_ELEMENT);
        String uri = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, CLICK_TRACKING_ELEMENT);
        return uri;
    }

    private static String readCustomClick(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, CUSTOM_CLICK_ELEMENT);
        String customClick = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, CUSTOM_CLICK_ELEMENT);
        return customClick;
    }

    private static String readIconViewTracking(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, ICON_VIEW_TRACKING_ELEMENT);
        String uri = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, ICON_VIEW_TRACKING_ELEMENT);
        return uri;
    }

    private static String readIconClickThrough(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, ICON_CLICK_THROUGH_ELEMENT);
        String uri = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, ICON_CLICK_THROUGH_ELEMENT);
        return uri;
    }

    private static String readIconClickTracking(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, ICON_CLICK_TRACKING_ELEMENT);
        String uri = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, ICON_CLICK_TRACKING_ELEMENT);
        return uri;
    }

    private static String readCompanionClickThrough(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, COMPANION_CLICK_THROUGH_ELEMENT);
        String uri = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, COMPANION_CLICK_THROUGH_ELEMENT);
        return uri;
    }

    /**
     * Fills the given Icon the way readVideoClicks fills a Linear: the last IconClickThrough wins
     * and IconClickTracking texts accumulate.
     */
    private static void readIconClicks(XmlPullParser parser, Icon icon) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, ICON_CLICKS_ELEMENT);

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(ICON_CLICK_THROUGH_ELEMENT)) {
                icon.clickThrough = readIconClickThrough(parser);
            } else if (name.equals(ICON_CLICK_TRACKING_ELEMENT)) {
                icon.clickTracking.add( readIconClickTracking(parser) );
            } else {
                VastHelpers.skipElement(parser);
            }
        }
    }

    /**
     * Returns the extension's inner content as produced by readInnerXmlAsText, typed as Object to
     * fit the List<Object> stored on LinearCreative.
     */
    private static Object readCreativeExtension(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, CREATIVE_EXTENSION_ELEMENT);
        String data = VastHelpers.readInnerXmlAsText(parser);
        parser.require(XmlPullParser.END_TAG, null, CREATIVE_EXTENSION_ELEMENT);

        return data;
    }

    /**
     * Collects CreativeExtension contents in order; readCreative attaches the list only when the
     * creative turns out to be a LinearCreative and drops it for other kinds.
     */
    private static List<Object> readCreativeExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, CREATIVE_EXTENSIONS_ELEMENT);

        List<Object> extensions = new LinkedList<>();
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals(CREATIVE_EXTENSION_ELEMENT)) {
                Object ext = readCreativeExtension(parser);
                extensions.add(ext);
            } else {
                VastHelpers.skipElement(parser);
            }
        }
        return extensions;
    }

    /**
     * Returns the AdParameters text, passed through xmlDecode only when the xmlEncoded attribute
     * converts to true; the attribute is read before readText moves the parser on.
     */
    private static String readAdParameters(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, AD_PARAMETERS_ELEMENT);

        // read attributes of start tag
        String xmlEncoded = parser.getAttributeValue(null, XML_ENCODED_ATTRIBUTE);

        // read inner text
        String adParameters = VastHelpers.readText(parser);

        // read end tag
        parser.require(XmlPullParser.END_TAG, null, AD_PARAMETERS_ELEMENT);
        boolean xmlEncoded_B = VastHelpers.stringToBoolean(xmlEncoded, false, false);

        // decode the parameters if needed
        return xmlEncoded_B ? VastHelpers.xmlDecode(adParameters) : adParameters;
    }

    /**
     * Every Error text is logged at error level as it is read, whether it belongs to the VAST
     * root, an InLine or a Wrapper.
     */
    private static String readError(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, ERROR_ELEMENT);
        String error = VastHelpers.readText(parser);
        AnvtLog.e(TAG, "Error: " + error);
        parser.require(XmlPullParser.END_TAG, null, ERROR_ELEMENT);
        return error;
    }

    private static String readImpression(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, IMPRESSION_ELEMENT);
        String impression = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, IMPRESSION_ELEMENT);
        return impression;
    }

    /**
     * creativeType is captured before readText; the element text becomes the resource url.
     */
    private static StaticResource readStaticResource(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, STATIC_RESOURCE_ELEMENT);
        // read attributes of start tag
        String creativeType = parser.getAttributeValue(null, CREATIVE_TYPE_ATTRIBUTE);

        // read inner text
        String url = VastHelpers.readText(parser);

        parser.require(XmlPullParser.END_TAG, null, STATIC_RESOURCE_ELEMENT);

        // construct XML model
        StaticResource sr = new StaticResource();
        sr.creativeType = creativeType;
        sr.url = url;

        return sr;
    }

    private static IFrameResource readIFrameResource(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, IFRAME_RESOURCE_ELEMENT);
        String url = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, IFRAME_RESOURCE_ELEMENT);

        // construct XML model
        IFrameResource ifr = new IFrameResource();
        ifr.url = url;

        return ifr;
    }

    private static HtmlResource readHtmlResource(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, HTML_RESOURCE_ELEMENT);
        String resource = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, HTML_RESOURCE_ELEMENT);

        // construct XML model
        HtmlResource html = new HtmlResource();
        html.value = resource;

        return html;
    }

    /**
     * Collects Icon children; with throwIfEmpty true an empty Icons element is only logged, not
     * rejected, unlike an empty MediaFiles element.
     */
    private static List<Icon> readIcons(XmlPullParser parser, boolean throwIfEmpty) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, ICONS_ELEMENT);

        List<Icon> icons = new LinkedList<>();
        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(ICON_ELEMENT)) {
                icons.add( readIcon(parser) );
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        if(icons.isEmpty() && throwIfEmpty)
            AnvtLog.e(TAG, "An Icons element has no Icon child element");

        return icons;
    }

    /**
     * Reads one Icon: attributes are converted before the child loop, duration and offset through
     * timeStringToLong with 0L passed last; the last resource element wins, IconClicks fill the
     * click fields and IconViewTracking texts are appended.
     */
    private static Icon readIcon(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, ICON_ELEMENT);

        // read the Icon attributes
        String program = parser.getAttributeValue(null, PROGRAM_ATTRIBUTE);
        String width = parser.getAttributeValue(null, WIDTH_ATTRIBUTE);
        String height = parser.getAttributeValue(null, HEIGHT_ATTRIBUTE);
        String xPosition = parser.getAttributeValue(null, X_POSITION_ATTRIBUTE);
        String yPosition = parser.getAttributeValue(null, Y_POSITION_ATTRIBUTE);
        String duration = parser.getAttributeValue(null, DURATION_ATTRIBUTE);
        String offset = parser.getAttributeValue(null, OFFSET_ATTRIBUTE);
        String apiFramework = parser.getAttributeValue(null, API_FRAMEWORK_ATTRIBUTE);

        // construct the Icon model
        Icon icon = new Icon();
        icon.program = program;
        icon.width = VastHelpers.stringToInt(width, false);
        icon.height = VastHelpers.stringToInt(height, false);
        icon.xPosition = xPosition;
        icon.yPosition = yPosition;
        icon.duration = VastHelpers.timeStringToLong(duration, false, 0L);
        icon.offset = VastHelpers.timeStringToLong(offset, false, 0L);
        icon.apiFramework = apiFramework;

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            String name = parser.getName();
            if(name.equals(STATIC_RESOURCE_ELEMENT)) {
                icon.resource = readStaticResource(parser);
            } else if(name.equals(IFRAME_RESOURCE_ELEMENT)) {
                icon.resource = readIFrameResource(parser);
            } else if(name.equals(HTML_RESOURCE_ELEMENT)) {
                icon.resource = readHtmlResource(parser);
            } else if(name.equals(ICON_CLICKS_ELEMENT)) {
                readIconClicks(parser, icon);
            } else if(name.equals(ICON_VIEW_TRACKING_ELEMENT)) {
                icon.viewTracking.add( readIconViewTracking(parser) );
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        return icon;
    }

    /**
     * Collects Extension children in document order; an InLine or Wrapper keeps only the list from
     * its last Extensions element.
     */
    private static List<Extension> readExtensions(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, EXTENSIONS_ELEMENT);

        List<Extension> extensions = new LinkedList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;

            // add the next extension
            String name = parser.getName();
            if (name.equals(EXTENSION_ELEMENT)) {
                Extension extension = readExtension(parser);
                extensions.add(extension);
            } else {
                VastHelpers.skipElement(parser);
            }
        }
        return extensions;
    }

    private static Extension readExtension(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, EXTENSION_ELEMENT);
        // read attributes
        String type = parser.getAttributeValue(null, TYPE_ATTRIBUTE);

        // The whole inner content, as returned by readInnerXmlAsText, becomes the extension value;
        // the type attribute was captured just before it.
        String data = VastHelpers.readInnerXmlAsText(parser);
        parser.require(XmlPullParser.END_TAG, null, EXTENSION_ELEMENT);

        // build the extension from the data
        Extension e = new Extension();
        e.type = type;
        e.value = data;

        return e;
    }

    private static String readSurvey(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, SURVEY_ELEMENT);
        String surveyUrl = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, SURVEY_ELEMENT);

        return surveyUrl;
    }

    /**
     * Reads Pricing: model and currency are captured from the start tag, the text is converted
     * with stringToDouble, and requireString is applied to currency afterwards. Any exception
     * raised here reaches readVast's catch and drops the Ad.
     */
    private static VastModels.Pricing readPricing(XmlPullParser parser) throws VastModels.VastException, IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, PRICING_ELEMENT);

        String model = parser.getAttributeValue(null, MODEL_ATTRIBUTE);
        String currency = parser.getAttributeValue(null, CURRENCY_ATTRIBUTE);
        String value = VastHelpers.readText(parser);

        parser.require(XmlPullParser.END_TAG, null, PRICING_ELEMENT);

        VastModels.PricingModel pricingModel = VastModels.PricingModel.parse(model, false);
        double priceValue = VastHelpers.stringToDouble(value, false);

        VastHelpers.requireString(currency);

        VastModels.Pricing pricing = new VastModels.Pricing();
        pricing.model = pricingModel;
        pricing.currency = currency;
        pricing.value = priceValue;

        return pricing;
    }

    private static String readAdvertiser(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, ADVERTISER_ELEMENT);
        String name = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null,ADVERTISER_ELEMENT);
        return name;
    }

    private static String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, DESCRIPTION_ELEMENT);
        String description = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null,DESCRIPTION_ELEMENT);
        return description;
    }

    /**
     * Collects Tracking children in document order for a LinearCreative's trackingEvents.
     */
    private static List<TrackingEvent> readTrackingEvents(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, TRACKING_EVENTS_ELEMENT);

        List<TrackingEvent> events = new LinkedList<>();
        while(parser.next() != XmlPullParser.END_TAG) {

            if(parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if(name.equals(TRACKING_ELEMENT)) {
                TrackingEvent event = readTrackingEvent(parser);
                events.add(event);
            } else {
                VastHelpers.skipElement(parser);
            }
        }

        return events;
    }

    /**
     * Reads one Tracking element; the event attribute becomes type and the element text becomes
     * value.
     */
    private static TrackingEvent readTrackingEvent(XmlPullParser parser) throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, null, TRACKING_ELEMENT);
        String event = parser.getAttributeValue(null, EVENT_ATTRIBUTE);
        // attributes are only readable while on the start tag
        String offset = parser.getAttributeValue(null, OFFSET_ATTRIBUTE);
        String value = VastHelpers.readText(parser);
        parser.require(XmlPullParser.END_TAG, null, TRACKING_ELEMENT);

        TrackingEvent te = new TrackingEvent();
        te.type = event;
        te.value = value;

        // Only progress events, compared case-insensitively, get an offset; for other events the
        // offset attribute is ignored. A Tracking with no event attribute makes equalsIgnoreCase
        // throw NullPointerException, which drops the Ad through readVast's catch.
        if(event.equalsIgnoreCase("progress")){
            te.offset = FlexibleOffset.parse(offset, false);
        }

        return te;
    }

    /**
     * Downloads the VAST XML at requestUrl and parses it, returning null when the download gives
     * nothing or parsing fails. fetchWrappedAds calls this for every VASTAdTagURI, so each nested
     * wrapper adds one more fetch made during the same parse.
     */
    public static Vast getVast(String requestUrl, int wrapperLimit, boolean allowMultipleAds) {
        String location = JalvilixNetwork.encodeURI(requestUrl);
        // The URL is encoded first; asyncWget receives 2000 and a fixed desktop browser user-agent
        // string, and a null result is handled just below.
        String vastXML = JalvilixAsyncUtil.asyncWget(location, 2000,"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_5) AppleWebKit/600.1.17 (KHTML, like Gecko) Version/7.1 Safari/537.85.10");
        InputStream is= null;
        if(vastXML == null) {
            AnvtLog.e(TAG, "Unable get vast string from: " + location);
            return null;
        }
        // Every Java platform must support UTF-8, so getBytes does not throw here and the stream
        // is set before the parse.
        try {
            is = new ByteArrayInputStream(vastXML.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getVast(is, wrapperLimit, allowMultipleAds);
    }

    /**
     * Parses a stream into a Vast, returning null for any failure, including a VastException from
     * readVast or a root element other than VAST. Namespace processing is off, so names are
     * compared as written, and a null encoding lets the parser detect it from the stream. nextTag
     * moves past the prolog to the root start tag that readVast requires.
     */
    public static Vast getVast(InputStream is, int wrapperLimit, boolean allowMultipleAds) {

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);
            parser.nextTag();
            return readVast(parser, wrapperLimit, allowMultipleAds);
        } catch (Exception e) {
            AnvtLog.e(TAG, "Unable to parse the VAST document: " + e);
        }
        return null;
    }

    /**
     * Splits ads by sequence: a positive sequence goes into adPod, created only when needed, and
     * anything else into adBuffet in arrival order. Example: sequences 2, 0 and 1 put the 0 ad in
     * adBuffet and the other two in adPod, which is then sorted by Ad's natural ordering.
     */
    private static void attachAdsToVast(List<Ad> vastAds, Vast vast) {

        // attach all sequence ads to the VAST pod and adBuffet ads to the adBuffet
        for (Ad ad : vastAds) {
            if (ad.sequence > 0) {
                if (vast.adPod == null) vast.adPod = new LinkedList<>();
                vast.adPod.add(ad);
            } else {
                vast.adBuffet.add(ad);
            }
        }

        // sort the VAST pod
        if (vast.adPod != null)
            Collections.sort(vast.adPod);
    }

    /**
     * Merges one wrapper's data into each ad it fetched; addAll puts the same element objects into
     * every ad's lists.
     */
    private static void mergeAds(Ad parent, List<Ad> ads) {
        for (Ad ad : ads) {
            mergeAdInto(parent, ad);
        }
    }

    /**
     * Wrapper errors, impressions and extensions are appended after the ad's own, so the ad's
     * lists end up covering its whole wrapper chain; with nested wrappers the inner merge runs
     * first, so outer entries come last.
     */
    private static void mergeAdInto(Ad parent, Ad ad) {
        ad.errors.addAll(parent.errors);
        ad.impressions.addAll(parent.impressions);
        ad.extensions.addAll(parent.extensions);

        mergeCreatives(parent, ad);
    }

    private static void mergeCreatives(Ad parent, Ad ad) {

        // loop through all the child creatives
        for (Creative childCreative : ad.creatives) {

            // locate the matching parent creative if any
            Creative parentCreative = findParentCreative(ad, childCreative, parent);

            // merge the two creatives together
            if (parentCreative != null) mergeCreative(parentCreative, childCreative);
        }
    }

    /**
     * Pairs a child creative with the parent creative of the same class at the same position among
     * creatives of that class. Example: child [Linear A, Companion B, Linear C] and parent
     * [Companion X, Linear Y] pair A with Y and B with X; C has index 1 among Linears but the
     * parent has only one Linear, so it gets null.
     */
    private static Creative findParentCreative(Ad childAd, Creative childCreative, Ad parent) {

        // group all of this ad's creatives by type
        Class cls = childCreative.getClass();
        List<Creative> typedChildCreatives = new LinkedList<>();
        for(Creative c : childAd.creatives) if(c.getClass().equals(cls)) typedChildCreatives.add(c);
        List<Creative> typedParentCreatives = new LinkedList<>();
        for(Creative c : parent.creatives) if(c.getClass().equals(cls)) typedParentCreatives.add(c);

        // find the index of the child creative by checking only the creative with matching types
        int index = typedChildCreatives.indexOf(childCreative);
        if (typedParentCreatives.size() > index)
            return typedParentCreatives.get(index);
        return null;
    }

    /**
     * Merges parent data into a child creative of the same class, which findParentCreative
     * ensures, so the casts below hold. Tracking events, click tracking and custom clicks are
     * appended after the child's own.
     */
    private static void mergeCreative(Creative parent, Creative child) {

        if (child instanceof LinearCreative) {

            LinearCreative linearParent = (LinearCreative) parent;
            LinearCreative linearChild = (LinearCreative) child;

            linearChild.trackingEvents.addAll(linearParent.trackingEvents);
            linearChild.clickTracking.addAll(linearParent.clickTracking);
            linearChild.customClicks.addAll(linearParent.customClicks);

            // Parent id and adId replace the child's only when present, so a wrapper creative
            // without these attributes leaves the wrapped values in place.
            String adId = linearParent.id;
            if(adId != null) linearChild.id = adId;

            adId = linearParent.adId;
            if(adId != null) linearChild.adId = adId;

            mergeIcons(linearParent, linearChild);

        } else if (child instanceof NonLinearAdsCreative) {

            NonLinearAdsCreative nonLinearParent = (NonLinearAdsCreative) parent;
            NonLinearAdsCreative nonLinearChild = (NonLinearAdsCreative) child;

            nonLinearChild.trackingEvents.addAll(nonLinearParent.trackingEvents);
            mergeNonLinears(nonLinearParent, nonLinearChild);

        } else if (child instanceof CompanionAdsCreative) {

            CompanionAdsCreative companionParent = (CompanionAdsCreative) parent;
            CompanionAdsCreative companionChild = (CompanionAdsCreative) child;

            mergeCompanions(companionParent, companionChild);
        }
    }

    /**
     * Adds each parent icon whose program matches no child icon's program, so the child's own
     * icons take precedence. Example: child programs [A] and parent programs [A, B] add only the B
     * icon.
     */
    private static void mergeIcons(LinearCreative parent, LinearCreative child) {

        // loop through parent icons
        for(Icon parentIcon : parent.icons) {
            boolean matchFound = false;

            for(Icon icon : child.icons) {

                // if the parent matches an icon child
                if(icon.program.equals(parentIcon.program)) {
                    matchFound = true;
                    break;
                }
            }
            // add the icon if none match
            if(!matchFound) child.icons.add(parentIcon);
        }
    }

    /**
     * The loop variable walks the child's non-linears; each takes click tracking from the parent
     * non-linear found by findNonLinearById, and its minSuggestedDuration is replaced when the
     * parent's value is above 0.
     */
    private static void mergeNonLinears(NonLinearAdsCreative parent, NonLinearAdsCreative child) {

        // loop through the child non linears
        for(NonLinear parentNonLinear : child.nonLinears) {

            // find the matching parent with the same id or first parent in the list
            NonLinear nonLinear = findNonLinearById(parentNonLinear, parent);

            // merge data from parent non linear element if merging into a non linear element (avoid edge cases)
            if(nonLinear != null) {

                // merge the click tracking
                parentNonLinear.clickTracking.addAll(nonLinear.clickTracking);

                // if the parent nonLinear has a min suggested duration use it otherwise keep the child's
                long duration = nonLinear.minSuggestedDuration;
                if(duration > 0) parentNonLinear.minSuggestedDuration = duration;

            }
        }
    }

    /**
     * Returns the first parent non-linear whose id equals the given one's; failing that, the
     * parent's first non-linear; and null only when the parent has none.
     */
    private static NonLinear findNonLinearById(NonLinear linear, NonLinearAdsCreative parent) {

        // return the first non linear with a matching id
        NonLinear match = null;
        for(NonLinear nonLinear : parent.nonLinears) {
            if(linear.id.equals(nonLinear.id)) {
                match = nonLinear;
                break;
            }
        }

        // grab the first non linear element if parent has no match and if there are non linear elements
        if(match == null && parent.nonLinears.size() > 0)
            match = parent.nonLinears.get(0);

        return match;
    }

    /**
     * Iterates over a copy because matched parent companions are appended to child.companions
     * inside the loop, which would otherwise break the iteration. A parent with the same id and a
     * resource is appended whole; otherwise the companion takes view and click tracking from the
     * id match or, when there is none, from the first parent companion of the same size.
     */
    private static void mergeCompanions(CompanionAdsCreative parent, CompanionAdsCreative child) {

        // loop through the child companions
        for(Companion companion : new LinkedList<>(child.companions)) {
            Companion parentCompanion = findCompanionById(companion, parent);

            // if the companion matches a parent companion add it to the final new ad companion list
            if(parentCompanion != null && parentCompanion.resource != null) {
                // The parent companion object itself joins the child list beside the child
                // companion, so the list grows by one for each such match. Example: child [c1] and
                // parent [c1 with StaticResource] end as [c1, parent c1].
                child.companions.add(parentCompanion);
                continue;
            }

            // determine the matching companion if non is returned using the id
            if(parentCompanion == null)
                parentCompanion = findCompanionBySize(companion, parent);

            // add all tracking information from the best guess we have for a matching parent companion
            if(parentCompanion != null) {
                companion.viewTracking.addAll(parentCompanion.viewTracking);
                companion.clickTracking.addAll(parentCompanion.clickTracking);
            }
        }
    }

    /**
     * A child companion with no id never matches here, so mergeCompanions falls back to the size
     * lookup for it.
     */
    private static Companion findCompanionById(Companion companion, CompanionAdsCreative parent) {

        // find a companion with a matching id;
        Companion match = null;
        for(Companion comp : parent.companions) {
            if(companion.id != null && companion.id.equals(comp.id)) {
                match = comp;
                break;
            }
        }
        return match;
    }

    /**
     * Returns the first parent companion with equal width and height; both sizes are set on every
     * companion, because readCompanion parses them and throws when it cannot.
     */
    private static Companion findCompanionBySize(Companion companion, CompanionAdsCreative parent) {

        int width = companion.width;
        int height = companion.height;
        Companion match = null;

        // find a companion with matching width and height
        for(Companion comp : parent.companions) {
            if(width == comp.width && height == comp.height) {
                match = comp;
                break;
            }
        }
        return match;
    }
}
