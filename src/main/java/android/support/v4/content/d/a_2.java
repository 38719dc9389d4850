/*
 * Parses a font-family XML resource into one of two results: a d that describes a downloadable
 * font request, or a b that holds one c per nested font element. a skips to the first start tag
 * and hands off to c, which requires a font-family root and calls d. d picks the request form when
 * all three provider attributes are set; otherwise it collects font children through e. f skips
 * subtrees that are not used, and b together with g turns a certificate array resource into lists
 * of Base64-decoded bytes.
 */
package android.support.v4.content.d;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.support.v4.provider.FontRequest;
import android.support.compat.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class a_2  {

    /**
     * Weight used when a font element has no fontWeight attribute.
     */
    private static final int NORMAL_WEIGHT = 400;
    /**
     * Only a fontStyle equal to this counts as italic; the default 0 and any other value give
     * upright.
     */
    private static final int ITALIC = 1;


    /**
     * Common type of the two results, d and b; callers tell them apart by type.
     */
    public interface a_3 {}

    /**
     * Fields are a the request, c the fetch strategy and b the timeout; accessor a returns the
     * strategy and accessor c returns the timeout.
     */
    public static final class d implements a_3 {
        private final FontRequest a;
        private final int c;
        private final int b;

        public d(FontRequest request,
                int fetchStrategy,
                int timeout) {
            this.a = request;
            this.c = fetchStrategy;
            this.b = timeout;
        }

        public int a() {
            return c;
        }

        public FontRequest b() {
            return a;
        }
        public int c() {
            return b;
        }
    }

    public static final class b implements a_3 {
        private final c[] a;
        public b(c[] fonts) {
            this.a = fonts;
        }
        public c[] a() {
            return a;
        }

    }

    /**
     * Fields are a the file name, b the weight, c italic and d the resource id; accessor b returns
     * the resource id and accessor c returns the weight.
     */
    public static final class c {
        private final String a;
        private int b;
        private boolean c;
        private int d;

        public c(String fileName, int weight,
                boolean italic, int resourceId) {
            this.a = fileName;
            this.b = weight;
            this.c = italic;
            this.d = resourceId;
        }
        public String a() {
            return a;
        }
        public int b() {
            return d;
        }
        public int c() {
            return b;
        }
        public boolean d() {
            return c;
        }
    }

    public static a_3 a(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        int type;
        // Skips everything before the first start tag; reaching END_DOCUMENT ends the loop, so an
        // input without tags throws below.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return c(parser, resources);
    }

    /**
     * A certsId of 0 or an empty typed array gives an empty list, never null. When the first entry
     * is a resource id, each entry is read as its own string array, so two referenced arrays give
     * two inner lists; otherwise certsId itself is one string array and gives one inner list.
     */
    public static List<List<byte[]>> b(Resources resources, int certsId) {
        List<List<byte[]>> result = null;
        if (certsId != 0) {
            TypedArray typedArray = resources.obtainTypedArray(certsId);
            if (typedArray.length() > 0) {
                result = new ArrayList<>();
                boolean isArray = typedArray.getResourceId(0, 0) != 0;
                if (isArray) {
                    for (int i = 0; i < typedArray.length(); i++) {
                        int certId = typedArray.getResourceId(i, 0);
                        String[] certificates = resources.getStringArray(certId);
                        result.add(g(certificates));
                    }
                } else {
                    String[] certificates = resources.getStringArray(certsId);
                    result.add(g(certificates));
                }
            }
            // Recycled only after every read from typedArray is done.
            typedArray.recycle();
        }
        return result != null ? result : Collections.<List<byte[]>>emptyList();
    }

    private static a_3 c(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        // require throws XmlPullParserException unless the parser sits on a start tag named
        // font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        final String tag = parser.getName();
        if (tag.equals("font-family")) {
            return d(parser, resources);
        }
        f(parser);
        return null;
    }

    private static a_3 d(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamily);
        String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = array.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
        int certsId = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // When the attributes are missing, the strategy defaults to 1 and the timeout to 500.
        int strategy = array.getInteger(
                R.styleable.FontFamily_fontProviderFetchStrategy,
                1);
        int timeoutMs = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout,
                500);
        array.recycle();

        // All three provider attributes are needed; if any one is null, the family is parsed as a
        // list of font files instead.
        if (authority != null && providerPackage != null && query != null) {
            while (parser.next() != XmlPullParser.END_TAG) {
                f(parser);
            }
            List<List<byte[]>> certs = b(resources, certsId);
            return new d(
                    new FontRequest(authority, providerPackage, query, certs),
                    strategy,
                    timeoutMs);
        }

        List<c> fontFiles = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other events between child tags are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("font")) {
                fontFiles.add(e(parser, resources));
            } else {
                f(parser);
            }
        }
        // A family without font children gives null rather than an empty b.
        if (fontFiles.isEmpty()) {
            return null;
        }
        return new b(fontFiles.toArray(new c[fontFiles.size()]));
    }

    private static c e(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamilyFont);

        int weight = array.getInt(R.styleable.FontFamilyFont_fontWeight, NORMAL_WEIGHT);
        boolean isItalic = ITALIC == array.getInt(R.styleable.FontFamilyFont_fontStyle,
                0);
        // The same font attribute is read twice, once as a resource id and once as the file path
        // string.
        int resourceId = array.getResourceId(R.styleable.FontFamilyFont_font, 0);
        String filename = array.getString(R.styleable.FontFamilyFont_font);
        array.recycle();
        while (parser.next() != XmlPullParser.END_TAG) {
            f(parser);
        }
        return new c(filename, weight, isItalic, resourceId);
    }

    /** Skips the current element including all nested elements. */
    private static void f(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // depth starts at 1 because the parser is on the start tag being skipped. From <a> in
        // <a><b/></a>, START b gives 2, END b gives 1 and END a gives 0, so the loop stops on a's
        // end tag.
        int depth = 1;
        while (depth > 0) {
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

    private static List<byte[]> g(String[] array) {
        List<byte[]> result = new ArrayList<>();
        for (String value : array) {
            // Each string becomes one certificate, decoded with the DEFAULT flags.
            byte[] cert = Base64.decode(value, Base64.DEFAULT);
            result.add(cert);
        }
        return result;
    }

}
