/*
 * Reads and writes Partie rows in the Partien table of the shared database from AppDatabase, keyed
 * by the number in Partienr_Partie, and keeps the Partienr column of Holzliste in line with them.
 * Lookups go from number to _id through getPartieIdByNumber, then from _id to a ProductRecord
 * through loadPartieById; savePartie uses existsPartie to choose between update and insert.
 * Numbers containing ohne mark entries without a Partie: findPartie returns an empty record for
 * them, and resetPartienNumbers rewrites them, like null and empty numbers, to --. Deleting a
 * Partie also deletes each Holzliste row carrying its number through PolterRepository.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class PartieRepository  {

    private SqlDatabase db;
    private Context context;

    public PartieRepository(Context ctxt) {
        this.context = ctxt;
        this.db = AppDatabase.getInstance(context);
    }


    /**
     * Collects the distinct non-null Partienr values in Holzliste that contain ohne, in the order
     * first met; returns an empty array when none match or the table is empty.
     */
    private String[] getOhnePartienNumbers() {
        Cursor c = db.query("Holzliste", null, null, null, null, null, null);
        String tempStr = null;
        ArrayList<String> a = new ArrayList();

        if (c.moveToFirst()) {

            while (!c.isAfterLast()) {
                tempStr = c.getString(c.getColumnIndex("Partienr"));
                if (tempStr != null
                        && tempStr.contains("ohne")) {
                    // List.contains keeps each value once, so ohne1 on ten rows yields one entry.
                    if (!a.contains(tempStr)) {
                        a.add(tempStr);
                    }
                }
                c.moveToNext();
            }

        }

        c.close();

        String[] returnArray = new String[a.size()];

        for (int j = 0; j < a.size(); j++) {
            returnArray[j] = a.get(j);
        }

        return returnArray;

    }

    public long getLastPartieId() {
        // Returned unchanged when Partien is empty or the first number is null or not decimal.
        long returnVal = 123456;
        String tmp = null;
        // Only the first row of this descending sort is examined.
        Cursor c = db.query("Partien", null, null, null,  null, null, "Partienr_Partie DESC");

        if (c.moveToFirst()) {

            tmp = c.getString(c.getColumnIndex("Partienr_Partie"));
            // isDecimal is checked before parseLong, so a value such as 12a leaves the default in
            // place.
            if(tmp != null && NumberUtils.isDecimal(tmp)) {
                returnVal = Long.parseLong(tmp);
            }

        }
        c.close();
        return returnVal;
    }

    /**
     * Sets Partienr to -- in Holzliste for null, empty and each distinct ohne-containing value.
     */
    public void resetPartienNumbers() {
        ContentValues newValues = new ContentValues();
        newValues.put("Partienr", "--");

        // In SQL a comparison with = never matches NULL, so null numbers need their own is null
        // update.
        db.update("Holzliste", newValues, "Partienr is null", null);
        db.update("Holzliste", newValues, "Partienr = ?", new String[]{""});

        String[] ohnePartienNumbers = getOhnePartienNumbers();

        // One update per distinct ohne value, e.g. ohne1 and ohne2 give two updates.
        for (String ohne : ohnePartienNumbers) {
            db.update("Holzliste", newValues, "Partienr = ?", new String[]{ohne});
        }

    }


    /**
     * True for any non-null string containing the digit 1, such as 1 or 10; null and 0 give false,
     * and savePartie writes only 1 or 0.
     */
    public boolean isZuschlag(String s) {
        boolean bool = false;
        bool = s != null && s.contains("1");
        return bool;
    }


    /**
     * Removes the Partie row by number first, then each Holzliste row with that number one at a
     * time through PolterRepository.
     */
    public void deletePartie(String selectionStrPartie) {
        String[] selectionArgs = {selectionStrPartie};
        db.delete("Partien", "Partienr_Partie = ?", selectionArgs);

        PolterRepository polterRepository = new PolterRepository(context);

        // In SQLite == is the same equality operator as =.
        Cursor c = db.query("Holzliste", null, "Partienr== ?", new String[]{selectionStrPartie}, null, null, null);

        if(c.moveToFirst()) {

            while(!c.isAfterLast()) {
                polterRepository.deleteRecord(c.getLong(c.getColumnIndex("_id")));
                c.moveToNext();
            }

        }

    }
    public ProductRecord findPartie(String nummer) {
        ProductRecord partie = new ProductRecord();
        // Numbers containing ohne never reach the database and yield an empty record; a null
        // number throws NullPointerException at this contains call.
        if(!nummer.contains("ohne")) {
            // An unknown number gives -1, for which loadPartieById finds no row and returns an
            // empty record.
            long partienId = getPartieIdByNumber(nummer);
            partie = loadPartieById(partienId);
        }
        return partie;
    }


    /**
     * All Partie numbers in the descending order queryAllPartien sorts them, null values included.
     */
    public String[] getPartienNumbers() {
        ArrayList<String> nummerns = new ArrayList();;


        Cursor c = queryAllPartien();

        if (c.moveToFirst()) {

            while (!c.isAfterLast()) {
                nummerns.add(c.getString(c.getColumnIndex("Partienr_Partie")));
                c.moveToNext();
            }

        }

        String[] returnArray = new String[nummerns.size()];

        for (int j = 0; j < nummerns.size(); j++) {
            returnArray[j] = nummerns.get(j);
        }

        return returnArray;

    }

    /**
     * Returns a new empty ProductRecord when no row has this _id; otherwise only the first
     * matching row is read.
     */
    public ProductRecord loadPartieById(long id) {
        ProductRecord partie = new ProductRecord();
        String selection = "_id = ?";
        String[] selectionArgs = { ""+id };

        Cursor c = db.query("Partien", null, selection, selectionArgs, null, null, "Partienr_Partie DESC");

        if (c.moveToFirst()) {
            String partienNummer = c.getString(c.getColumnIndex("Partienr_Partie"));
            String dienstleistungAufarbeitung = c.getString(c.getColumnIndex("Dienstleistung_Aufarbeitung"));
            // Zuschlag is stored as text and turned into a boolean through isZuschlag.
            boolean partieZuschlag = isZuschlag(c.getString(c.getColumnIndex("Zuschlag")));
            String aufarbeitungsart = c.getString(c.getColumnIndex("Aufarbeitungsart"));
            String arbeitsauftrag = c.getString(c.getColumnIndex("Arbeitsauftrag"));
            String dienstleisterAufarbeitung = c.getString(c.getColumnIndex("Dienstleister_Aufarbeitung"));
            String dienstleisterRueckung = c.getString(c.getColumnIndex("Dienstleister_Rückung"));
            // The column is spelled Waldseitzer_Partie, the same key savePartie writes.
            String waldbesitzerId = c.getString(c.getColumnIndex("Waldseitzer_Partie"));

            partie.setDienstleistungAufarbeitung(dienstleistungAufarbeitung);
            partie.setWaldbesitzerId(waldbesitzerId);
            partie.setPartienr(partienNummer);
            partie.setArbeitsauftrag(arbeitsauftrag);
            partie.setZuschlag(partieZuschlag);
            partie.setAufarbeitungsart(aufarbeitungsart);
            partie.setDienstleisterAufarbeitung(dienstleisterAufarbeitung);
            partie.setDienstleisterRueckung(dienstleisterRueckung);
        }
        return partie;
    }
    /**
     * Same list as getPartienNumbers with -- in front, the value resetPartienNumbers gives rows
     * without a Partie; PartienNumberAdapter labels such entries ohne Partienr.
     */
    public String[] getPartienNumbersWithDefault() {
        ArrayList<String> nummerns = new ArrayList();;
        nummerns.add("--");

        Cursor c = queryAllPartien();

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                nummerns.add(c.getString(c.getColumnIndex("Partienr_Partie")));
                c.moveToNext();
            }
        }

        String[] returnArray = new String[nummerns.size()];

        for (int j = 0; j < nummerns.size(); j++) {
            returnArray[j] = nummerns.get(j);
        }

        return returnArray;
    }

    /**
     * Returns -1 for a null or unknown number; with duplicate numbers the _id of the first row
     * returned is used.
     */
    public long getPartieIdByNumber(String nummer) {
        long returnVal = -1;
        Cursor c = null;
        if(nummer != null) {
            String selection = "Partienr_Partie = ?";
            String[] selectionArgs = {nummer};

            c = db.query("Partien", null, selection, selectionArgs, null, null, "Partienr_Partie DESC");

            if (c.moveToFirst()) {
                returnVal = c.getLong(c.getColumnIndex("_id"));
            }
        }
        return  returnVal;
    }


    public void savePartie(ProductRecord  partie) {
        Log.d("PMan", "bginne insert or uzpdate");
        String zuschlag = null;

        // The flag is stored as text 1 or 0, which isZuschlag reads back.
        zuschlag = partie.isZuschlag() ? "1" : "0";
        Log.d("PMan", "zuschläage");

        String nummer = partie.getPartienr();
        String artDerAufarbeitung = partie.getAufarbeitungsart();
        String partieDienstleistung = partie.getDienstleistungAufarbeitung();
        String waldbesitzerId = partie.getWaldbesitzerId();
        String arbeitsauftrag = partie.getArbeitsauftrag();
        String dienstleisterAufarbeitung = partie.getDienstleisterAufarbeitung();
        String dienstleisterRueckung = partie.getDienstleisterRueckung();

        ContentValues contentValues = new ContentValues();
        contentValues.put("Partienr_Partie", nummer);
        contentValues.put("Aufarbeitungsart", artDerAufarbeitung);
        contentValues.put("Dienstleistung_Aufarbeitung", partieDienstleistung);
        contentValues.put("Zuschlag", zuschlag);
        Log.d("PMan", "vor wb");
        contentValues.put("Waldseitzer_Partie", waldbesitzerId);
        Log.d("PMan", "nach wb");
        contentValues.put("Arbeitsauftrag", arbeitsauftrag);
        contentValues.put("Dienstleister_Aufarbeitung", dienstleisterAufarbeitung);
        contentValues.put("Dienstleister_Rückung", dienstleisterRueckung);

        // The number is the match key. An existing number is updated in place, and a changed number
        // inserts a new row instead of renaming the old one.
        if (existsPartie(partie)) {
            String selection = "Partienr_Partie = ?";
            String[] selectionArgs = {partie.getPartienr()};

            db.update("Partien", contentValues, selection, selectionArgs);
        } else {
            db.insert("Partien", contentValues);
        }

    }

    /**
     * True when any Partien row has the record's number; no other field is compared.
     */
    public boolean existsPartie(ProductRecord partie) {
        String partienNummer = partie.getPartienr();
        String selection = "Partienr_Partie = ?";
        String[] selectionArgs = {partienNummer};

        boolean existsParty = db.exists("Partien", selection, selectionArgs);
        return existsParty;
    }

    /**
     * The caller receives the open cursor and has to close it.
     */
    public Cursor queryAllPartien() {
        Cursor cursor = db.query("Partien", null, null, null, null, null, "Partienr_Partie DESC");
        return cursor;
    }




}
