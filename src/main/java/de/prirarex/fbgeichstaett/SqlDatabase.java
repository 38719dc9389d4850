/*
 * Database operations that TallyRepository works through. The where strings may hold "?"
 * placeholders, which are filled from the args arrays, as in the Android SQLite API.
 */
package de.prirarex.fbgeichstaett;

import android.content.ContentValues;
import android.database.Cursor;

public interface SqlDatabase {
    void execute(String name, String statement);
    long insert(String table, ContentValues values);
    int update(String table, ContentValues values, String where, String[] args);
    int delete(String table, String where, String[] args);
    Cursor query(String table, String[] cols, String where, String[] args,
                  String group, String having, String order);
    boolean exists(String table, String where, String[] args);
    long getLastId(String table);
    long findFirstId(String table, String where, String[] args);
}
