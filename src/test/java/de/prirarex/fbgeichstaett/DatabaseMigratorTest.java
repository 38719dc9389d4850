/*
 * Writes a version 55 file by hand, with an old owner table and an unknown table, then lets the
 * app open it through OwnerRepository. The test then checks the upgrade: the row survives, the
 * missing column reads null, every table in AppDatabase.tableNames exists, the unknown table is
 * gone and the version is 60.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A database file of another version is opened by the app and comes out in the current schema. */
public class DatabaseMigratorTest extends AppTestBase {

    @Test
    public void olderDatabaseGetsMissingTablesAndColumnsLosesUnknownTablesKeepsRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Creates the databases folder, which a fresh sandbox may lack, before SQLite opens a file
        // inside it.
        ctx.getDatabasePath("fbgeichstaett.db").getParentFile().mkdirs();
        // Without its locale table, which the app's open then lists last among the tables.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(ctx.getDatabasePath("fbgeichstaett.db").getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        old.execSQL("create table Waldbesitzer (_id INTEGER PRIMARY KEY AUTOINCREMENT, WbNr text, Vorname text, Name text, WB_bin_ich text)");
        old.execSQL("insert into Waldbesitzer (WbNr, Vorname, Name, WB_bin_ich) values ('17', 'Josef', 'Huber', '1')");
        old.execSQL("create table Altliste (Eintrag text)");
        old.setVersion(55);
        old.close();

        // This first access opens and upgrades the file; id 1 is the row inserted above, since
        // AUTOINCREMENT starts at 1.
        ForestOwnerContact owner = new OwnerRepository(ctx).loadOwner(1);
        assertEquals("17", owner.getWbNr());
        assertEquals("Huber", owner.getLastName());
        // The old table has no Remark column, so the added column is null for the old row.
        assertNull(owner.getRemark());

        AppDatabase db = AppDatabase.getInstance(ctx);
        for (String table : AppDatabase.tableNames) {
            assertTrue(table, db.exists("sqlite_master", "type = 'table' and name = ?", new String[] {table}));
        }
        assertFalse(db.exists("sqlite_master", "name = ?", new String[] {"Altliste"}));
        // The metadata table is not in tableNames but survives the migration.
        assertTrue(db.exists("sqlite_master", "name = ?", new String[] {"android_metadata"}));
        assertEquals(60, db.getReadableDatabase().getVersion());
    }
}
