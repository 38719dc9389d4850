/*
 * Converts between 53 per-diameter values, for keys 13 to 65, and one string of "key-value;"
 * pairs. Index i always stands for key i + 13, so encode and decode reverse each other for
 * well-formed strings, and mergeEntry is a decode plus one overwritten key.
 */
package de.prirarex.fbgeichstaett;

import android.util.Log;

public class StrichCodec {

    private static final String TAG = StrichCodec.class.getSimpleName();

    public StrichCodec() {}

    /**
     * Index 0 holds "13" and index 52 holds "65".
     */
    public String[] diameterKeys() {
        String[] keys = new String[53];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = "" + (i + 13);
        }
        return keys;
    }

    public String emptyEncoded() {
        String[] value = new String[53];
        for (int i = 0; i < value.length; i++) {
            value[i] = "0";

        }
        String nullListe = encode(value);
        Log.d(TAG, "nullliste = " + nullListe);
        return nullListe;
    }

    public String[] decode(String encoded) {
        String[] values = new String[53];
        for (int i = 0; i < values.length; i++) {
            values[i] = "0";
        }
        if(encoded != null) {
            String[] diamVal = encoded.split(";");
            for (int i = 0; i < diamVal.length; i++) {
                String[] parts = diamVal[i].split("-");
                // Subtracting 13 maps the key back to its slot; a key outside 13 to 65, or a pair
                // without "-", throws ArrayIndexOutOfBoundsException. Keys missing from the string
                // keep "0".
                values[NumberUtils.parseIntOrZero(parts[0]) - 13] = parts[1];
            }
        }
        return values;
    }

    /**
     * Every slot is written, zeros included, so the three values "0", "2", "0" would give
     * "13-0;14-2;15-0;".
     */
    public String encode(String[] values) {
        String encoded = "";
        for (int i = 0; i < values.length; i++) {
            final String diamVal = (i + 13) + "-" + values[i] + ";";
            encoded += diamVal;
        }
        return encoded;
    }

    public String[] mergeEntry(String strichDbEintrag, String neuerDurchmesserEintrag) {
        Log.d("StrichE", "dbeintrag = " + strichDbEintrag + "neuer eintrag = " + neuerDurchmesserEintrag);
        String[] strichListe = new String[53];
        for (int i = 0; i < strichListe.length; i++) {
            strichListe[i] = "0";
        }

        if(strichDbEintrag != null){
            String diamVal[] = strichDbEintrag.split(";");
            for (int i = 0; i < diamVal.length; i++) {
                String parts[] = diamVal[i].split("-");
                strichListe[NumberUtils.parseIntOrZero(parts[0])-13] = parts[1];

            }
        }
        // Example: stored "13-0;14-2;" with the new entry "14-5" yields "5" at index 1 and "0" in
        // every other slot.
        if(neuerDurchmesserEintrag != null) {
            final String[] splitDiameterKeyValue = neuerDurchmesserEintrag.split("-");
            strichListe[NumberUtils.parseIntOrZero(splitDiameterKeyValue[0]) - 13] =
                    splitDiameterKeyValue[1];
        }
        Log.d(TAG, "reveränd eintrag = " + strichListe.toString());
        return strichListe;
    }

}
