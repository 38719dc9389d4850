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
    private boolean migrating;
    private LoggedStringList requiredTables;
    private ArrayList<TableInfo> tableInfos;
    private static String LOG_TAG = "l1";

    public DatabaseMigrator (SQLiteDatabase db, Context ctx) {
        this.db = db;
    }

    // Load columns from database for selected table and compares them with
    // the columns sets in createSql of corresponding tableinfo

    private LoggedStringList findMissingColumns(SQLiteDatabase db, String tableName) {
        LoggedStringList ms = new LoggedStringList();
        int i;
        // "where 0" returns no rows but still gives the table's column names.
        Cursor c = db.rawQuery("Select * from "+tableName+" " +
                "where 0", null);
// Liste der Spalten aus der Datenbank
        LoggedStringList sSaeid = new LoggedStringList (c.getColumnNames());
// Liste der Spalten aus dem Create-Befehl
            if (findTableInfo(tableName) != null) {
                LoggedStringList sSspl = findTableInfo(tableName).getColumns();
                Log.d(LOG_TAG, "in der Tabelle " + tableName + "werden folgende Spalten benötigt" + sSspl.toString());
                for (i = 0; i < sSspl.size(); i++) {
                    if (!sSaeid.containsText(sSspl.get(i))) { // gibt es die Spalte aus der Tabellendefinition
                        // in der aktellen Datenbank  in und wenn nicht...
                        Log.d(LOG_TAG, "der Tabelle " + tableName + "fehlt die Spalte " + sSspl.get(i));
                        ms.add(sSspl.get(i)); // .. dann war in die Liste mit den Spalten, die hinzugefügt werden müssen
                    }
                }
            }
        c.close();

       return ms;
    }



    /**
     * Lists required table names that are not among the existing tables.
     */
    private LoggedStringList findMissingTables (SQLiteDatabase db) {
        // Liste mit allen benötigten Tabellen
        // und eine mit allen tatsächlichen vergleichen
        LoggedStringList benTab = this.requiredTables;
        LoggedStringList tptdTab = listTables(db);
        LoggedStringList fehlende = new LoggedStringList();

        boolean fehlt = false;
        int i;
        for (i = 0; i < benTab.size(); i++) {
            Log.d(LOG_TAG, "benötigt = benTab.get(i);");
            String trgt = benTab.get(i);
            if (tptdTab.contains(trgt) == false) {
                fehlt = true;
                fehlende.add(trgt);
            }
        }

        if (fehlt == false) {
            Log.d(LOG_TAG, "Super, alle Tabellen sind da!");
            Log.d(LOG_TAG, "Das sind die notwendigen Tabellen: " + benTab.toString());
            Log.d(LOG_TAG, "Das sind die vorhandenen Tabellen: " + tptdTab.toString());
        } else {
            Log.w(LOG_TAG, "Oh nein schau mal, es fehlen die Tabellen: " + fehlende.toString());
        }
        fehlende.size();
        return fehlende;
    }

    /**
     * Takes table names, not columns, and works out each table's missing columns again. Every
     * missing column is added with type TEXT, whatever its declared type.
     */
    private void addColumns(SQLiteDatabase db, LoggedStringList missingColumns){
        int i, j;
        String sql = "";
        String sal = "";
// missingColumns enthält Schlüssel zu allen Tabellen, die unvollständig sind
        for (i = 0; i < missingColumns.size(); i++) {
            String tn = missingColumns.get(i);
            sql += "zu Tabelle " + tn;
            ArrayList<String> ms = findMissingColumns(db, tn); // für jede dieser Tabellen wird die Liste
                                // fehlender Spalten erstellt
           for (j = 0; j < ms.size(); j++) {
               String spltn = ms.get(j).trim();
               try {// für jede fehlende Spalte une Tabelle wird der Befehl ermittelt, der zur Aktualisierung
                   // notwendig ist
                   sal = "ALTER TABLE "+tn+" ADD COLUMN "+spltn+" TEXT";

               } catch (Exception e)  {
                   e.printStackTrace();
                   sal = "";
               }
               sql+= "die Spalte "+spltn+", mit Erstellungsbefehl 2 "+ sal ;
               //am Ende wird er ausgeführt
               db.execSQL(sal);
               Log.d(LOG_TAG, sql);

       }
       }

        Log.d(LOG_TAG, "folgende Spalten hinzugefügt "+sql);
        return;

    }

    /**
     * Also drops unknown tables, via findTableInfo. migrating ends false when any table lacked
     * columns, true otherwise.
     */
    private LoggedStringList findIncompleteTables (SQLiteDatabase db){
        this.migrating = true;
        ArrayList<String> tabs = listTables(db); // Liste aller Tabellen
        LoggedStringList tabsMis = new LoggedStringList();
        int i;
        for (i=0; i< tabs.size(); i++) { // für jede Tabelle wird getestet, ob diese vollständig ist
            String tag = tabs.get(i);
            Log.d(LOG_TAG,"such nach felspalten in "+tag);
            ArrayList<String> ms = findMissingColumns(db, tag);
            if (ms.size() > 0) {
                tabsMis.add(tag); // für unvollständige Tabellen wird eine Liste angelegt
                Log.d(LOG_TAG,"Die Tablle "+tag + "ist unvollständig, ihr fehlen die Spalten "+ms);
            }
        }
        if (tabsMis.size() >0) this.migrating = false;
        return tabsMis;
    }


     //ermittelt zu jedem Tabellennamen die Createsource, unbekannte Tabellen werden gelöscht
    private TableInfo findTableInfo (String tabname1) {
        boolean found =false;
        String tabname;
        String SSToR;
        Log.d(LOG_TAG,"Tabinfosize ="+ tableInfos.size());
        TableInfo ret = new TableInfo (null,null, 0);
        Log.d(LOG_TAG,"Tabiname1 ="+tableInfos.get(0).getTableName());
        for (int i = 0; i<tableInfos.size(); i++) {
            tabname = tableInfos.get(i).getTableName();
            SSToR =tableInfos.get(i).getCreateSql();
            if (tabname1.contains(tabname)) {
                Log.d(LOG_TAG, "Tabelle "+tabname1+"gefunden: Hier ist "+tableInfos.get(i).getTableName());
                ret = new TableInfo(tabname, SSToR, 0);
                found=true;
            }
        }
        if (!found) {
            Log.d(LOG_TAG,"Tabelle "+tabname1+" nicht gefunden");
            String sql = "drop table if exists " + tabname1;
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
    public void setTableInfos(String[] TableNames, String[] createSql){
        ArrayList <TableInfo> infos = new ArrayList<TableInfo>();
        String[] [] tableTuples = new String[][] { TableNames, createSql };
        int i;
        TableInfo t;
         String tableName;
        String createSql2;

        for ( i = 0; i < tableTuples [0].length; i++) {
            tableName = tableTuples[0][i];
            createSql2= tableTuples[1][i];
            t = new TableInfo(tableName, createSql2, 0);
            t.setCreateSql(createSql2); // hier wird der zu jeder Tabelle gehörige Createbefehl übergeben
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
        LoggedStringList emptyTabLi = findMissingTables(db);
        int i;

 // für alle fehlenden Tabellen werden die Create-Befehle ausgeführt
        if (emptyTabLi.size () >0) {
            String st= "";

            for(i = 0; i < emptyTabLi.size(); i++) {
                 // ti is found here because the required names and the table infos come from the
                 // same AppDatabase.tableNames.
                 TableInfo ti = findTableInfo(emptyTabLi.get(i)); // in ti ist Info über Tabellenname und Createbefehl
                 Log.w(LOG_TAG, "führe Erstellungsbefehl aus "+ti.getCreateSql());

                // und schwups wird die Tabelle dann auch angelegt

                db.execSQL(ti.getCreateSql());
                st += i+". "+ti.getCreateSql()+", ";
            }
            Log.d(LOG_TAG,"folgende Erstellungsbefehle ausgeführt: " + st);
        }

// Jetzt noch nachgucken:
        // gibt es noch unvollständige Tabellen?
        LoggedStringList missingColumns = findIncompleteTables(db);

        if (missingColumns.size()==0) {
            Log.d(LOG_TAG,"alle Tabellen vollständig" );

        } else {
            Log.d(LOG_TAG,"es gibt unvollstaendige Tabellen");
            addColumns (db, missingColumns);
            Log.d(LOG_TAG,"alle Tabellen vollständig ist jetzt "+ this.migrating);
        }

    }
}
