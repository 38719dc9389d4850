/*
 * Reads a KML-like XML stream into a list of ReferencePoint objects. parseKml sets up a pull
 * parser and puts it on the root start tag. readPlacemarks then walks the root's children, using
 * readTextTag and readText to pull the text of single elements and skipElement to jump over
 * anything it does not know. All helpers share one parser. readTextTag and skipElement expect it
 * on a START_TAG and leave it on the matching END_TAG, so the calling loop's next() moves past
 * that element.
 */
package de.prirarex.fbgeichstaett;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KmlParser {
    private ArrayList<ReferencePoint> readPlacemarks(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<ReferencePoint> geopoints = new ArrayList<ReferencePoint>();

        // Only Placemark elements that are direct children of the kml root are read. Any other
        // child goes to skipElement with everything nested inside it, so a Placemark wrapped in
        // another element is never found.
        parser.require(XmlPullParser.START_TAG, "", "kml");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the Placemark tag
            if (name.equals("Placemark")) {
                ReferencePoint gp = new ReferencePoint();
                // Loops over the Placemark's children until the Placemark's own END_TAG. Each
                // child is consumed up to its own END_TAG, so this next() never stops early at a
                // child's end.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tagName = parser.getName();
                    if (tagName.equals("name")) {
                        gp.setName(readTextTag(parser, tagName));
                    } else if (tagName.equals("description")) {
                        gp.setRegion(readTextTag(parser, tagName));
                    } else if (tagName.equals("GPS-x")) {
                        // GPS-x is stored as latitude and GPS-y as longitude, both still as text.
                        gp.setLatitude(readTextTag(parser, tagName));
                    } else if (tagName.equals("GPS-y")) {
                        gp.setLongitude(readTextTag(parser, tagName));
                    } else {
                        skipElement(parser);
                    }
                }
                //ADD TO ARRAYLIST
                geopoints.add(gp);
            } else {
                skipElement(parser);
            }
        }
        return geopoints;
    }

    private String readTextTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, "", tagName);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, "", tagName);
        return text;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For <name>Abt 3</name> this returns "Abt 3", and nextTag moves to </name>. For <name/>
        // or <name></name>, next() already lands on the END_TAG, so "" is returned and the parser
        // stays there for the caller's require.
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
        int depth = 1;
        // Counts nesting so the whole subtree is consumed. For <a><b/></a> entered at <a>, depth
        // goes to 2 at <b>, back to 1 at </b> and to 0 at </a>.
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

    public ArrayList<ReferencePoint> parseKml(InputStream in)
            throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, tag names are compared as they are written, prefix included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves past leading whitespace to the root start tag, where readPlacemarks requires
            // the parser to start.
            parser.nextTag();
            return readPlacemarks(parser);
        } finally {
            // The caller's stream is closed here in every case, also when parsing throws.
            in.close();
        }
    }


}
