package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Aligns an existing SQLite database with AppDatabase.tableNames and createStatements. It creates
 * missing tables, adds missing columns as TEXT and drops tables it does not know.
 */
public class DatabaseMigrator {
    private SQLiteDatabase db;
    private boolean tablesComplete;
    private LoggedStringList requiredTables;
    private ArrayList<TableInfo> tableInfos;
    private static final String LOG_TAG = DatabaseMigrator.class.getSimpleName();

    public DatabaseMigrator (SQLiteDatabase db, Context ctx) {
        this.db = db;
    }

    // Load columns from database for selected table and compares them with
    // the columns sets in createSql of corresponding tableinfo

    private LoggedStringList findMissingColumns(SQLiteDatabase db, String tableName) {
        LoggedStringList missingColumns = new LoggedStringList();
        int i;
        // "where 0" returns no rows but still gives the table's column names.
        Cursor c = db.rawQuery("Select * from "+tableName+" " +
                "where 0", null);
// Liste der Spalten aus der Datenbank
        LoggedStringList dbColumns = new LoggedStringList (c.getColumnNames());
// Liste der Spalten aus dem Create-Befehl
            if (findTableInfo(tableName) != null) {
                LoggedStringList requiredColumns = findTableInfo(tableName).getColumns();
                Log.d(LOG_TAG, "in der Tabelle " + tableName + "werden folgende Spalten benötigt" + requiredColumns.toString());
                for (i = 0; i < requiredColumns.size(); i++) {
                    if (!dbColumns.containsText(requiredColumns.get(i))) { // gibt es die Spalte aus der Tabellendefinition
                        // in der aktellen Datenbank  in und wenn nicht...
                        Log.d(LOG_TAG, "der Tabelle " + tableName + "fehlt die Spalte " + requiredColumns.get(i));
                        missingColumns.add(requiredColumns.get(i)); // .. dann war in die Liste mit den Spalten, die hinzugefügt werden müssen
                    }
                }
            }
        c.close();

       return missingColumns;
    }



    /**
     * Lists required table names that are not among the existing tables.
     */
    private LoggedStringList findMissingTables (SQLiteDatabase db) {
        // Liste mit allen benötigten Tabellen
        // und eine mit allen tatsächlichen vergleichen
        LoggedStringList requiredTableList = this.requiredTables;
        LoggedStringList existingTables = listTables(db);
        LoggedStringList missingTables = new LoggedStringList();

        boolean fehlt = false;
        int i;
        for (i = 0; i < requiredTableList.size(); i++) {
            Log.d(LOG_TAG, "benötigt = requiredTableList.get(i);");
            String tableName = requiredTableList.get(i);
            if (existingTables.contains(tableName) == false) {
                fehlt = true;
                missingTables.add(tableName);
            }
        }

        if (fehlt == false) {
            Log.d(LOG_TAG, "Super, alle Tabellen sind da!");
            Log.d(LOG_TAG, "Das sind die notwendigen Tabellen: " + requiredTableList.toString());
            Log.d(LOG_TAG, "Das sind die vorhandenen Tabellen: " + existingTables.toString());
        } else {
            Log.w(LOG_TAG, "Oh nein schau mal, es fehlen die Tabellen: " + missingTables.toString());
        }
        return missingTables;
    }

    /**
     * Takes table names, not columns, and works out each table's missing columns again. Every
     * missing column is added with type TEXT, whatever its declared type.
     */
    private void addColumns(SQLiteDatabase db, LoggedStringList incompleteTables){
        int i, j;
        String sql = "";
        String alterSql = "";
// incompleteTables enthält Schlüssel zu allen Tabellen, die unvollständig sind
        for (i = 0; i < incompleteTables.size(); i++) {
            String tableName = incompleteTables.get(i);
            sql += "zu Tabelle " + tableName;
            ArrayList<String> missingColumns = findMissingColumns(db, tableName); // für jede dieser Tabellen wird die Liste
                                // fehlender Spalten erstellt
           for (j = 0; j < missingColumns.size(); j++) {
               String column = missingColumns.get(j).trim();
               try {// für jede fehlende Spalte une Tabelle wird der Befehl ermittelt, der zur Aktualisierung
                   // notwendig ist
                   alterSql = "ALTER TABLE "+tableName+" ADD COLUMN "+column+" TEXT";

               } catch (Exception e)  {
                   e.printStackTrace();
                   alterSql = "";
               }
               sql+= "die Spalte "+column+", mit Erstellungsbefehl 2 "+ alterSql ;
               //am Ende wird er ausgeführt
               db.execSQL(alterSql);
               Log.d(LOG_TAG, sql);

       }
       }

        Log.d(LOG_TAG, "folgende Spalten hinzugefügt "+sql);
        return;

    }

    /**
     * Also drops unknown tables, via findTableInfo. tablesComplete ends false when any table lacked
     * columns, true otherwise.
     */
    private LoggedStringList findIncompleteTables (SQLiteDatabase db){
        this.tablesComplete = true;
        ArrayList<String> tables = listTables(db); // Liste aller Tabellen
        LoggedStringList incompleteTables = new LoggedStringList();
        int i;
        for (i=0; i< tables.size(); i++) { // für jede Tabelle wird getestet, ob diese vollständig ist
            String tableName = tables.get(i);
            Log.d(LOG_TAG,"such nach felspalten in "+tableName);
            ArrayList<String> missingColumns = findMissingColumns(db, tableName);
            if (missingColumns.size() > 0) {
                incompleteTables.add(tableName); // für unvollständige Tabellen wird eine Liste angelegt
                Log.d(LOG_TAG,"Die Tablle "+tableName + "ist unvollständig, ihr fehlen die Spalten "+missingColumns);
            }
        }
        if (incompleteTables.size() >0) this.tablesComplete = false;
        return incompleteTables;
    }


     //ermittelt zu jedem Tabellennamen die Createsource, unbekannte Tabellen werden gelöscht
    private TableInfo findTableInfo (String tableName) {
        boolean found =false;
        String tabname;
        String createSql;
        Log.d(LOG_TAG,"Tabinfosize ="+ tableInfos.size());
        TableInfo ret = new TableInfo (null,null, 0);
        Log.d(LOG_TAG,"Tabiname1 ="+tableInfos.get(0).getTableName());
        for (int i = 0; i<tableInfos.size(); i++) {
            tabname = tableInfos.get(i).getTableName();
            createSql =tableInfos.get(i).getCreateSql();
            if (tableName.contains(tabname)) {
                Log.d(LOG_TAG, "Tabelle "+tableName+"gefunden: Hier ist "+tableInfos.get(i).getTableName());
                ret = new TableInfo(tabname, createSql, 0);
                found=true;
            }
        }
        if (!found) {
            Log.d(LOG_TAG,"Tabelle "+tableName+" nicht gefunden");
            String sql = "drop table if exists " + tableName;
            db.execSQL(sql);
            ret =null;
        }
        return  ret;
    }


    /**
     * Reads table names from sqlite_master and removes names containing "android" or "sqlite",
     * which are system tables.
     */
    private LoggedStringList listTables(SQLiteDatabase db){
        LoggedStringList tabList = new LoggedStringList();
        String table_query = "SELECT * FROM sqlite_master WHERE type = 'table'";
        Cursor c=db.rawQuery(table_query, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                tabList.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
        }

        c.close();
        // Systemtabellen herausnehmen
        for (int i = tabList.size() - 1; i >= 0; i--){
            if (tabList.get(i).contains("android")) tabList.remove(i);
            else if (tabList.get(i).contains("sqlite")) tabList.remove(i);
        }

        return tabList;

    }

    public void setRequiredTables(String[] tableNames) {
        this.requiredTables= new LoggedStringList(tableNames);
    }

    // Aus den übergebenen Informationen Array mit Strukturen bilden
    public void setTableInfos(String[] tableNames, String[] createSql){
        ArrayList <TableInfo> infos = new ArrayList<TableInfo>();
        String[] [] tableTuples = new String[][] { tableNames, createSql };
        int i;
        TableInfo t;
         String tableName;
        String createSql2;

        for ( i = 0; i < tableTuples [0].length; i++) {
            tableName = tableTuples[0][i];
            createSql2= tableTuples[1][i];
            t = new TableInfo(tableName, createSql2, 0); // hier wird der zu jeder Tabelle gehörige Createbefehl übergeben
            infos.add(t);
        }

         tableInfos = infos;
    }

    public void runMigration(){
        Log.d(LOG_TAG, "mache update");

// Zuerst die Liste der notwendigen Tabellen übergeben -
        setRequiredTables(AppDatabase.tableNames);
        // und die Create-Befehle aus der AppDatabase Klasse
        setTableInfos(AppDatabase.tableNames,AppDatabase.createStatements);


// Jetzt alle benötigten Tabellen vergleichen mit denen, die auch wirklich vorhanden sind
         // fehlende Tabellen werden zurückgegeben
        LoggedStringList missingTables = findMissingTables(db);
        int i;

 // für alle fehlenden Tabellen werden die Create-Befehle ausgeführt
        if (missingTables.size () >0) {
            String st= "";

            for(i = 0; i < missingTables.size(); i++) {
                 // ti is found here because the required names and the table infos come from the
                 // same AppDatabase.tableNames.
                 TableInfo ti = findTableInfo(missingTables.get(i)); // in ti ist Info über Tabellenname und Createbefehl
                 Log.w(LOG_TAG, "führe Erstellungsbefehl aus "+ti.getCreateSql());

                // und schwups wird die Tabelle dann auch angelegt

                db.execSQL(ti.getCreateSql());
                st += i+". "+ti.getCreateSql()+", ";
            }
            Log.d(LOG_TAG,"folgende Erstellungsbefehle ausgeführt: " + st);
        }

// Jetzt noch nachgucken:
        // gibt es noch unvollständige Tabellen?
        LoggedStringList incompleteTables = findIncompleteTables(db);

        if (incompleteTables.size()==0) {
            Log.d(LOG_TAG,"alle Tabellen vollständig" );

        } else {
            Log.d(LOG_TAG,"es gibt unvollstaendige Tabellen");
            addColumns (db, incompleteTables);
            Log.d(LOG_TAG,"alle Tabellen vollständig ist jetzt "+ this.tablesComplete);
        }

    }
}
