/*
 * Reads an XML stream whose root is "waldorte" into a list of LimitSettings, one per Placemark
 * directly under the root. It uses the same pull-parser pattern as KmlParser: parseWaldorte opens
 * the parser on the root, and readPoints walks the children. readTextTag and readText take one
 * element's text, and skipElement consumes unknown subtrees. Besides the name and the GPS pair,
 * each point takes the RP1 to RP3 texts and the Dist1 to Dist3 numbers, with progress logged under
 * "PARSER".
 */
package de.prirarex.fbgeichstaett;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WaldortParser {
    private ArrayList<LimitSettings> readPoints(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<LimitSettings> points = new ArrayList<LimitSettings>();

        // Any child of the root other than Placemark is skipped unread, nested content included.
        parser.require(XmlPullParser.START_TAG, "", "waldorte");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the Placemark tag
            if (name.equals("Placemark")) {
                // A new point is made for each Placemark; tags it lacks leave those fields unset.
                LimitSettings point = new LimitSettings();
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tagName = parser.getName();
                    Log.d("PARSER","tag = "+tagName);
                    // GPS-x is the northing and GPS-y the easting.
                    if (tagName.equals("name")) {
                        Log.d("PARSER","name gefunden");
                        String name_val = readTextTag(parser, tagName);
                        point.setName(name_val);
                        Log.d("PARSER","waldort name "+name_val);
                    } else if (tagName.equals("GPS-x")) {
                        Log.d("PARSER","GPS_X gefunden");
                        String gpsx_val = readTextTag(parser, tagName);
                        point.setGpsN(gpsx_val);
                        Log.d("PARSER","GPS_X name "+gpsx_val);
                    } else if (tagName.equals("GPS-y")) {
                        // GPS-y goes to the easting setter, still as text.
                        point.setGpsE(readTextTag(parser, tagName));
                    } else if (tagName.equals("RP1")) {
                        // RP1 to RP3 are stored as text, each through its own setter.
                        point.setRettungspunkt1(readTextTag(parser, tagName));
                    } else if (tagName.equals("RP2")) {
                        point.setRettungspunkt2(readTextTag(parser, tagName));
                    } else if (tagName.equals("RP3")) {
                        point.setRettungspunkt3(readTextTag(parser, tagName));
                    } else if (tagName.equals("Dist1")) {
                        // Read as the app reads numbers: "12,5" gives 12.5 and an empty <Dist1/> 0.
                        point.setDistanz1((float) NumberUtils.parseDouble(readTextTag(parser, tagName)));
                    } else if (tagName.equals("Dist2")) {
                        // The double is cast to float, so the value keeps only float precision.
                        point.setDistanz2((float) NumberUtils.parseDouble(readTextTag(parser, tagName)));
                    } else if (tagName.equals("Dist3")) {
                        point.setDistanz3((float) NumberUtils.parseDouble(readTextTag(parser, tagName)));
                    } else {
                        // Unknown child tags, such as "description", are skipped together with
                        // their content.
                        skipElement(parser);
                    }
                }
                //ADD TO ARRAYLIST
                points.add(point);
            } else {
                skipElement(parser);
            }
        }
        Log.d("PARSER","zu Ende geopoints.size "+ points.size());
        return points;
    }
    private String readTextTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {

        // At the START_TAG, getText returns null, so this log shows "null" for the text.
        Log.d("PARSER","eventtype "+parser.getEventType() +"text "+ parser.getText());
        parser.require(XmlPullParser.START_TAG, "", tagName);
        String text = readText(parser);
        // Requires that the element held only text: with a nested tag, the parser is not on this
        // END_TAG and require throws.
        parser.require(XmlPullParser.END_TAG, "", tagName);
        return text;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // nextTag skips only whitespace; for <Dist1>12,5</Dist1> it lands on </Dist1>.
            parser.nextTag();
        }
        return result;
    }

    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        // Stops when depth returns to 0, leaving the parser on the skipped element's END_TAG.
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
    public ArrayList<LimitSettings> parseWaldorte(InputStream in)
            throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Puts the parser on the root start tag, which readPoints requires to be "waldorte".
            parser.nextTag();
            return readPoints(parser);
        } finally {
            // The stream is closed here even when parsing throws.
            in.close();
        }
    }


}
