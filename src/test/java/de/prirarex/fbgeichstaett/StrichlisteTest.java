/*
 * Tests for tally lists. Most helpers (start, click, next, row, text, idle, enter, opened,
 * message, press) come from EinzelstammTest. The pile field is set either by opening
 * StrichlistenAufnahme from Holzaufnahme or by pile7(), and lists() reads back every TallyEntry of
 * that pile as "species quality length count; ". list() writes entries directly through
 * StrichCodec and TallyRepository so that StlListProPolter and the tally rules can be tested
 * without the entry screen.
 */
package de.prirarex.fbgeichstaett;

import static de.prirarex.fbgeichstaett.EinzelstammTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Tally lists: StrichlistenAufnahme from Holzaufnahme's strichbutt, and StlListProPolter. */
public class StrichlisteTest extends AppTestBase {

    private Context app;
    private TallyRepository tallies;
    private long pile;

    @Before
    public void firstStartTables() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, followed by a new TallyRepository on the same application
        // context.
        new DataManagers(app).refreshAll();
        tallies = new TallyRepository(app);
    }

    private StrichlistenAufnahme fromHolzaufnahme() {
        Holzaufnahme h = start(Holzaufnahme.class, null);
        click(h, R.id.strichbutt);
        Intent i = next(h);
        // The pile is created by Holzaufnahme and passed on as "ID"; -1 means the extra was
        // missing.
        pile = i.getLongExtra("ID", -1);
        return start(StrichlistenAufnahme.class, i);
    }

    private static void plusOne(StrichlistenAufnahme a, int diameter) {
        // The rows begin at diameter 13, so diameter 30 is row 17.
        row(a, R.id.durchmesserlist, diameter - 13, R.id.durchmbutton);
    }

    private String lists() {
        String k = "";
        for (long id : tallies.entryIdsForPile(pile)) {
            TallyEntry t = tallies.loadEntry(id);
            k += t.getSpecies() + " " + t.getQuality() + " " + t.getLength() + " " + t.count() + "; ";
        }
        return k;
    }

    /** +1 per diameter, -1 for the last one, a typed count; header and pile totals follow. */
    @Test
    public void countsDiameters() {
        StrichlistenAufnahme a = fromHolzaufnahme();
        plusOne(a, 30);
        plusOne(a, 30);
        assertEquals("2", text(a, R.id.stueckanz));
        click(a, R.id.st2deleteknopf);
        assertEquals("1", text(a, R.id.stueckanz));
        ListView lv = a.findViewById(R.id.durchmesserlist);
        // A long click on the count of diameter 20 opens NoticeDialog. Typing 5 sets that count,
        // giving 1 + 5 = 6 pieces and 0.756 volume.
        lv.getAdapter().getView(20 - 13, null, lv).findViewById(R.id.anzanz).performLongClick();
        idle();
        enter(a, "NoticeDialog", "5");
        assertEquals("6 0.756", text(a, R.id.stueckanz) + " " + text(a, R.id.polt));
        TimberLot p = new PolterRepository(a).loadPolter(pile);
        // The pile takes over the tally totals, with record type Strichliste, the species and the
        // quality "100%B,".
        assertEquals("Strichliste 0.756 6 Fichte 100%B,", p.getRecordType() + " " + p.getVolume() + " "
                + p.getPieces() + " " + p.getSpecies() + " " + p.getQuality());
    }

    /** Species, grade and length (also a free one) each switch to their own list. */
    @Test
    public void switchesLists() {
        StrichlistenAufnahme a = fromHolzaufnahme();
        plusOne(a, 30);
        ((WFSpinner) a.findViewById(R.id.stspinestba)).selectValue("Kiefer");
        plusOne(a, 30);
        ((WFSpinner) a.findViewById(R.id.stguklasse)).selectValue("A");
        WFSpinner length = a.findViewById(R.id.langanz);
        length.setvonUser(true);
        length.selectValue("5m");
        plusOne(a, 30);
        // Only the 5m list's single stem is shown, with 0.761 as the pile volume.
        assertEquals("1 0.761", text(a, R.id.stueckanz) + " " + text(a, R.id.polt));
        length.setvonUser(true);
        length.selectValue("and. Länge");
        idle();
        enter(a, "LaengDialog", "4,5");
        plusOne(a, 30);
        // The grade change created "Kiefer A 4.00" before the length changed, so it holds 0. The
        // free length is kept as typed, "4,5".
        assertEquals("Fichte B 4.00 1; Kiefer A 4.00 0; Kiefer A 5 1; Kiefer A 4,5 1; Kiefer B 4.00 1; ", lists());
        // The pile's species joins the species of its lists with "/".
        assertEquals("Fichte/Kiefer", new PolterRepository(a).loadPolter(pile).getSpecies());
    }

    private TallyEntry list(String species, String grade, String length, String... counts) {
        TallyEntry t = new TallyEntry(app);
        t.setPileId(pile);
        t.setSpecies(species);
        t.setQuality(grade);
        t.setLength(length);
        StrichCodec c = new StrichCodec();
        // Starts from the empty encoding; each "diameter-count" string is merged and the result
        // re-encoded.
        String m = c.emptyEncoded();
        for (String count : counts) {
            m = c.encode(c.mergeEntry(m, count));
        }
        t.setMeasurements(m);
        tallies.saveEntry(t);
        return t;
    }

    private void pile7() {
        TimberLot p = new TimberLot();
        p.setNumber("7");
        p.setPartNo("");
        p.setVolumeUnit("FM");
        // The pile is stored with an empty lot number, and its id is then looked up by number and
        // lot.
        new PolterRepository(app).upsertPolter(p);
        pile = new PolterRepository(app).findPolterId("7", "");
    }

    /** Edit, add, delete one, delete all (72), back; with more than one list StrichlistenAufnahme comes here. */
    @Test
    public void listsPerPile() {
        pile7();
        list("Fichte", "B", "4.00", "30-2");
        list("Kiefer", "A", "5", "30-1");
        list("Kiefer", "B", "5", "20-3");
        Intent byId = new Intent().putExtra("ID", pile);
        StlListProPolter l = start(StlListProPolter.class, byId);
        // Deleting row 0 (Fichte) leaves 1 + 3 = 4 pieces and 0.667 FM in the pile header.
        row(l, R.id.estliste, 0, R.id.loeschdasdblist);
        assertTrue(text(l, R.id.polterdaten2).endsWith("0.667 FM, 4 Stück"));
        StrichlistenAufnahme a = start(StrichlistenAufnahme.class, byId);
        assertTrue(a.isFinishing());
        assertEquals(".StlListProPolter", opened(a));
        assertEquals("Kiefer A 5 1; Kiefer B 5 3; ", lists());
        row(l, R.id.estliste, 1, R.id.editindblist);
        Intent edit = next(l);
        assertEquals(pile, edit.getLongExtra("ID", -1));
        // Row 1 is the Kiefer B list, so the edit screen opens with its count of 3.
        assertEquals("3", text(start(StrichlistenAufnahme.class, edit), R.id.stueckanz));
        click(l, R.id.addLos);
        // addLos asks for a new list with the NEU extra.
        assertTrue(next(l).hasExtra("NEU"));
        click(l, R.id.upPolter);
        assertEquals(".PolterBearbeiten", opened(l));
        click(l, R.id.losloesch2);
        assertEquals("Alle Strichlisten von Polter 7 löschen?", message());
        press(AlertDialog.BUTTON_POSITIVE);
        // After confirming, the pile has no tally lists and the list view is empty.
        assertEquals("", lists());
        assertEquals(0, ((ListView) l.findViewById(R.id.estliste)).getAdapter().getCount());
    }

    /** Counts and volumes per list (bark deducted, zero counts left out) and the export entries. */
    @Test
    public void tallyRulesAndExport() {
        pile7();
        TallyEntry t = list("Fichte", "B", "4", "30-2", "45-1", "13-0");
        list("Kiefer", "A", "5", "20-0");
        // 2 + 1 = 3 pieces; a diameter with count 0 is left out, so countOf("13") gives -1. Kiefer
        // A adds nothing, so the pile volume and species equal this list's.
        assertEquals("3 2 -1 1.046 1.046 Fichte", t.count() + " " + t.countOf("30") + " " + t.countOf("13") + " "
                + t.getTotalVolume() + " " + tallies.totalVolumeForPile(pile) + " " + tallies.speciesForPile(pile));
        String e = "";
        for (ExportEntry x : tallies.buildExportEntries(pile, new PolterRepository(app).loadPolter(pile))) {
            StammRecord s = x.getStamm();
            e += x.getAnzahl() + "x" + s.getBaumart() + s.getGuete() + s.getLaenge() + " " + s.getDurchmesser()
                    + " " + s.getStaerkeklasse() + " " + s.getVolumenEst() + "; ";
        }
        // One export entry per counted diameter, with count, species, grade, length, diameter, the
        // letter D, strength class and volume; the 0-count Kiefer list and diameter 13 yield no
        // entries.
        assertEquals("2xFichteB4 30 D 2b 0.246; 1xFichteB4 45 D 4 0.554; ", e);
    }
}
