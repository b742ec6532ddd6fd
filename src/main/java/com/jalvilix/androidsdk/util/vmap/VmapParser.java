/*
 * Walks a VMAP document in one pull-parser pass. Each AdBreak start tag creates a break, and a
 * later VAST element or AdTagURI attaches a Vast to the most recent break. Inline VAST is read
 * from the same parser position, while an AdTagURI's text is handed to VastParser.getVast. Any
 * failure outside the inline VAST read ends the whole parse, which logs it and returns null.
 */
package com.jalvilix.androidsdk.util.vmap;

import android.util.Xml;

import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.vast.VastParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads a VMAP 1.0 document: each AdBreak with its attributes, and its AdSource's VAST, inline (VASTAdData)
 * or fetched from its AdTagURI, through VastParser.
 */
public class VmapParser {
    private static final String TAG = "VmapParser";
    /**
     * Passed to VastParser for both inline and fetched VAST.
     */
    private static final int WRAPPER_LIMIT = 10;

    public static VmapModels.Vmap getVmap(InputStream is) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces processed, getName returns local names, so a prefixed tag such as
            // vmap:AdBreak still matches "AdBreak".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(is, null);
            parser.nextTag();
            // The root element must be VMAP; otherwise require throws and the method returns null.
            parser.require(XmlPullParser.START_TAG, null, "VMAP");
            VmapModels.Vmap vmap = new VmapModels.Vmap();
            VmapModels.AdBreak adBreak = null;
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Only start tags are examined; other elements such as AdSource fall through the
                // switch, while their children are still visited.
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                switch (parser.getName()) {
                    case "AdBreak":
                        adBreak = new VmapModels.AdBreak();
                        adBreak.timeOffset = parser.getAttributeValue(null, "timeOffset");
                        adBreak.breakType = parser.getAttributeValue(null, "breakType");
                        adBreak.breakId = parser.getAttributeValue(null, "breakId");
                        vmap.adBreaks.add(adBreak);
                        break;
                    case VastParser.VAST_TAG:
                        try {
                            // readVast continues from the parser's current position. Its errors
                            // are logged here, the break keeps a null vast and the loop goes on to
                            // the next breaks.
                            adBreak.vast = VastParser.readVast(parser, WRAPPER_LIMIT, true);
                        } catch (Exception e) {
                            AnvtLog.e(TAG, "Unable to read the VAST of break " + adBreak.breakId + ": " + e);
                        }
                        break;
                    case "AdTagURI":
                        // nextText returns the element's text and trim strips whitespace around
                        // the URL; an exception thrown here is not caught locally, so it reaches
                        // the outer handler and the whole document yields null.
                        adBreak.vast = VastParser.getVast(parser.nextText().trim(), WRAPPER_LIMIT, true);
                        break;
                }
            }
            return vmap;
        } catch (Exception e) {
            AnvtLog.e(TAG, "Unable to parse the VMAP document: " + e);
        }
        return null;
    }
}
