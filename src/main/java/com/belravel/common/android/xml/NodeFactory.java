/*
 * Builds a Node tree from XML bytes or a string using the platform's pull parser. Both entry
 * points return null for null input, and they log and return null on any parse failure. A single
 * parse loop keeps a stack of open elements: each start tag becomes a child of the element on top,
 * and text gathered between tags goes only to elements that end without children. The first
 * element read becomes the root that is returned.
 */
package com.belravel.common.android.xml;

import android.util.Xml;

import com.belravel.common.android.util.DLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Parses an XML feed into a tree of Nodes and returns its root element, or null when the input
 * is missing or is not well-formed XML.
 */
public class NodeFactory
{
    public static Node nodeFromBytes(byte[] data)
    {
        if (data == null)
            return null;
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser work out the encoding from the input itself.
            parser.setInput(new ByteArrayInputStream(data), null);
            return parse(parser);
        } catch (Exception e)
        {
            DLog.e("Could not parse XML feed", e);
            return null;
        }
    }

    public static Node nodeFromString(String xml)
    {
        if (xml == null)
            return null;
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            return parse(parser);
        } catch (Exception e)
        {
            DLog.e("Could not parse XML feed", e);
            return null;
        }
    }

    private static Node parse(XmlPullParser parser) throws Exception
    {
        Node root = null;
        // Holds the elements whose end tag has not been reached yet; the top is the parent of the
        // next start tag.
        Deque<Node> open = new ArrayDeque<>();
        StringBuilder text = new StringBuilder();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            if (event == XmlPullParser.START_TAG)
            {
                Node node = new Node();
                node.name = parser.getName();
                for (int i = 0; i < parser.getAttributeCount(); i++)
                    node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                // Only the outermost element becomes the root, since the stack is empty only
                // before it opens.
                if (open.isEmpty())
                    root = node;
                else
                    open.peek().children.add(node);
                open.push(node);
                // Clears text read before this tag so that it is not credited to this element.
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT)
            {
                // Text can arrive in several TEXT events, so it is appended and joined at the end
                // tag.
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG)
            {
                Node node = open.pop();
                // Text is cleared after every child's end tag, so an element with children keeps
                // "". For example, in <a>x<b>y</b>z</a>, b gets "y" and a gets "".
                if (node.children.isEmpty())
                    node.text = text.toString().trim();
                text.setLength(0);
            }
        }
        return root;
    }
}
