/*
 * Used by the VAST parser for two jobs: turning attribute and element text into numbers, booleans
 * and times, and walking an XmlPullParser past or through an element. Each pull helper expects the
 * parser on an element's START_TAG and advances it. readText stops at the first non-text event,
 * while the other two consume through the matching END_TAG.
 */
package com.jalvilix.androidsdk.util.vast;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Value conversion and XML pull helpers for VastParser. A strict conversion throws an
 * IllegalArgumentException on a missing or bad value; a lenient one returns the default.
 */
public class VastHelpers {

    public static void requireString(String value) throws VastModels.VastException {
        // Unlike the conversions, this throws the checked VastException, for null as well as "".
        if (value == null || value.isEmpty())
            throw new VastModels.VastException("A required value is missing");
    }

    public static int stringToInt(String value, boolean strict) {
        return stringToInt(value, strict, 0);
    }

    public static int stringToInt(String value, boolean strict, int def) {
        // The long result is cast to int, which keeps only the low 32 bits of an out-of-range
        // value.
        return (int) stringToLong(value, strict, def);
    }

    public static long stringToLong(String value, boolean strict, long def) {
        try {
            // Trims first, so " 12 " parses; "12.5" and null fall through to the catch.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            if (strict)
                throw new IllegalArgumentException("Not a number: " + value);
            return def;
        }
    }

    public static boolean stringToBoolean(String value, boolean strict, boolean def) {
        // Only "true" or "false", in any case and with surrounding spaces, count; "1" or "yes" go
        // to the strict or default path.
        if (value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false")))
            return Boolean.parseBoolean(value.trim());
        if (strict)
            throw new IllegalArgumentException("Not a boolean: " + value);
        return def;
    }

    public static double stringToDouble(String value, boolean strict) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            if (strict)
                throw new IllegalArgumentException("Not a number: " + value);
            // The lenient default here is always 0, with no way to choose another.
            return 0;
        }
    }

    /** HH:MM:SS or HH:MM:SS.mmm to milliseconds. */
    public static long timeStringToLong(String value, boolean strict) {
        return timeStringToLong(value, strict, -1L);
    }

    public static long timeStringToLong(String value, boolean strict, long def) {
        try {
            String[] parts = value.trim().split(":");
            // Exactly three fields are required, so "1:30" fails; the seconds field may carry a
            // fraction.
            if (parts.length != 3)
                throw new NumberFormatException(value);
            double seconds = Double.parseDouble(parts[2]);
            // For example "00:01:30.5" gives (0*3600 + 1*60)*1000 + round(30.5*1000) = 90500.
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60) * 1000
                    + Math.round(seconds * 1000);
        } catch (Exception e) {
            if (strict)
                throw new IllegalArgumentException("Not a time: " + value);
            return def;
        }
    }

    /** Text of the current element (trimmed, CDATA included), leaving the parser on its end tag. */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        // Stops at the first non-text event: the end tag for a text-only element, but the
        // START_TAG of a child if there is one; an empty element gives "".
        while (parser.next() == XmlPullParser.TEXT)
            text.append(parser.getText());
        return text.toString().trim();
    }

    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Starts at 1 for the START_TAG already consumed; for <a><b/></a> the depth goes 1, 2, 1,
        // 0 and ends on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /** The inner markup of the current element as text, leaving the parser on its end tag. */
    public static String readInnerXmlAsText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder out = new StringBuilder();
        int depth = 1;
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                depth++;
                // Attributes are rebuilt with double quotes and re-escaped, and a self-closed <x
                // a="1"/> comes back as <x a="1"></x>.
                out.append('<').append(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++)
                    out.append(' ').append(parser.getAttributeName(i)).append("=\"")
                            .append(xmlEncode(parser.getAttributeValue(i))).append('"');
                out.append('>');
            } else if (type == XmlPullParser.END_TAG) {
                // The END_TAG that brings the depth to 0 is the element's own and is not copied.
                if (--depth == 0)
                    return out.toString().trim();
                out.append("</").append(parser.getName()).append('>');
            } else if (type == XmlPullParser.TEXT) {
                // Text arrives decoded, so "t&amp;u" in the source is read as "t&u" and escaped
                // again; events other than tags and text are dropped.
                out.append(xmlEncode(parser.getText()));
            }
        }
    }

    public static String xmlDecode(String value) {
        // &amp; is replaced last, so "&amp;lt;" decodes to "&lt;" and not to "<".
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String xmlEncode(String value) {
        // & goes first so the entities added after it are not escaped twice.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
