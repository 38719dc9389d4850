/*
 * parse sets up a pull parser without namespace processing, moves to the root start tag and hands
 * over to readEntries. It closes the stream afterwards, whether parsing succeeded or threw.
 * readEntries walks the root's children: each waldbauer element becomes one ListEntry, filled by
 * readTextTag from its known children, and skipElement passes over every other element whole, at
 * either level. All helpers share one rule: they start on a START_TAG and return with the parser
 * on that element's END_TAG, so the enclosing loop's next() moves on to the sibling.
 */
package de.prirarex.fbgeichstaett;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads each direct child <waldbauer> of the root into a ListEntry, the inverse of
 * OwnerXmlSerializer; other elements are skipped.
 */
public class ListEntryXmlParser {
    /**
     * Needs the parser on the root START_TAG, otherwise require throws; the loop stops at the
     * root's END_TAG. The event-type check skips text and whitespace between elements.
     */
    private ArrayList<ListEntry> readEntries(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<ListEntry> entries = new ArrayList<ListEntry>();

        parser.require(XmlPullParser.START_TAG, null, null);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("waldbauer")) {
                ListEntry entry = new ListEntry();
                // Ends at the waldbauer END_TAG. The entry is added even when some children are
                // missing. A repeated child calls its setter again, so the last one wins.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tagName = parser.getName();
                    if (tagName.equals("id")) {
                        entry.setId(readTextTag(parser, tagName));
                    } else if (tagName.equals("name")) {
                        entry.setName(readTextTag(parser, tagName));
                    } else if (tagName.equals("vorname")) {
                        entry.setVorname(readTextTag(parser, tagName));
                    } else if (tagName.equals("mitgliedsnummer")) {
                        entry.setMitgliedsnummer(readTextTag(parser, tagName));
                    } else if (tagName.equals("sd_id")) {
                        entry.setSdId(readTextTag(parser, tagName));
                    } else if (tagName.equals("lizensiert")) {
                        entry.setLizensiert(readTextTag(parser, tagName));
                    } else {
                        skipElement(parser);
                    }
                }
                entries.add(entry);
            } else {
                skipElement(parser);
            }
        }
        return entries;
    }

    /**
     * Checks the tag name on entry and on exit; with namespace processing off, the namespace is
     * compared as "".
     */
    private String readTextTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", tagName);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, "", tagName);
        return text;
    }

    /**
     * For an empty element, next() already lands on the END_TAG and "" is returned. With text,
     * nextTag moves from the text to the END_TAG. If the first content is a child element, the
     * parser stays on that START_TAG and readTextTag's END_TAG check throws.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts the open elements from the current one. For <a><b/></a> it goes 1, then 2
        // at <b>, 1 at </b> and 0 at </a>, ending on a's END_TAG. Text events leave depth
        // unchanged.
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

    /**
     * A null encoding lets the parser detect it from the stream; nextTag skips the prolog and
     * whitespace up to the root element.
     */
    public ArrayList<ListEntry> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readEntries(parser);
        } finally {
            in.close();
        }
    }
}
