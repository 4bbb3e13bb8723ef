/*
 * Reads an XMLTV-style guide from a stream into a list of EPG entries. The public parse creates an
 * Android pull parser. parseTvListings walks the events and hands each programme start tag to
 * parseProgram. parseProgram collects the channel, start and stop attributes and the title and
 * desc text. Entries missing any value are dropped. XML or I/O errors are logged, and parse then
 * returns null instead of a list.
 */
package com.gallero.tivivv.epg;

import android.util.Log;
import android.util.Xml;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Keep
public final class EPGTvParser {
    public static final EPGTvParser INSTANCE = new EPGTvParser();

    private static final String ATTR_CHANNEL = "channel";
    private static final String ATTR_START = "start";
    private static final String ATTR_STOP = "stop";

    private static final String TAG = "XmlTvParser";
    private static final String TAG_DESC = "desc";
    private static final String TAG_PROGRAM = "programme";
    private static final String TAG_TITLE = "title";

    private EPGTvParser() {
    }

    private final ArrayList<EPG> parse(InputStream inputStream, XmlPullParser xmlPullParser) {
        String message;
        try {
            // A null encoding makes the parser take the encoding from the stream itself.
            xmlPullParser.setInput(inputStream, null);
            return parseTvListings(xmlPullParser);
        } catch (XmlPullParserException e) {
            message = e.getMessage();
            // An exception with no message makes checkNotNull throw here instead of logging and
            // returning null.
            Intrinsics.checkNotNull(message);
            Log.w(TAG, message);
            return null;
        } catch (IOException e) {
            message = e.getMessage();
            Intrinsics.checkNotNull(message);
            Log.w(TAG, message);
            return null;
        }
    }

    private final EPG parseProgram(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        int attributeCount = xmlPullParser.getAttributeCount();
        String channel = null;
        String start = null;
        String stop = null;
        // Attribute names are compared ignoring case, and unknown attributes are skipped. If an
        // attribute repeats, the last value wins.
        for (int i = 0; i < attributeCount; i++) {
            String attributeName = xmlPullParser.getAttributeName(i);
            String attributeValue = xmlPullParser.getAttributeValue(i);
            if (StringsKt.equals(ATTR_CHANNEL, attributeName, true)) {
                channel = attributeValue;
            } else if (StringsKt.equals(ATTR_START, attributeName, true)) {
                start = attributeValue;
            } else if (StringsKt.equals(ATTR_STOP, attributeName, true)) {
                stop = attributeValue;
            }
        }
        String title = null;
        String description = null;
        while (true) {
            // A truncated file ends the loop instead of spinning.
            if (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                // Text events have a null name, which matches no tag, so they fall through.
                String name = xmlPullParser.getName();
                // nextText moves on to the matching end tag, so the text of title
                // and desc is read whole.
                if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                    if (StringsKt.equals(TAG_TITLE, xmlPullParser.getName(), true)) {
                        title = xmlPullParser.nextText();
                    } else if (StringsKt.equals(TAG_DESC, name, true)) {
                        description = xmlPullParser.nextText();
                    }
                } else if (StringsKt.equals(TAG_PROGRAM, name, true) && xmlPullParser.getEventType() == XmlPullParser.END_TAG) {
                    break;
                }
            } else {
                break;
            }
        }
        // Every programme must have all five values. One that lacks any is skipped (null), and
        // the rest of the guide is still read.
        if (channel == null || title == null || description == null || start == null || stop == null) {
            return null;
        }
        return new EPG(channel, title, description, start, stop);
    }

    private final ArrayList<EPG> parseTvListings(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
        ArrayList<EPG> arrayList = new ArrayList<>();
        while (true) {
            // Every programme start tag counts, at any depth, and entries keep document order.
            if (xmlPullParser.next() == XmlPullParser.END_DOCUMENT) {
                break;
            } else if (xmlPullParser.getEventType() == XmlPullParser.START_TAG && StringsKt.equals(TAG_PROGRAM, xmlPullParser.getName(), true)) {
                EPG epg = parseProgram(xmlPullParser);
                if (epg != null) {
                    arrayList.add(epg);
                }
            }
        }
        return arrayList;
    }

    public final ArrayList<EPG> parse(InputStream inputStream) {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        // A new parser is made on each call, so calls share no parser state.
        XmlPullParser newPullParser = Xml.newPullParser();
        return parse(inputStream, newPullParser);
    }
}
