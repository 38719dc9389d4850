package de.prirarex.fbgeichstaett;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Klasse NumberUtils
 * Aufgabe: Erkennen arithmetischer Ausdruecke von Zahlen (Integer oder Dezimalzahlen), Formatieren und Runden
 * Methoden: statische Methoden
 * */
public class NumberUtils {

    /**
     * A comma counts as a decimal point, and null or blank counts as "0". So isInteger(null) is
     * true and "1,5" is false.
     */
    public static boolean isInteger(String eingabe){
        boolean result;
        eingabe = normalizeNumber(eingabe);

        try {
            Integer.parseInt(eingabe);
            result = true;
        } catch(NumberFormatException e) {
            Log.d("checkzahlen", "konnte nicht umwandeln " +eingabe +" "+e);
            result = false;
        }
        return result;
    }


    /**
     * Funktion isNonBlank
     * Aufgabe: Prüft, ob der Eingabestring außer Leerzeichen noch etwas enthält
     *@param s Eingangsstring
     *@return true, falls Eingabestring nicht nur leer
     * */
    public static boolean isNonBlank(String s) {
        // Only plain spaces are removed; tabs and newlines still count as content.
        if(s == null) return false;
        s = s.replace(" ", "");
        return !s.isEmpty() && s.length() != 0;
    }



    /**
     * Null or blank normalises to "0" and counts as a decimal; "1,5" is read as 1.5.
     */
    public static boolean isDecimal(String eingabe) {
        boolean result;
        eingabe = normalizeNumber(eingabe);

        try {
            Double.parseDouble(eingabe);
            result = true;

        } catch(NumberFormatException e) {
            result = false;
        }
        return result;
    }


    /**
     * Funktion formatSixDecimals
     * Aufgabe: Formatiert mit 6 Nachkommastellen und Punkt als Dezimaltrenner,
     * unabhängig von den Lokalisierungseinstellungen
     *@param doubleInput
     *@return formatiertes Ergebnis als String
     */
    public static String formatSixDecimals(double doubleInput) {

        double round = round(doubleInput, 6);

        //Muster mit 6 Nachkommastellen
        String patternString = "#0" + ".";
        for (int nachkommastellen = 0; nachkommastellen < 6; nachkommastellen++) {
            patternString += "0";

        }
        // Locale.US fixes '.' as the separator whatever the device locale, e.g. 3.5 gives
        // "3.500000".
        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        numberFormat.applyPattern(patternString);
        String formatierterString = numberFormat.format(round) ;

        return formatierterString;
    }

    /**
     * Returns the text after the first separator, up to any next one, e.g. "12,75" gives "75".
     * Without a separator it returns an empty string.
     */
    public static String getDecimalPart(String string) {
        String result = "";
        if(string != null) {
            String[] string1 = string.split("[,.]");
            if (string1.length > 1) {
                result = string1[1];
            }
        }
        return result;
    }


    /**
     * Funktion parseDouble
     * Aufgabe: Wandelt den Eingabestring (Komma oder Punkt als Dezimaltrenner) in eine Zahl um
     *@param valuePicked
     *@return der Zahlenwert
     */
    public static double parseDouble(String valuePicked) {
        // Null or blank yields 0.0. Other non-numeric input throws NumberFormatException.
        valuePicked = normalizeNumber(valuePicked);
        return Double.parseDouble(valuePicked);
    }

    /**
     * Returns 0 for anything that is not a whole number, e.g. "7" gives 7 and "7,5" gives 0.
     */
    public static int parseIntOrZero(String valuePicked) {
        valuePicked = normalizeNumber(valuePicked);
        if(isInteger(valuePicked)) {
            return Integer.parseInt(valuePicked);
        }
        return 0;
    }

    /**
     * Rounds half away from zero through a long, e.g. 1.25 with dec 1 gives 1.3 and -1.25 gives
     * -1.3.
     */
    public static double round(double rounded, int dec) {
        //round auf decimal places
        double multiplied = rounded * Math.pow(10, dec);
        long truncated;
        double fraction;

        // The cast truncates toward zero, so the fraction keeps the sign of the input, e.g. -12.5
        // gives -12 and a fraction of -0.5.
        truncated = (long) multiplied;
        fraction = multiplied - truncated;


        if (multiplied >= 0) {
            if (fraction >= 0.5) truncated++;
        } else {
            if (truncated == 0 && fraction >= 0.5)
                truncated--;
            if (fraction <= -0.5) {
                truncated--;
            }
        }
        return truncated / (Math.pow(10, dec));
    }

    public static String formatRounded(double rounded, int dec) {
        double rundewert = round(rounded, dec);

        String patternString;
        if (dec == 0)
            patternString = "#0";
        else
            patternString = "#0" + ".";
        for (int i = 0; i < dec; i++) {
            patternString += "0";
        }
        // Without an explicit locale DecimalFormat uses the device default separator, so a German
        // locale formats 1.3 with dec 1 as "1,3".
        DecimalFormat df = new DecimalFormat(patternString);
        String formatierterString = df.format(rundewert);
        return formatierterString;
    }

    /**
     * Trims, turns every comma into a point, and maps null or empty to "0", e.g. " 1,5 " gives
     * "1.5".
     */
    private static String normalizeNumber(String eingabe) {
        String result = "0";
        if(eingabe != null) {
            eingabe = eingabe.trim();
            if(eingabe.contains(",")) {
                eingabe = eingabe.replace(",", ".");
            }
            if(eingabe.length() != 0) {
                result = eingabe;
            }
        }
        return result;
    }
}
