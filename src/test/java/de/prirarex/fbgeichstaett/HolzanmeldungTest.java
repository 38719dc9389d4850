/*
 * Drives the Holzanmeldung screen under Robolectric and checks what it stores. Each test opens the
 * activity, either directly or through the Holz_activity button, and fills the spinners and
 * quantity through enter. It then reads the rows back through WoodReportRepository. Together the
 * tests cover conversion to FM, summing of equal keys, the overwrite dialog for a key that matches
 * an already sent row, row deletion, and the CSV-and-mail send path. open must run before any
 * other helper, because a and repo are only set there, and every UI step is followed by idle so
 * that posted handlers have run before the asserts.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Holzanmeldung: enter, overwrite, delete and send wood registrations. */
public class HolzanmeldungTest extends AppTestBase {
    /**
     * Replaced on every open call, so a helper always acts on the most recently opened screen.
     */
    private Holzanmeldung a;
    /**
     * Created on the activity's context, so queries read the same store the screen writes to.
     */
    private WoodReportRepository repo;

    @Before
    public void seed() {
        // Without seeded species, pick finds no "Buche" entry and leaves the species spinner
        // unchanged.
        new TreeSpeciesStore(RuntimeEnvironment.getApplication()).seedSpecies();
    }

    private void open(Intent intent) {
        // setup runs create, start and resume; a null intent starts the screen with no extras.
        a = Robolectric.buildActivity(Holzanmeldung.class, intent).setup().get();
        repo = new WoodReportRepository(a);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects a value as a touch on the spinner does. */
    private void pick(int id, String value) {
        // setvonUser(true) makes the following setSelection count as a user's touch; the loop
        // selects every matching position, so the last duplicate wins and an unmatched value
        // leaves the selection as it was.
        WFSpinner s = a.findViewById(id);
        s.setvonUser(true);
        for (int i = 0; i < s.getCount(); i++) {
            if (value.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
        }
        idle();
    }

    /** Fills in Buche, the assortment, Mai and the quantity (then its unit, if given), and confirms. */
    private void enter(String assortment, String qty, String unit) {
        pick(R.id.baspin, "Buche");
        pick(R.id.sospin, assortment);
        pick(R.id.monatspin, "Mai");
        ((EditText) a.findViewById(R.id.volein)).setText(qty);
        // With a null unit the spinner keeps its preset, which these tests treat as RM: 10 becomes
        // 7.1 FM.
        if (unit != null) pick(R.id.veangabe, unit);
        // Confirm either stores the row, merges it or opens the overwrite dialog; the idle lets
        // whichever happens finish.
        a.findViewById(R.id.confirm).performClick();
        idle();
    }

    private List<WoodRegistration> pending() {
        List<WoodRegistration> rows = new ArrayList<>();
        // Column 0 of the pending cursor holds the row id, and loadReport turns each id into a
        // full WoodRegistration.
        Cursor c = repo.queryPending();
        while (c.moveToNext()) rows.add(repo.loadReport(c.getLong(0)));
        c.close();
        return rows;
    }

    private static void assertRow(WoodRegistration r, String assortment, double fm) {
        assertEquals(assortment, r.getAssortment());
        // The volume is stored as a string and compared within 1e-9; the unit must always be FM,
        // because every stored row is converted.
        assertEquals(fm, NumberUtils.parseDouble(r.getVolume()), 1e-9);
        assertEquals("FM", r.getVolumeUnit());
    }

    /** Picks an option of the open list dialog and presses OK. */
    private Dialog choose(int option) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.dialoglist)).performItemClick(null, option, option);
        d.findViewById(R.id.posBut).performClick();
        idle();
        return d;
    }

    @Test
    public void holzanmeldOpensFormAndConfirmStoresPendingRm() {
        Holz_activity holz = Robolectric.buildActivity(Holz_activity.class).setup().get();
        holz.findViewById(R.id.holzanmeld).performClick();
        Intent start = shadowOf(holz).getNextStartedActivity();
        assertEquals(Holzanmeldung.class.getName(), start.getComponent().getClassName());
        open(start);
        // The year is taken as index 2 of the spinner's values and checked in the stored row to
        // show the picked year is saved.
        String year = ((WFSpinner) a.findViewById(R.id.jahrspin)).getSpinnerwerte()[2];
        pick(R.id.jahrspin, year);
        ((EditText) a.findViewById(R.id.bemeingabe)).setText("am Weg");
        enter("Brennholz", "10", null);

        WoodRegistration r = pending().get(0);
        assertRow(r, "Brennholz", 7.1);
        assertEquals("Buche Mai " + year + " am Weg",
                r.getTreeSpecies() + " " + r.getMonth() + " " + r.getYear() + " " + r.getRemark());
        // The list view shows exactly the one pending row.
        assertEquals(1, ((ListView) a.findViewById(R.id.listean)).getAdapter().getCount());
    }

    @Test
    public void unitsConvertToFmAndSameKeyAddsUp() {
        open(null);
        enter("Brennholz", "10", "SRM");
        enter("Brennholz", "10", null);
        enter("Industrieholz", "3", "FM");
        List<WoodRegistration> rows = pending();
        assertEquals(2, rows.size());
        assertRow(rows.get(0), "Brennholz", 11.1);
        assertRow(rows.get(1), "Industrieholz", 3);
    }

    /** A sent row of 5 FM Buche Brennholz for Mai, then the same key entered again as 10 RM. */
    private void enterOverSent() {
        enter("Brennholz", "5", "FM");
        // createCSV takes the 5 FM row out of the pending set, so the next entry on the same key
        // meets a sent row and opens the overwrite dialog instead of summing.
        repo.createCSV();
        enter("Brennholz", "10", null);
    }

    @Test
    public void sentMatchOpensOverwriteDialogAndCorrects() {
        open(null);
        enterOverSent();
        // Option 1 of three replaces the amount with the new 7.1 FM and sets a Korrektur note; the
        // message quotes the sent 5 FM row.
        Dialog d = choose(1);
        assertTrue(((TextView) d.findViewById(R.id.message1)).getText().toString()
                .matches("Meldung vom \\d\\d\\.\\d\\d\\.20\\d\\d 5 FM Brennholz für Mai 20\\d\\d liegt .*"));
        assertEquals(3, ((ListView) d.findViewById(R.id.dialoglist)).getCount());
        WoodRegistration r = pending().get(0);
        assertRow(r, "Brennholz", 7.1);
        assertTrue(r.getCorrection().matches("Korrektur vom \\d\\d\\.\\d\\d\\.20\\d\\d"));
    }

    @Test
    public void overwriteOptionsAddOrReportAgain() {
        open(null);
        enterOverSent();
        // Option 0 adds the new amount to the sent one: 5 + 7.1 = 12.1 FM.
        choose(0);
        assertRow(pending().get(0), "Brennholz", 12.1);
        repo.createCSV();
        enter("Brennholz", "10", "RM");
        // After another send, option 2 reports the 10 RM again as 7.1 FM and also carries a
        // correction note.
        choose(2);
        WoodRegistration r = pending().get(0);
        assertRow(r, "Brennholz", 7.1);
        assertTrue(r.getCorrection().startsWith("Korrektur vom "));
    }

    @Test
    public void rowButtonDeletesItsRow() {
        open(null);
        enter("Brennholz", "10", "FM");
        enter("Industrieholz", "3", "FM");
        ListView list = a.findViewById(R.id.listean);
        // The row view is built from the adapter the way the list would build it; the remaining
        // row's assortment must be absent from the deleted row's text, which proves the clicked
        // row went.
        View row = list.getAdapter().getView(0, null, list);
        String shown = ((TextView) row.findViewById(R.id.text1)).getText().toString();
        row.findViewById(R.id.loesch).performClick();
        List<WoodRegistration> rows = pending();
        assertEquals(1, rows.size());
        assertFalse(shown.contains(rows.get(0).getAssortment()));
    }

    @Test
    public void sendWritesCsvMarksSentAndOpensMail() throws Exception {
        grantPermissions();
        ForestOwnerContact me = new ForestOwnerContact();
        me.setWbNr("4711");
        // The slash in the last name becomes an underscore in the file name, but it stays in the
        // mail text and the CSV.
        me.setLastName("Huber/Maier");
        me.setStreet("Hauptstr. 1");
        me.setRemark("Bemerkung");
        new OwnerRepository(RuntimeEnvironment.getApplication()).insertCurrentOwner(me);
        open(null);
        enter("Brennholz", "10", null);
        a.findViewById(R.id.editpoltdata).performClick();
        idle();
        // The send button opens a list dialog; option 1 is picked, and the same dialog then shows
        // the brauchD title.
        assertEquals(a.getString(R.string.brauchD), ((TextView) choose(1).findViewById(R.id.dialogtitle)).getText());

        // After sending, nothing is pending any more.
        assertEquals(0, pending().size());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The chooser wraps the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The mail text rounds 7.1 to "7 fm." while the CSV keeps two decimals, 7.10.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("WBNr.: 4711 Name: Huber/Maier Menge: 7 fm. "
                + a.getString(R.string.harv)));
        Uri uri = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("de.prirarex.fbgeichstaett.fileprovider", uri.getAuthority());
        // The attachment's content URI is mapped back to the file by its last path segment inside
        // the Holzanmeldungen dir.
        File csv = new File(new StorageHelper(a).getHolzanmeldungenDir(), uri.getLastPathSegment());
        assertTrue(csv.getName().startsWith("Holzanmeldung_4711_Huber_Maier_"));
        String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // No year was picked here, so the row carries index 1 of the year spinner's values.
        assertTrue(text, text.contains("\n4711;Huber/Maier;\t;" + ((WFSpinner) a.findViewById(R.id.jahrspin))
                .getSpinnerwerte()[1] + ";Mai;Buche;Brennholz;7.10;FM;D;"));
    }

    @Test
    public void sendNeedsPendingVolumeAndOwnerData() {
        grantPermissions();
        open(null);
        a.findViewById(R.id.editpoltdata).performClick();
        idle();
        assertEquals("Bitte geben Sie zuerst eine Holzmenge ein. Danke!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        enter("Brennholz", "10", null);
        a.findViewById(R.id.editpoltdata).performClick();
        idle();
        choose(0);
        assertEquals("Bitte geben Sie zuerst Ihre Daten in der Rubrik meine Daten ein. Danke!",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void buttonsLeadHomeAndToWood() {
        open(null);
        // Each button starts its target screen; getNextStartedActivity consumes the intents in
        // order.
        a.findViewById(R.id.homefbg).performClick();
        assertEquals(HauptSeite.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.zuHolz).performClick();
        assertEquals(Holz_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
