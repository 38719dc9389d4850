package android.support.v4.content.d;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.IOException;

import android.support.v4.content.res.FontResourcesParserCompat;
import android.support.v4.graphics.TypefaceCompat;

import org.xmlpull.v1.XmlPullParserException;

public final class b {

    /**
     * Retrieve a set of Typeface from a font file resource. If given an xml file, load the font
     * family.
     * @param context The context.
     * @param id      The resource to load.
     * @param value   A TypedValue object to hold the resource.
     * @param style   The desired text style.
     * @param target  The target view for fonts being loaded for viewing.
     * @return        A Typeface object to be used for rendering text.
     */
    public static Typeface b(Context context, int id,
            TypedValue value, int style, TextView target) {
        // A restricted context yields null rather than an exception.
        if (!context.isRestricted()) {
            return c(context, id, value, style, target);
        }
        return null;
    }

    private static Typeface c(Context context, int id,
            TypedValue value, int style, TextView target) {
        Resources resources = context.getResources();
        // true resolves references, so value describes the final resource.
        resources.getValue(id, value, true);
        Typeface typeface = d(context, resources, value, id, style, target);
        // Every null from d becomes an exception here: a non-file value, a missing font-family
        // tag, or a parse or read error.
        if (typeface == null) {
            throw new Resources.NotFoundException("Font resource ID #0x"
                    + Integer.toHexString(id));
        }
        return typeface;
    }

    /**
     * Load a Typeface from an Font resource (an individual font file or an xml resource).
     */
    private static Typeface d(Context context, Resources resources,
            TypedValue value, int id, int style, TextView target) {
        // Only string-valued resources can be fonts; anything else is rejected with its name and
        // id.
        if (value.string == null) {
            throw new Resources.NotFoundException("Resource \"" + resources.getResourceName(id)
                    + "\" (" + Integer.toHexString(id) + ") is not a Font: " + value);
        }
        final String file = value.string.toString();
        // Values not backed by a file under res/ give null, which c turns into NotFoundException.
        if (!file.startsWith("res/")) {
            // Early return if the resource does not exist as a file.
            return null;
        }

        // The cache is keyed by resources, id and style, so a cached typeface skips all parsing.
        Typeface typeface = TypefaceCompat.findFromCache(resources, id, style);
        if (typeface != null) {
            return typeface;
        }

        try {
            // The extension check ignores case: ".XML" is also parsed as a family.
            if (file.toLowerCase().endsWith(".xml")) {
                a_2.a_3 familyResult =
                        a_2.a(resources.getXml(id), resources);
                if (familyResult == null) {
                    Log.e("ResourcesCompat", "Failed to find font-family tag");
                    return null;
                }
                return TypefaceCompat.createFromResourcesFamilyXml(context,
                        FontResourcesParserCompat.parse(resources.getXml(id), resources), resources, id, style, null, null, false);
            }
            return TypefaceCompat.createFromResourcesFontFile(context, resources, id, file, style);
        } catch (XmlPullParserException e) {
            Log.e("ResourcesCompat", "Failed to parse xml resource " + file, e);
        } catch (IOException e) {
            Log.e("ResourcesCompat", "Failed to read xml resource " + file, e);
        }
        return null;
    }


    public static Drawable a(Resources res, int id,
            Resources.Theme theme) {
        // The themed overload exists from API 21; below that the theme is ignored.
        if (Build.VERSION.SDK_INT >= 21) {
            return res.getDrawable(id, theme);
        } else {
            return res.getDrawable(id);
        }
    }

}
