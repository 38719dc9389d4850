/*
 * Keeps the variety table SortenE, mapping each variety name to an Eldat code and a
 * comma-separated list of Gueten values. createTable creates the table and fills it from the
 * string array resource sortengueten; lookups go by exact variety name.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

public class VarietyStore {
    private Context context;
    private SqlDatabase database;


    public VarietyStore(Context context) {
        this.context = context;
        database = AppDatabase.getInstance(context);
    }

    public String getEldatsorte(String sortennummer) {
        String ergebnis = "";
        // Null yields the empty string, as does a name with no row.
        if(sortennummer != null) {
            String[] suchbegriff = new String[1];
            suchbegriff[0] = sortennummer;

            Cursor cursor = database.query("SortenE",
                    null,
                    "Sorten = ? ",
                    suchbegriff, null, null,
                    null);

            if (cursor.moveToFirst()) {

                ergebnis = cursor.getString(cursor.getColumnIndex("Eldatsorte"));


            }
            cursor.close();
        }
        return ergebnis;
    }


//Liste der Güten zur Sorte, mit Überschrift als erstem Eintrag
    public String[] getGuetenOptions(String baumSorte) {
        String[] gueten = new String[0];
        Log.d("SOM","getGüten von "+baumSorte);
        String[] suchkriterium=new String[1];
        suchkriterium[0] = baumSorte;

        Cursor    cursor = database.query("SortenE",
                null,
                "Sorten= ?",
                suchkriterium, null, null,
                null);

        if(cursor.moveToFirst()) {
            Log.d("SOM","cursor da");

            String guetenString = cursor.getString(cursor.getColumnIndex("Gueten"));
            // A value "a,b" splits into two entries and the result becomes [header, a, b]; a value
            // without a comma becomes a single entry.
            if(guetenString.contains(",")) {
                gueten = guetenString.split(",");

            }
            else {
                gueten = new String[1];
                gueten[0] = guetenString;
            }
        }

        cursor.close();
        // Index 0 is always the header string, so an unknown variety still returns an array of
        // length one.
        String[]       gutenListe      = new String[gueten.length + 1];
        gutenListe[0] = context.getResources().getString(R.string.guete);
        for (int i = 0; i < gueten.length; i++) {
            gutenListe[i + 1] = gueten[i];

        }

        return gutenListe;
    }

//füllt tabelle der sorten auf
    public void importVarieties(String[] eingabetabelle) {

        for (int i = 0; i < eingabetabelle.length; i++) {
            // Each line is read as Sorten;Eldatsorte;Gueten, and the fields are split before the
            // existence check, so every line needs three fields even when its name is already
            // stored.
            String[] splitstring = eingabetabelle[i].split(";");
            String sortenName = splitstring[0];
            String sortenEDV = splitstring[1];
            String gueten = splitstring[2];

            String where = "Sorten = ?";
            String[] whereArgs = { sortenName };

            // Existing names are skipped, so a repeated import only adds new varieties.
            if(database.exists("SortenE", where, whereArgs)) continue;
            ContentValues cv = new ContentValues();
            cv.put("Sorten", sortenName);
            cv.put("Eldatsorte", sortenEDV);
            cv.put("Gueten", gueten);
            database.insert("SortenE", cv);
        }
    }

    public void seedVarieties() {
        importVarieties(context.getApplicationContext().getResources().getStringArray(R.array.sortengueten));
    }

    public void createTable() {
        database.execute("SortenE",
                "create table " + "SortenE" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Sorten text, Eldatsorte text," + "Gueten text)"
        );

        // Rows can only be inserted after the create statement, so seeding comes last.
        seedVarieties();
    }
}
