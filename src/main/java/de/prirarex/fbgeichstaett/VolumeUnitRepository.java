/*
 * Manages the VolumeneinheitenE table of volume units, each with short name, long name and
 * conversion factor stored as text. createTable creates the table and then seeds it from the
 * volumeneinh_umr string array, splitting each entry on semicolons; seeding happens only while the
 * table is empty, so calling insertDefaultUnits again adds no rows. getShortNames returns the
 * distinct short names in the order the query yields them.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class VolumeUnitRepository {

    private SqlDatabase database;
    private Context context;

    public VolumeUnitRepository(Context ctxt) {
        this.context = ctxt;
        this.database = AppDatabase.getInstance(context);
    }



    /**
     * Duplicates are dropped with a linear contains check; an empty table yields an empty array.
     */
    public String[] getShortNames() {
        ArrayList<String> names = new ArrayList<>();

        Cursor c = database.query("VolumeneinheitenE", null, null, null, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String einh = c.getString(c.getColumnIndex("Volumeneinheit_kurz"));
            if (!names.contains(einh)) {
                names.add(einh);
            }
            c.moveToNext();
        }

        String[] shortNames = new String[names.size()];

        for (int j = 0; j < names.size(); j++) {
            shortNames[j] = names.get(j);
        }

        c.close();
        return shortNames;

    }

    public void insertDefaultUnits() {

        // A new cursor sits before its first row, so isAfterLast is true here only when the table
        // has no rows.
        Cursor cursor = database.query("VolumeneinheitenE", null, null, null, null, null, null);

        // nur befüllen, wenn die Tabelle leer ist
        if(cursor.isAfterLast()) {


            String[] units = context.getResources().getStringArray(R.array.volumeneinh_umr);
            for (int x = 0; x < units.length; x++) {

                // Fields are positional as short;long;factor, and missing parts leave later
                // columns null, e.g. an entry fm sets only the short name.
                String[] stringArray = units[x].split(";");

                ContentValues contentValues = new ContentValues();

                if (stringArray.length >= 1)
                    contentValues.put("Volumeneinheit_kurz", stringArray[0]);
                if (stringArray.length >= 2)
                    contentValues.put("Volumeneinheit_lang", stringArray[1]);
                if (stringArray.length >= 3)
                    contentValues.put("Volumeneinheit_Faktor", stringArray[2]);

                // One insert per array entry, even when the entry has no semicolon.
                database.insert("VolumeneinheitenE", contentValues);

            }
        }
        cursor.close();

    }

    public void createTable() {
        String createTabString = "create table VolumeneinheitenE"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Volumeneinheit_kurz text,"
                + "Volumeneinheit_lang text, "
                + "Volumeneinheit_Faktor text)";
        // The table is created before seeding because insertDefaultUnits queries it.
        database.execute("VolumeneinheitenE", createTabString);

        insertDefaultUnits();


    }


}
