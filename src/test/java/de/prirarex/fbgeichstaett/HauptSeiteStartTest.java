/*
 * Launches HauptSeite through Robolectric with a launcher intent and checks what a first start
 * leaves behind. The seven main buttons must exist, five lookup tables in AppDatabase must hold
 * rows, and two PDFs must have been written under FBG_Eichstaett/Aushaltung on external storage.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app as the launcher does: the main screen and its first-start setup. */
public class HauptSeiteStartTest extends AppTestBase {

    @Test
    public void launcherStartShowsButtonsAndFillsTables() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume before get() returns, so the first-start setup
        // must be finished by then for the checks below to pass.
        HauptSeite main = Robolectric.buildActivity(HauptSeite.class, launch).setup().get();

        for (int id : new int[] {R.id.mRettung, R.id.karte, R.id.anmeldButt, R.id.meineDaten,
                R.id.binMA, R.id.mFBG, R.id.meinHolz}) {
            assertNotNull(main.findViewById(id));
        }
        AppDatabase db = AppDatabase.getInstance(main);
        for (String table : new String[] {"BaumartenE", "SortenE", "Rindenabzuege",
                "VolumeneinheitenE", "LagerorteE"}) {
            // A last id above zero means the table holds at least one row; the table name is the
            // assertion message, so a failure names the empty table.
            assertTrue(table, db.getLastId(table) > 0);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "FBG_Eichstaett/Aushaltung");
        // length() is 0 for a missing file as well as an empty one, so this one check covers both
        // cases.
        assertTrue(new File(dir, "aushaltung2021-22.pdf").length() > 0);
        assertTrue(new File(dir, "richtigretten.pdf").length() > 0);
    }
}
