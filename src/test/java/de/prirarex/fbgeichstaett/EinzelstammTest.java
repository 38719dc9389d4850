/*
 * Drives the single-stem screens through Robolectric. fromHolzaufnahme opens a pile via
 * Holzaufnahme and keeps its ID in pile. The static helpers type, click and press dialog buttons,
 * idling the main looper after each step. stems(), polter() and the repository read back what was
 * stored.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Single stems: EinzelstammAufnahme from Holzaufnahme's estbutt, and Einzelstammliste. */
public class EinzelstammTest extends AppTestBase {

    private EinzelstammRepository stems;
    private long pile;

    @Before
    public void firstStartTables() {
        // refreshAll fills the tables of a first start before each test.
        new DataManagers(RuntimeEnvironment.getApplication()).refreshAll();
        stems = new EinzelstammRepository(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a) {
        idle();
        // Each call takes the next started intent off the shadow's queue, so two calls see two
        // starts; it returns null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    static String opened(Activity a) {
        return next(a).getComponent().getShortClassName();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void row(Activity a, int listId, int position, int buttonId) {
        ListView lv = a.findViewById(listId);
        // The row is built fresh through the adapter, not taken from the ListView, so the click
        // works on rows that were never laid out.
        lv.getAdapter().getView(position, null, lv).findViewById(buttonId).performClick();
        idle();
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills a dialog fragment's editText1 and presses its posBut. */
    static void enter(AppCompatActivity a, String tag, String value) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) d.getDialog().findViewById(R.id.editText1)).setText(value);
        d.getDialog().findViewById(R.id.posBut).performClick();
        idle();
    }

    private EinzelstammAufnahme fromHolzaufnahme() {
        Holzaufnahme h = start(Holzaufnahme.class, null);
        click(h, R.id.estbutt);
        Intent i = next(h);
        // The value is -1 if the intent has no ID, and the later lookups would then find nothing.
        pile = i.getLongExtra("ID", -1);
        return start(EinzelstammAufnahme.class, i);
    }

    private void stem(EinzelstammAufnahme a, String length, String diameter) {
        type(a, R.id.editlaenge, length);
        type(a, R.id.durchmesseredit, diameter);
        click(a, R.id.savestamm);
    }

    private String stems() {
        String l = "";
        for (StammRecord s : stems.getStaemmeSorted(pile)) {
            // Builds "length/diameter " for each stem in the repository's sort order, e.g.
            // "4.00/12 "; an empty pile gives "".
            l += s.getLaenge() + "/" + s.getDurchmesser() + " ";
        }
        return l;
    }

    private TimberLot polter() {
        return new PolterRepository(RuntimeEnvironment.getApplication()).loadPolter(pile);
    }

    /** Bark deduction, volume and class are stored; the pile's totals follow its stems. */
    @Test
    public void recordsStems() {
        EinzelstammAufnahme a = fromHolzaufnahme();
        // 30 cm less the 2 cm shown in the toast is 28, "D 2b", and pi/4 * 0.28^2 * 4 = 0.246.
        stem(a, "4", "30");
        assertEquals("Rindenabzug: 2 cm abgezogen", ShadowToast.getTextOfLatestToast());
        StammRecord s = stems.getStaemmeSorted(pile)[0];
        assertEquals("1 D 2b 0.246 B", s.getStammnummer() + " " + s.getStaerkeklasse() + " "
                + s.getVolumenEst() + " " + s.getGuete());
        assertEquals("2", text(a, R.id.stammnredit));
        ((WFSpinner) a.findViewById(R.id.est2holzguete)).selectValue("A");
        // 12 cm with a 1 cm deduction gives pi/4 * 0.11^2 * 4 = 0.038. The pile then holds 0.284,
        // and A's share is 0.038 / 0.284, about 13%.
        stem(a, "4", "12");
        TimberLot p = polter();
        assertEquals("Einzelstamm 0.284 2 Fichte Langholz 13% A, 87% B, ", p.getRecordType() + " " + p.getVolume()
                + " " + p.getPieces() + " " + p.getSpecies() + " " + p.getAssortment() + " " + p.getQuality());
        WFSpinner species = a.findViewById(R.id.spinestba);
        species.setvonUser(true);
        species.selectValue("Tanne");
        stem(a, "4", "20");
        // A new screen on the same pile shows the species of the last saved stem.
        species = start(EinzelstammAufnahme.class, new Intent().putExtra("ID", pile)).findViewById(R.id.spinestba);
        assertEquals("a new stem takes the last stem's species", "Tanne", species.getSelectedItem());
    }

    /** A stem opened from the list (ESTID) is saved in place; the list opens again. */
    @Test
    public void editsStem() {
        stem(fromHolzaufnahme(), "4", "30");
        Einzelstammliste l = start(Einzelstammliste.class, new Intent().putExtra("ID", pile));
        row(l, R.id.estliste, 0, R.id.editinlist);
        EinzelstammAufnahme a = start(EinzelstammAufnahme.class, next(l));
        // With 3 cm deducted, 37 cm gives "D 3b" and pi/4 * 0.37^2 * 4 = 0.430.
        type(a, R.id.durchmesseredit, "40");
        click(a, R.id.save2dit);
        // getShortClassName gives the name relative to the package, hence the leading dot.
        assertEquals(".Einzelstammliste", opened(a));
        StammRecord s = stems.getStaemmeSorted(pile)[0];
        assertEquals("4.00/40 D 3b 0.430", stems() + s.getStaerkeklasse() + " " + s.getVolumenEst());
    }

    /** Clamp pieces share one number; the list will not edit a piece and deletes all pieces. */
    @Test
    public void clampStem() {
        EinzelstammAufnahme a = fromHolzaufnahme();
        // klammer followed by the positive button starts clamp mode. After each piece, the
        // positive button adds another piece and the negative button ends the clamp.
        click(a, R.id.klammer);
        press(AlertDialog.BUTTON_POSITIVE);
        stem(a, "4", "30");
        press(AlertDialog.BUTTON_POSITIVE);   // next piece
        stem(a, "3", "20");
        press(AlertDialog.BUTTON_NEGATIVE);   // done
        StammRecord[] s = stems.getStaemmeSorted(pile);
        // Both pieces carry number 1, with KlSt 1_1 and 1_2. The next free number is 2, and the
        // pile counts the two pieces as one.
        assertEquals("1 1_1 1 1_2 2 1", s[0].getStammnummer() + " " + s[0].getKlSt() + " " + s[1].getStammnummer()
                + " " + s[1].getKlSt() + " " + text(a, R.id.stammnredit) + " " + polter().getPieces());
        Einzelstammliste l = start(Einzelstammliste.class, new Intent().putExtra("ID", pile));
        row(l, R.id.estliste, 1, R.id.editinlist);
        assertEquals(l.getString(R.string.dontchangeKlammer), message());
        // The edit is refused with a dialog and no screen starts.
        assertNull(next(l));
        row(l, R.id.estliste, 1, R.id.loeschdaslist);
        // Deleting one clamp piece removed both.
        assertEquals("", stems());
    }

    /** Warnings 302, 304, 305, 336, 303 (length cleared, nothing saved) and 300 (number taken). */
    @Test
    public void warnings() {
        EinzelstammAufnahme a = fromHolzaufnahme();
        stem(a, "30,50", "30");
        assertEquals(a.getString(R.string.sehrlang), message());
        // 90 cm only warns and the stem is still saved, as the final list shows; 250 cm is not
        // saved and its diameter field is cleared.
        stem(a, "4", "90");
        assertEquals(a.getString(R.string.sehrdick), message());
        stem(a, "4", "250");
        assertEquals(a.getString(R.string.zudick), message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text(a, R.id.durchmesseredit));
        // Diameter 0 and the lengths 60,5 and 60,50 are not saved either; 60,5 also clears the
        // length field.
        stem(a, "4", "0");
        assertEquals(a.getString(R.string.strnull), message());
        stem(a, "60,5", "30");
        assertEquals(a.getString(R.string.zulang), message());
        assertEquals("", text(a, R.id.editlaenge));
        stem(a, "60,50", "30");
        // The first stem already holds number 1, so saving is refused with estalert followed by
        // the number.
        type(a, R.id.stammnredit, "1");
        stem(a, "4", "30");
        assertEquals(a.getString(R.string.estalert) + " 1", message());
        assertEquals("30.50/30 4.00/90 ", stems());
    }

    /** Length input: the last two digits are the diameter unless it has two decimals or fewer. */
    @Test
    public void lengthInputAndSameLength() {
        EinzelstammAufnahme a = fromHolzaufnahme();
        // "412" with no diameter splits into length 4 and diameter 12. "4,2535" has more than two
        // decimals, so 35 becomes the diameter. "1230" gives 12 and 30. "12,5" with no diameter is
        // not saved.
        stem(a, "412", "");
        stem(a, "4,2535", "");
        stem(a, "1230", "");
        stem(a, "12,5", "");
        assertEquals("4.00/12 4.25/35 12.00/30 ", stems());
        // laenggleich keeps the length after saving, so the last save, with only a new diameter
        // typed, stores 12.50 again.
        click(a, R.id.laenggleich);
        stem(a, "12,5", "30");
        type(a, R.id.durchmesseredit, "20");
        click(a, R.id.savestamm);
        assertEquals("4.00/12 4.25/35 12.00/30 12.50/30 12.50/20 ", stems());
    }

    /** est2savek asks for the Lagerort first; it is stored and PolterBearbeiten opens. */
    @Test
    public void lagerortThenPolterBearbeiten() {
        EinzelstammAufnahme a = fromHolzaufnahme();
        stem(a, "4", "30");
        click(a, R.id.est2savek);
        // The dialog's text is stored at the end of the pile's storage location, after a "-".
        enter(a, "LagerDialog", "am Weg");
        Intent i = next(a);
        assertEquals(".PolterBearbeiten " + pile, i.getComponent().getShortClassName() + " " + i.getLongExtra("ID", -1));
        assertTrue(polter().getStorageLocation().endsWith("-am Weg"));
    }

    /** The list: header, add, delete one, delete all (72); home and back ask for the Lagerort first. */
    @Test
    public void stemList() {
        EinzelstammAufnahme a = fromHolzaufnahme();
        stem(a, "4", "30");
        stem(a, "4", "20");
        stem(a, "4", "12");
        Intent byId = new Intent().putExtra("ID", pile);
        Einzelstammliste l = start(Einzelstammliste.class, byId);
        // The three stems' volumes, 0.246, 0.102 and 0.038, add up to 0.386.
        assertEquals(" Polter 1 0.386 FM, 3 Stk ", text(l, R.id.polterdaten2) + " " + text(l, R.id.hnwb22));
        click(l, R.id.addLos);
        assertEquals(pile, next(l).getLongExtra("ID", -1));
        // Row 0 is the 30 cm stem, so 0.102 + 0.038 = 0.140 remain.
        row(l, R.id.estliste, 0, R.id.loeschdaslist);
        assertEquals("0.140 FM, 2 Stk  0.140", text(l, R.id.hnwb22) + " " + polter().getVolume());
        click(l, R.id.estlisthome);
        enter(l, "LagerDialog", "Hof");
        assertEquals(".PolterBearbeiten", opened(l));
        assertTrue(polter().getStorageLocation().endsWith("-Hof"));
        l = start(Einzelstammliste.class, byId);
        // With the Lagerort now set, home goes straight to HauptSeite without the dialog.
        click(l, R.id.estlisthome);
        assertEquals(".HauptSeite", opened(l));
        click(l, R.id.upPolter);
        assertEquals(".Holzliste", opened(l));
        click(l, R.id.losloesch2);
        // Deleting all stems empties the pile, then the keineEST message is shown.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", stems());
        assertEquals(l.getString(R.string.keineEST), message());
    }

    /** A pile's next stem number follows its highest number, past 9 too. */
    @Test
    public void nextNumberAfterTenStems() {
        fromHolzaufnahme();
        for (int i = 1; i <= 10; i++) {
            // The stems are inserted straight into the repository, numbered 1 to 10, bypassing the
            // screen.
            stems.insertStamm(new StammRecord(i, "" + pile, null, "Fichte", null, null, "4", "30", "D 2b", "B", "0.246"));
        }
        // "11" shows the numbers are compared as numbers; compared as text, "9" would sort after
        // "10".
        assertEquals("11", text(start(EinzelstammAufnahme.class, new Intent().putExtra("ID", pile)), R.id.stammnredit));
    }

    /** Stärkeklasse from the diameter less bark; volume pi/4 * ((d - bark) / 100)^2 * L. */
    @Test
    public void volumeAndClass() {
        String c = "";
        for (int d : new int[] {9, 10, 14, 15, 19, 20, 24, 25, 29, 30, 34, 35, 39, 40, 49, 50, 59, 60}) {
            c += VolumeCalculator.diameterClass(d) + ",";
        }
        assertEquals("D 0,D 1a,D 1a,D 1b,D 1b,D 2a,D 2a,D 2b,D 2b,D 3a,D 3a,D 3b,D 3b,D 4,D 4,D 5,D 5,D 6,", c);
        StammRecord s = new StammRecord(1, "1", null, "Kiefer", null, null, "5", "30", null, "B", null);
        // Kiefer at 30 cm loses 3 cm: 27 cm is "D 2b", and pi/4 * 0.27^2 * 5 = 0.286.
        stems.computeVolume(s);
        assertEquals("D 2b 0.286", s.getStaerkeklasse() + " " + s.getVolumenEst());
        s.setBaumart("Fichte");
        s.setDurchmesser("20");
        stems.computeVolume(s);
        // Fichte at 20 cm less 2 is 18, "D 1b", and pi/4 * 0.18^2 * 5 = 0.127.
        assertEquals("D 1b 0.127", s.getStaerkeklasse() + " " + s.getVolumenEst());
        stems.insertStamm(new StammRecord(1, "9", null, "Fichte", null, null, "4", "30", "D 2b", "A", "0.246"));
        stems.insertStamm(new StammRecord(2, "9", null, "Fichte", null, null, "4", "30", "D 2b", "B", "0"));
        // Pile 9's second stem has volume 0, so A holds the whole volume while B is still listed
        // at 0%.
        assertEquals("a last grade without volume has its share", "100% A, 0% B, ",
                stems.populatePolter(new TimberLot(), 9).getQuality());
    }
}
