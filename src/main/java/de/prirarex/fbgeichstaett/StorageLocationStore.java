/*
 * Keeps the table of storage places (LagerorteE) in the app database: names, coordinates, three
 * rescue points with distances, and a text flag ausgewaehlt that marks a place as selected. Rows
 * are read by name for coordinates or a full LimitSettings, listed in name order, and flagged by
 * _id through select, deselect and toggleSelection. initializeTable rebuilds the table from an XML
 * asset and carries the current selection over. save upserts by name, so the name is the key the
 * class relies on, even though rows also have an _id.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParserException;

public class StorageLocationStore {
    private Context context;
    private SqlDatabase database;
    private String tableName = "LagerorteE";
    private StorageHelper assetLoader;

    private static final String TAG = StorageLocationStore.class.getSimpleName();

    /**
     * Asset file read by parseXmlLocations; it is the only source of coordinates and rescue points
     * in initializeTable.
     */
    private static String XML_FILE_NAME = "Waldorte_Eichstaett_201706.xml";

    public StorageLocationStore(Context context) {
        this.context = context;
        database = AppDatabase.getInstance(context);
        assetLoader = new StorageHelper(context);
    }

    /**
     * Reads the current flag through isSelected and writes the opposite through deselect or
     * select; an id with no row reads as not selected, so select is called for it.
     */
    public void toggleSelection(long idausgelesen) {
        String check = "_id - " + idausgelesen + " == 0";

        Log.d(TAG, "datensatz id ist in db");

        if (isSelected(idausgelesen))
        {
            Log.d(TAG,"datensatz id ist ausgewählt");

            deselect(idausgelesen);

            Log.d(TAG,"datensatz id ist jetzt nicht ausgewählt");
        }

        else
        {   Log.d(TAG,"datensatz id ist  nicht ausgewählt");

            select(idausgelesen);

            Log.d(TAG,"datensatz id  jetzt ist ausgewählt");

        }


    }

    //Koordinaten aus eingabestring

    public String getGpsE(String eingabestring) {

        // Looks up by exact name; with no row the result is the empty string, and with several
        // rows the first one returned wins.
        Cursor cursor = database.query(tableName,
                null,
                "Lagerorte= ?",
                new String[]{eingabestring}, null, null,
                null);

        String gpsE = "";
        if(cursor.moveToFirst()){

            gpsE = cursor.getString(cursor.getColumnIndex("GPS_E"));
        }
        cursor.close();
        return gpsE;
    }

    /**
     * Same lookup as getGpsE, for the GPS_N column.
     */
    public String getGpsN(String eingabestring) {

        Cursor cursor = database.query(tableName,
                null,
                "Lagerorte= ?",
                new String[]{eingabestring}, null, null,
                null);

        String gpsN = "";
        if(cursor.moveToFirst()){

            gpsN = cursor.getString(cursor.getColumnIndex("GPS_N"));
        }
        cursor.close();
        return gpsN;
    }

    /**
     * Returns names in ascending name order; for an empty table the array has length zero.
     */
    public String[] getLocationNames(){
        Cursor cursor = queryAll();
        String[] namen = new String[cursor.getCount()];
        if(cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                namen[i] = cursor.getString(cursor.getColumnIndex("Lagerorte"));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return  namen;
    }

    public String[] getSelectedNames() {
        Cursor cursor = querySelected();
        String[] namen = new String[cursor.getCount()];
        if(cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                namen[i] = cursor.getString(cursor.getColumnIndex("Lagerorte"));
                cursor.moveToNext();
            }
            cursor.close();
        }
        else namen = getLocationNames();

        return namen;
    }

    public void saveAll(ArrayList<LimitSettings> locations) {
        for (LimitSettings location : locations) {
            save(location);
        }
    }

    /**
     * Upserts by name: an existing row with the same Lagerorte is updated, otherwise a new row is
     * inserted.
     */
    public void save(LimitSettings location) {
        String where = "Lagerorte = ?";
        String[] whereArgs = { location.getName() };

        ContentValues cv = new ContentValues();
        cv.put("Lagerorte", location.getName());
        cv.put("ausgewaehlt", location.getAusgewaehlt());
        cv.put("GPS_N",location.getGpsN());
        cv.put("GPS_E",location.getGpsE());
        cv.put("Rettungspunkt1",location.getRettungspunkt1());
        cv.put("Rettungspunkt2",location.getRettungspunkt2());
        cv.put("Rettungspunkt3",location.getRettungspunkt3());
        cv.put("DistzuRP1", location.getDistanz1());
        cv.put("DistzuRP2",location.getDistanz2());
        cv.put("DistzuRP3",location.getDistanz3());


        // Only the Lagerorte value decides between insert and update; on update every other column
        // is overwritten, including ausgewaehlt and the distances.
        if(!database.exists(tableName, where, whereArgs)) {
            database.insert(tableName, cv);
        }
        else database.update(tableName, cv, where, whereArgs);


    }

    public boolean isSelected(long idausgelesen){
        boolean erg=false;
        // Matches the row whose _id equals the id by arithmetic: for id 7 the clause reads _id - 7
        // == 0, which is true only for _id 7.
        String check = "_id - " + idausgelesen + " == 0";
        final Cursor cursor = database.query(tableName,
                null,
                check,
                null, null, null,

                "Lagerorte ASC");

        if (cursor.moveToFirst()) {
            // The flag is stored as text, so it is tested with contains("1") rather than compared
            // as a number.
            erg = cursor.getString(cursor.getColumnIndex("ausgewaehlt")).contains("1");

        }
        cursor.close();
        return erg;
    }


    //Lagerort mit Koordinaten, Rettungspunkten und Entfernungen laden
    public LimitSettings loadLocation(String eingabestring) {

        // A name with no row returns this empty object, not null, so callers can tell a miss only
        // by its unset fields.
        LimitSettings gewaehlteLagerorte = new LimitSettings();

        Cursor cursor = database.query("LagerorteE",
                null,
                "Lagerorte= ?",
                new String[]{eingabestring}, null, null,
                null);

        if(cursor.moveToFirst()){

            gewaehlteLagerorte.setName(cursor.getString(cursor.getColumnIndex("Lagerorte")));
            gewaehlteLagerorte.setGpsN(cursor.getString(cursor.getColumnIndex("GPS_N")));
            gewaehlteLagerorte.setGpsE(cursor.getString(cursor.getColumnIndex("GPS_E")));
            gewaehlteLagerorte.setRettungspunkt1(cursor.getString(cursor.getColumnIndex("Rettungspunkt1")));
            gewaehlteLagerorte.setRettungspunkt2(cursor.getString(cursor.getColumnIndex("Rettungspunkt2")));
            gewaehlteLagerorte.setRettungspunkt3(cursor.getString(cursor.getColumnIndex("Rettungspunkt3")));
            // Distances are stored as text and parsed to float; a null column leaves the
            // LimitSettings default in place.
            if( cursor.getString(cursor.getColumnIndex("DistzuRP1"))!=null)
                gewaehlteLagerorte.setDistanz1(Float.parseFloat(cursor.getString(cursor.getColumnIndex("DistzuRP1"))));
            if( cursor.getString(cursor.getColumnIndex("DistzuRP2"))!=null)
                gewaehlteLagerorte.setDistanz2(Float.parseFloat(cursor.getString(cursor.getColumnIndex("DistzuRP2"))));
            if( cursor.getString(cursor.getColumnIndex("DistzuRP3"))!=null)
                gewaehlteLagerorte.setDistanz3(Float.parseFloat(cursor.getString(cursor.getColumnIndex("DistzuRP3"))));
        }
        cursor.close();
        return gewaehlteLagerorte;
    }


    /**
     * Returns an open cursor; the caller owns it and must close it.
     */
    public Cursor queryAll() {

        Cursor cursor = database.query(tableName,
                null,
                null,
                null, null, null,

                "Lagerorte ASC");

        return cursor;
    }


    public Cursor querySelected() {
        // Selected rows hold 1 in the text column ausgewaehlt, as written by select and by save
        // with flag 1.
        String select = "1";
        Cursor cursor = database.query(tableName,
                null,
                "ausgewaehlt = ?",
                new String[]{select}, null, null,

                "Lagerorte ASC");

        return cursor;
    }

    //Tabelle neu anlegen; gibt es ausgewählte Lagerorte, werden nur diese übernommen, sonst alle aus der XML-Datei
    public void initializeTable() {
     // The selection is read before execute recreates the table, so the names come from the rows
     // as they were.
     String[] selection = getSelectedNames();

      ArrayList<LimitSettings> locations = new ArrayList<>();
      ArrayList<LimitSettings> wegeliste;

      // Every name taken from the old table is kept with flag 1, so a selected place missing from
      // the XML still gets a row holding only its name and flag.
      if(selection.length>0) {
          for (String aSelection : selection) {
              LimitSettings location = new LimitSettings();
              location.setName(aSelection);
              location.setAusgewaehlt(1);
              locations.add(location);
          }
      }
        wegeliste=parseXmlLocations();

        // An XML place is flagged 1 only when its name is among the names read above.
        for (LimitSettings weg:wegeliste)  {

        // Matching goes by the name.
        if (Arrays.asList(selection).contains(weg.getName())) {

                weg.setAusgewaehlt(1);
            } else {
                weg.setAusgewaehlt(0);
            }
        }

        database.execute(tableName,
                "create table " + "LagerorteE" + " " +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ausgewaehlt text, GPS_N text, GPS_E text, Lagerorte text, Rettungspunkt1 text, Rettungspunkt2 text, Rettungspunkt3 text, DistzuRP1 text, DistzuRP2 text, DistzuRP3 text) ");

        // getSelectedNames falls back to all names, so selection is empty only when the table had
        // no rows. The selected names are kept, then the XML places are saved with their flags.
        if(selection.length>0) {
            // Saved before the XML list, so an XML place with a kept name updates that row with
            // its coordinates and rescue points instead of adding a second row.
            saveAll(locations);
        }
        saveAll(wegeliste);

    }



    /**
     * Writes the text 1 into ausgewaehlt for the row whose _id equals id; deselect writes 0 the
     * same way.
     */
    public void select(long id) {
        ContentValues vals = new ContentValues();
        vals.put("ausgewaehlt", "1");
        String where = "_id - " + id + " == 0";
        database.update(tableName, vals, where, null);
    }

    public void deselect(long id) {
        ContentValues vals = new ContentValues();
        vals.put("ausgewaehlt", "0");
        String where = "_id - " + id + " == 0";
        database.update(tableName, vals, where, null);
    }

    public ArrayList<LimitSettings> parseXmlLocations() {
        WaldortParser  waldortParser = new WaldortParser();
        ArrayList<LimitSettings> locations = new ArrayList<>();

        // On a parse or read error the stack trace is printed and the empty list is returned, so
        // initializeTable then saves only the kept names.
        InputStream is = StorageHelper.openAsset(XML_FILE_NAME, context);
        try {
            locations = waldortParser.parseWaldorte(is);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return locations;
    }
}
