/*
 * Keeps the tree species table BaumartenE, where each row links a species name to an Eldat code, a
 * comma-separated list of possible varieties and a Baumarten_Latschbacher value. createTable
 * creates the table and fills it from the string array resource baumartensorten. Lookups go by
 * exact species name and return the empty string when nothing matches. The option lists built here
 * put a header string from the resources at index 0, ahead of the data.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class TreeSpeciesStore {
    private Context context;
    private SqlDatabase database;
    private String tableName = "BaumartenE";


    /**
     * Der Konstruktor von TreeSpeciesStore
     * @param context Kontext der Anwendung
     */
    public TreeSpeciesStore(Context context) {
        this.context = context;
        database = AppDatabase.getInstance(context);
    }


    /**
     * Funktion getEldatBaumart
     * Aufgabe: Liefert den Eldat-Code einer Baumart
     *@param eingabestring Name der Baumart
     *@return Eldat-Code oder leerer String, falls nicht gefunden
     * */

    public String getEldatBaumart(String eingabestring) {
        String ergebnis = "";
        String[] suchkriterium=new String[1];

        suchkriterium[0] = eingabestring;

        // Exact match on the species name; the first matching row supplies the code, otherwise the
        // empty string stays.
        Cursor cursor = database.query(tableName,
                null,
                "Baumarten = ? ",
                suchkriterium, null, null,
                null);


        if(cursor.moveToFirst()) {
            ergebnis = cursor.getString(cursor.getColumnIndex("EldatBaumart"));

       }

        cursor.close();
        return ergebnis;

    }



//Liste der Baumarten mit Überschrift als erstem Eintrag
public String[] getSpeciesOptions() {

    Cursor       cursor = queryAll();
    String[] namen = new String[cursor.getCount()];

    // Names come in ascending order from queryAll; they are shifted one place right to leave index
    // 0 for the header, so rows A and B give [header, A, B] and an empty table gives just
    // [header].
    if(cursor.moveToFirst()) {

        for (int i = 0; i < cursor.getCount(); i++) {
            namen[i] = cursor.getString(cursor.getColumnIndex("Baumarten"));
            cursor.moveToNext();
        }
    }
    cursor.close();


    String        namenSort[] = new String[namen.length + 1];
    namenSort[0] = context.getResources().getString(R.string.baumart);
    for (int i   = 0; i < namen.length; i ++)
    {
        namenSort[i + 1] = namen[i];
    }

    return namenSort;
}



    /**
     * Funktion stripSuffix
     * Aufgabe: Liefert den Teil der Baumarteneingabe vor dem ersten "/"
     *@param baumartEingabe Eingangsstring
     *@return Der Teil vor dem ersten "/" oder der unveränderte String
     */

    public String stripSuffix(String baumartEingabe) {
        // Only the first part is kept: "A/B/C" gives "A", and input starting with "/" gives the
        // empty string. Null input throws.
        if (baumartEingabe.contains("/")) {
            String[] parts = baumartEingabe.split("/");
            return parts[0];
        }
        return baumartEingabe;
    }

    public String[] getSortOptions(String baumart) {
        String[] sorten = new String[0];
        String[] suchkriterium=new String[1];

        suchkriterium[0] = baumart;

        Cursor cursor = database.query(tableName,
                null,
                "Baumarten = ?",
                suchkriterium, null, null,

                "Baumarten ASC");

        if(cursor.moveToFirst()) {
            // The stored list is split on commas; "x,y" plus the header gives three entries, and
            // an unknown species gives only the header.
            sorten = cursor.getString(cursor.getColumnIndex("moegliche_Sorten")).split(",");
        }
        cursor.close();
        String[] sortenSort = new String[sorten.length + 1];
        sortenSort[0] = context.getResources().getString(R.string.sorte);
        for (int i = 0; i < sorten.length; i++) {
            sortenSort[i + 1] = sorten[i];

        }
        return sortenSort;


    }

    /**
     * Each line must hold four semicolon-separated fields in the order
     * Baumarten;EldatBaumart;moegliche_Sorten;Baumarten_Latschbacher, which lets moegliche_Sorten
     * hold commas itself. A name already in the table is skipped, so running the import again adds
     * only new species and never updates existing ones.
     */
    public void importSpecies(String[] eingabetabelle) {
        for (int i = 0; i < eingabetabelle.length; i++) {
            String where = "Baumarten = ?";
            String[] whereArgs = { eingabetabelle[i].split(";")[0] };

            if(database.exists(tableName, where, whereArgs)) {
                continue;
            }
            ContentValues cv = new ContentValues();
            String[] splitstring = eingabetabelle[i].split(";");
            cv.put("Baumarten", splitstring[0]);
            cv.put("EldatBaumart", splitstring[1]);
            cv.put("moegliche_Sorten", splitstring[2]);
            cv.put("Baumarten_Latschbacher", splitstring[3]);
            database.insert(tableName, cv);
        }
    }

    public void seedSpecies() {
        importSpecies(context.getApplicationContext().getResources().getStringArray(R.array.baumartensorten));
    }

    /**
     * Null input returns the empty string without querying.
     */
    public String getLatschbacherName(String baumart) {

        String latschbacherName = "";
        if(baumart != null) {

            Cursor cursor     = database.query("BaumartenE",
                    null,
                    "Baumarten = ? ",
                    new String[]{baumart}, null, null,
                    null);

            if (cursor.moveToFirst()) {

                latschbacherName = cursor.getString(cursor.getColumnIndex("Baumarten_Latschbacher"));
            }
            cursor.close();
        }
        return latschbacherName;

    }


    /**
     * Returns an open cursor sorted by name that the caller must close.
     */
    public Cursor queryAll() {

        Cursor cursor = database.query(tableName,
                null,
                null,
                null, null, null,

                "Baumarten ASC");

        return cursor;
    }


    public void createTable() {
        database.execute(tableName, "create table " + "BaumartenE" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Baumarten text, " +
                "EldatBaumart text, " +
                "moegliche_Sorten text, " +
                "Baumarten_Latschbacher text)"
        );

        // Seeding runs right after the create statement, because importSpecies inserts into this
        // table.
        seedSpecies();
    }
}
