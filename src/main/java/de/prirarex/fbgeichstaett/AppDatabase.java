package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Implementation of the actual app database.
 * Contains the table definitions and general methods that use arbitrary table names and
 * SQL statements, such as delete(), query() and update().
 * The class is a singleton; its connection stays open, as callers' cursors read from it.
 */
public class AppDatabase extends SQLiteOpenHelper implements SqlDatabase {
    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    private static AppDatabase instance = null;
    private Context context;

    /**
     * Same order as createStatements: entry i names the table that createStatements[i] creates, so
     * both arrays must be changed together.
     */
    static String tableNames[] = {"Holzliste", "Partien", "Zuschläge",
            "Einzelstammmliste", "Strichlisten", "SortenE", "Rindenabzuege", "BaumartenE", "LagerorteE",
            "VolumeneinheitenE", "Waldbesitzer", "Anmeldungen",};

    /**
     * The statements match those in onCreate; a change made in only one place gives different
     * schemas for fresh installs and rebuilt tables.
     */
    static String createStatements[] = {

            "create table Holzliste (_id INTEGER PRIMARY KEY AUTOINCREMENT, Partienr text, " +
                    "Polternummer text, Baumart text,Sortiment text,Qualitaet text,Lagerort text,GPS_N text," +
                    "GPS_E text,Stueck text,Volumen text,Volumenermittlung text,Volumeneinheit text," +
                    "Bemerkung text,Waldbesitzer text, Polter_versand text, PolterGUI text)",

            "create table Partien (_id INTEGER PRIMARY KEY AUTOINCREMENT, Partienr_Partie text, " +
                    "Dienstleistung_Aufarbeitung text, Zuschlag text," +
                    "Dienstleister_Aufarbeitung text,Dienstleister_Rückung text," +
                    "Waldseitzer_Partie text,Aufarbeitungsart text,Arbeitsauftrag text)",

            "create table Zuschläge (_id INTEGER PRIMARY KEY AUTOINCREMENT, Partienr_Zuschlag text," +
                    " Zuschlag_Typ text, Zuschlag_Bez text, Euro_gesamt text," +
                    "Euro_pro_FM text,Euro_pro_Stunde text,Anzahl_Stunden text)",

            // Einzelstammliste
            "create table Einzelstammmliste (_id INTEGER PRIMARY KEY AUTOINCREMENT, Stammnummer text," +
                    " PolterId text, Baumart_EST text, Guete text, Laenge text, Durchmesser text," +
                    " Stärkeklasse text, Volumen_EST text, Kl_St text," +
                    " EST_letzte_Aenderung text)",

            // Strichlistentabelle
            "create table Strichlisten (_id INTEGER PRIMARY KEY AUTOINCREMENT, Polterid_st text, " +
                    "Baumart_st text,Guete_st text, Laenge_st text, Anzahl_eing text, Messwerte text)",


            // eldat schnittstelle
            "create table SortenE (_id INTEGER PRIMARY KEY AUTOINCREMENT, Sorten text, " +
                    "Eldatsorte text,Gueten text)",

            "create table Rindenabzuege (_id INTEGER PRIMARY KEY AUTOINCREMENT, Baumart_RA text, " +
                    "min_Durchm text,max_Durchm text,Rindenabzug text)",

            "create table BaumartenE (_id INTEGER PRIMARY KEY AUTOINCREMENT, Baumarten text, " +
                    "EldatBaumart text, moegliche_Sorten text, Baumarten_Latschbacher text)",

            "create table LagerorteE (_id INTEGER PRIMARY KEY AUTOINCREMENT, ausgewaehlt text, " +
                    "GPS_N text, " +
                    "GPS_E text, Lagerorte text, Rettungspunkt1 text, Rettungspunkt2 text, " +
                    "Rettungspunkt3 text, DistzuRP1 text, DistzuRP2 text, DistzuRP3 text) ",

            "create table VolumeneinheitenE (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Volumeneinheit_kurz text,Volumeneinheit_lang text, " +
                    "Volumeneinheit_Faktor text)",

            "create table Waldbesitzer (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "WbNr text, Titel text,Vorname text ,Name text ,Strasse text ,PLZ text,Ort text ,Telefon1 text,email1 text,WB_bin_ich text,WB_Bemerkung text)",

            "create table Anmeldungen (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "HM_WbNr text, HM_Datum text,HM_Monat text,HM_Jahr text,Baumart text,Sortiment text,HM_Menge_fm " +
                    "text,Volumeneinheit_lang text,HM_Harvester text,HM_Korrektur text,HM_Bemerkung text)"
    };

    /**
     * Constructor is private, only called in getInstance().
     */
    private AppDatabase(Context context) {
        // 60 is the schema version; a different stored version triggers onUpgrade or onDowngrade
        // on the next open, and both run DatabaseMigrator.
        super(context, "fbgeichstaett.db", null, 60);
        this.context = context;
    }

    /**
     * @param context
     * @return the singleton instance of this class
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Reads the _id of the last row of a table
     *
     @param table
     @return the _id of the last row, or -1 if the table is empty
     */
    @Override
    public long getLastId(String table){
        // AUTOINCREMENT never reuses ids, so for rows with ids 1, 2 and 5 this gives 5.
        SQLiteDatabase db = getWritableDatabase();
        long lastId = -1;
        Cursor cursor = db.query(table, null, null, null, null, null, "_id ASC");
        if (cursor.moveToLast()) {
            lastId = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return lastId;
    }


    /**
     * Adds an entry to the database
     * @param table
     * @param values
     * @return the id of the new row, or -1 if an error occurred
     */
    @Override
    public long insert(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // insertOrThrow throws SQLException on a constraint violation; it is caught so the
            // method returns -1.
            return db.insertOrThrow(table, null, values);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * Updates or replaces data in the database
     * @param table
     * @param values
     * @param whereClause
     * @param selectionArgs
     * @return the number of database rows affected
     */
    @Override
    public int update(String table, ContentValues values, String whereClause,
                      String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        // -1 is returned only when update throws, which keeps it apart from 0 rows matched.
        int nRows = -1;
        try {
            nRows = db.update(table, values, whereClause, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRows;
    }

    /**
     * Read data from the database.
     * Signature is derived from SQLiteDatabase.
     * @param table
     * @param columns columns to read from the table
     * @param selection condition, if a subset of rows is to be read
     * @param selectionArgs additional arguments for select
     * @param groupBy
     * @param having
     * @param orderBy
     * @return a Cursor which allows reading and traversing through the results
     */
    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // The database stays open because the returned cursor reads from it; the caller closes the
        // cursor and must check for null, which is returned when the query throws.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having,
                    orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    @Override
    public boolean exists(String table, String whereClause, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        // True when at least one row matches; a null whereClause matches every row, so any
        // non-empty table gives true.
        Cursor cursor = db.query(table, null, whereClause, selectionArgs,
                null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }



    /**
     * Reads the _id of the first row fitting a condition
     * @param table
     * @param whereClause
     * @param selectionArgs
     * @return the _id of the first matching row, or -1 if no row matches
     */
    @Override
    public long findFirstId(String table, String whereClause, String[] selectionArgs) {
        // Without orderBy the order of matching rows is not fixed, and -1 means no match.
        SQLiteDatabase db = getWritableDatabase();
        long firstId = -1;
        Cursor cursor = db.query(table, null, whereClause, selectionArgs,
                null, null, null, null);
        if (cursor.moveToFirst()) {
            firstId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return firstId;
    }

    /**
     * Drops the given table if it exists, then executes the statement.
     * @param name of the table to drop
     * @param statement
     */
    @Override
    public void execute(String name, String statement) {
        SQLiteDatabase db = getWritableDatabase();
        // The drop lets statement recreate an existing table; all rows in that table are lost.
        db.execSQL("drop table if exists " + name);
        db.execSQL(statement);
    }

    /**
     * Delete data from the database
     * @param table name
     * @param whereClause condition to be matched
     * @param whereArgs optional arguments to where clause
     * @return the number of database rows affected
     */
    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        // -1 is returned only when delete throws, which keeps it apart from 0 rows deleted.
        int nRows = -1;
        try {
            nRows = db.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nRows;
    }



    /**
     * Creates all tables.
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist; existing installs get schema changes
        // through onUpgrade. The tables have no foreign keys, so the order of creation does not
        // matter.
        db.execSQL("create table Anmeldungen (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "HM_WbNr text, HM_Datum text,HM_Monat text,HM_Jahr text,Baumart text,Sortiment text,HM_Menge_fm " +
                "text,Volumeneinheit_lang text,HM_Harvester text,HM_Korrektur text,HM_Bemerkung text)");

        db.execSQL("create table Waldbesitzer (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "WbNr text, Titel text,Vorname text ,Name text ,Strasse text ,PLZ text,Ort text ,Telefon1 text,email1 text,WB_bin_ich text,WB_Bemerkung text)");

        db.execSQL("create table Holzliste (_id INTEGER PRIMARY KEY AUTOINCREMENT, Partienr text, " +
                "Polternummer text, Baumart text,Sortiment text,Qualitaet text,Lagerort text,GPS_N text," +
                "GPS_E text,Stueck text,Volumen text,Volumenermittlung text,Volumeneinheit text," +
                "Bemerkung text,Waldbesitzer text, Polter_versand text, PolterGUI text)");

        db.execSQL("create table Einzelstammmliste (_id INTEGER PRIMARY KEY AUTOINCREMENT, Stammnummer text," +
                " PolterId text, Baumart_EST text, Guete text, Laenge text, Durchmesser text," +
                " Stärkeklasse text, Volumen_EST text, Kl_St text," +
                " EST_letzte_Aenderung text)");

        db.execSQL("create table Strichlisten (_id INTEGER PRIMARY KEY AUTOINCREMENT, Polterid_st text, " +
                "Baumart_st text,Guete_st text, Laenge_st text, Anzahl_eing text, Messwerte text)");


        db.execSQL("create table SortenE (_id INTEGER PRIMARY KEY AUTOINCREMENT, Sorten text, " +
                "Eldatsorte text,Gueten text)");

        db.execSQL("create table VolumeneinheitenE (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Volumeneinheit_kurz text,Volumeneinheit_lang text, " +
                "Volumeneinheit_Faktor text)");

        db.execSQL("create table BaumartenE (_id INTEGER PRIMARY KEY AUTOINCREMENT, Baumarten text, " +
                "EldatBaumart text, moegliche_Sorten text, Baumarten_Latschbacher text)");

        db.execSQL("create table LagerorteE (_id INTEGER PRIMARY KEY AUTOINCREMENT, ausgewaehlt text, " +
                "GPS_N text, " +
                "GPS_E text, Lagerorte text, Rettungspunkt1 text, Rettungspunkt2 text, " +
                "Rettungspunkt3 text, DistzuRP1 text, DistzuRP2 text, DistzuRP3 text) ");

        db.execSQL("create table Rindenabzuege (_id INTEGER PRIMARY KEY AUTOINCREMENT, Baumart_RA text, " +
                "min_Durchm text,max_Durchm text,Rindenabzug text)");

        db.execSQL("create table Partien (_id INTEGER PRIMARY KEY AUTOINCREMENT, Partienr_Partie text, " +
                "Dienstleistung_Aufarbeitung text, Zuschlag text," +
                "Dienstleister_Aufarbeitung text,Dienstleister_Rückung text," +
                "Waldseitzer_Partie text,Aufarbeitungsart text,Arbeitsauftrag text)");

        db.execSQL("create table Zuschläge (_id INTEGER PRIMARY KEY AUTOINCREMENT, Partienr_Zuschlag text," +
                " Zuschlag_Typ text, Zuschlag_Bez text, Euro_gesamt text," +
                "Euro_pro_FM text,Euro_pro_Stunde text,Anzahl_Stunden text)");


    }



    /**
     * Downgrades run the same migration as upgrades.
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not passed on, so the migration runs the same way in both
        // directions.
        DatabaseMigrator migrator = new DatabaseMigrator(db, context);
        migrator.runMigration();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // run upgrade algorithm
        DatabaseMigrator migrator = new DatabaseMigrator(db, context);
        Log.d("DB", "beginne update");
        migrator.runMigration();

    }

    }
