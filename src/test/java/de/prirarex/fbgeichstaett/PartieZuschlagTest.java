/*
 * Robolectric tests that drive the lot (Partie) and surcharge screens and check what they store
 * through PartieRepository, PolterRepository and SurchargeRepository. The helpers start each
 * activity with setup(), click a view and assert which activity it launched, and build list rows
 * straight from the adapter. Lots, piles and surcharges are seeded directly into the database, so
 * every test begins from known data. The screens pass the lot number as the "PAR" extra and a
 * record id as "ID", and a test follows navigation by feeding a returned Intent into the next
 * start(). idle() runs work posted to the main looper, such as dialog button handlers and spinner
 * callbacks, before anything is asserted.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Lots and surcharges of the staff device: Partieliste, PartieAufnahme(2), ZuschlagListe, ZuschlagAufnahme. */
public class PartieZuschlagTest extends AppTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Returns the launched Intent so it can be passed to start(). If the click launched nothing, i
     * is null and getComponent() throws, so the test fails at this point.
     */
    private static Intent clicked(Activity a, int id, Class<?> expected) {
        a.findViewById(id).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Builds a fresh row with no convertView, so the row is never attached to the ListView. Its
     * buttons still act on the adapter's data at position pos.
     */
    private static View row(Activity a, int list, int pos) {
        ListView l = a.findViewById(list);
        return l.getAdapter().getView(pos, null, l);
    }

    /**
     * Dispatches on the runtime type: Activity, then Dialog, else View. Any other object throws
     * ClassCastException.
     */
    private static View find(Object o, int id) {
        return o instanceof Activity ? ((Activity) o).findViewById(id)
                : o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((View) o).findViewById(id);
    }

    private static String text(Object o, int id) {
        return ((TextView) find(o, id)).getText().toString();
    }

    private static void type(Object o, int id, String s) {
        ((TextView) find(o, id)).setText(s);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PartieRepository lots() {
        return new PartieRepository(ctx);
    }

    private void lot(String nr) {
        ProductRecord p = new ProductRecord();
        p.setPartienr(nr);
        lots().savePartie(p);
    }

    /**
     * insertPolter's result is not used; the id is looked up afterwards by pile number and lot.
     */
    private long pile(String nr, String lot) {
        TimberLot t = new TimberLot();
        t.setNumber(nr);
        t.setPartNo(lot);
        PolterRepository piles = new PolterRepository(ctx);
        piles.insertPolter(t);
        return piles.findPolterId(nr, lot);
    }

    /**
     * The helper takes the type before the name, but the Surcharge constructor receives the name
     * first. The two trailing nulls are the hourly rate and the hours, the last two amounts that
     * formatSummary prints.
     */
    private void surcharge(String lot, String type, String name, String total, String perFm) {
        new SurchargeRepository(ctx).save(new Surcharge(lot, name, type, total, perFm, null, null));
    }

    private List<Surcharge> surcharges(String lot) {
        return new SurchargeRepository(ctx).getSurchargesByLotNumber(lot);
    }

    @Test
    public void lotListAddsEditsOpensAndDeletesLotWithPiles() {
        DeviceCheck.blocked = true;
        clicked(start(Holz_activity.class, null), R.id.holzverw, Partieliste.class);
        lot("200100");
        // Pile 7 belongs to the seeded lot; its id keys one row in Einzelstammmliste (PolterId)
        // and one in Strichlisten (Polterid_st). The lookups at the end check that both rows go
        // when the lot is deleted.
        long id = pile("7", "200100");
        pile("8", "200200");
        AppDatabase db = AppDatabase.getInstance(ctx);
        ContentValues v = new ContentValues();
        // The pile id is stored as a string, matching the string argument used in the findFirstId
        // check below.
        v.put("PolterId", "" + id);
        db.insert("Einzelstammmliste", v);
        v = new ContentValues();
        v.put("Polterid_st", "" + id);
        db.insert("Strichlisten", v);

        Partieliste list = start(Partieliste.class, null);
        clicked(list, R.id.partieknopf, PartieAufnahme.class);
        clicked(list, R.id.homebutton, HauptSeite.class);
        // The seeded lot is at position 1; position 0 holds a different entry, which is the single
        // row left after the delete.
        View r = row(list, R.id.exlist, 1);
        assertEquals("200100", text(r, R.id.text1));
        r.findViewById(R.id.editindblist).performClick();
        assertEquals(lots().getPartieIdByNumber("200100"),
                shadowOf(list).getNextStartedActivity().getLongExtra("ID", 0));
        // Opens Holzliste for this lot. Only pile 7 carries lot 200100, so the list has one row;
        // pile 8 belongs to another lot.
        r.findViewById(R.id.down).performClick();
        Holzliste piles = start(Holzliste.class, shadowOf(list).getNextStartedActivity());
        assertEquals(1, ((ListView) piles.findViewById(R.id.exlist)).getCount());
        pile("9", "ohne Partie");
        pile("10", "ohne Partie 2");
        // The "--" filter picks up piles 9 and 10, which are filed as "ohne Partie" and "ohne
        // Partie 2".
        piles = start(Holzliste.class, new Intent().putExtra("PAR", "--"));
        assertEquals("piles without a lot are listed under --", 2, ((ListView) piles.findViewById(R.id.exlist)).getCount());

        start(Partieliste.class, null);   // a second list screen; the first keeps its own list
        r.findViewById(R.id.loeschdasdblist).performClick();
        // Confirms the delete dialog; idle() then runs the handler before the repository is
        // queried.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // -1 is the not-found result, so the lot record itself is gone.
        assertEquals(-1, lots().getPartieIdByNumber("200100"));
        assertEquals(1, ((ListView) list.findViewById(R.id.exlist)).getCount());
        // Each table is checked through its own pile-id column; deleting the lot also removed its
        // pile and that pile's single-stem and tally rows.
        for (String[] t : new String[][] {{"Holzliste", "_id"}, {"Einzelstammmliste", "PolterId"},
                {"Strichlisten", "Polterid_st"}}) {
            assertEquals(t[0], -1, db.findFirstId(t[0], t[1] + " = ?", new String[] {"" + id}));
        }
    }

    @Test
    public void lotEntryNumbersLotStoresServiceOrderAndPickedOwner() {
        // With 200100 as the highest lot number, the entry screen proposes 200101.
        lot("200100");
        ForestOwnerContact owner = new ForestOwnerContact();
        owner.setWbNr("17");
        owner.setLastName("Huber");
        long wbid = new OwnerRepository(ctx).insertInactiveOwner(owner);

        PartieAufnahme a = start(PartieAufnahme.class, null);
        assertEquals("200101", text(a, R.id.pnr));
        type(a, R.id.pnr, "200555");
        // Selecting "yes" paints that button red and the "no" button papaya.
        a.findViewById(R.id.dienstlja).performClick();
        assertEquals(R.drawable.button_red, shadowOf(a.findViewById(R.id.dienstlja).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.button_papaya, shadowOf(a.findViewById(R.id.dienstlnein).getBackground()).getCreatedFromResId());
        type(a, R.id.auftrageing, "Auftrag 5");
        // The work order is already stored under the typed number 200555, before fertig is
        // pressed, so typed fields write through to the lot.
        assertEquals("Auftrag 5", lots().findPartie("200555").getArbeitsauftrag());
        WBListe wb = start(WBListe.class, clicked(a, R.id.wbeingeb, WBListe.class));
        // Confirming the first owner row returns to PartieAufnahme carrying the choice; that row
        // is the inactive owner inserted above.
        row(wb, R.id.wblist, 0).findViewById(R.id.confinList).performClick();

        a = start(PartieAufnahme.class, shadowOf(wb).getNextStartedActivity());
        // The chosen owner is shown as wbNr and last name joined by "_".
        assertEquals("17_Huber", text(a, R.id.wbeingeb));
        assertEquals("Auftrag 5", text(a, R.id.auftrageing));
        assertEquals("200555", clicked(a, R.id.fertig, PartieAufnahme2.class).getStringExtra("PAR"));
        ProductRecord p = lots().findPartie("200555");
        // Service "yes" is stored as "1", and the owner is linked by its database id as a string.
        assertEquals("1", p.getDienstleistungAufarbeitung());
        assertEquals("" + wbid, p.getWaldbesitzerId());
    }

    @Test
    public void lotSecondStepStoresTypeAndProvidersAndLeadsToSurcharges() {
        lot("200100");
        PartieAufnahme2 a = start(PartieAufnahme2.class, new Intent().putExtra("PAR", "200100"));
        assertEquals("200100", text(a, R.id.partiespin));
        ((WFSpinner) a.findViewById(R.id.aufarbtyp)).setSelection(1);
        idle();
        type(a, R.id.diesntlaufarbeing, "Forst Maier");
        type(a, R.id.dienstlrueckeing, "Rueck GmbH");
        // While the lot has no surcharges, zuschlauf opens ZuschlagAufnahme; once one is saved,
        // the same button opens ZuschlagListe instead.
        assertEquals("200100", clicked(a, R.id.zuschlauf, ZuschlagAufnahme.class).getStringExtra("PAR"));
        ProductRecord p = lots().findPartie("200100");
        assertEquals("Harvester", p.getAufarbeitungsart());
        assertEquals("Forst Maier", p.getDienstleisterAufarbeitung());
        assertEquals("Rueck GmbH", p.getDienstleisterRueckung());
        surcharge("200100", "Aufarbeitung", "Starkholz", "120", null);
        clicked(a, R.id.zuschlauf, ZuschlagListe.class);
        clicked(a, R.id.zuPartien, Partieliste.class);
    }

    @Test
    public void surchargeListShowsAmountsSwitchesLotAddsEditsDeletes() {
        lot("200100");
        lot("200200");
        surcharge("200100", "Aufarbeitung", "Starkholz", "120", "3.5");
        surcharge("200200", "Rückung", "Hanglage", "50", null);
        ZuschlagListe z = start(ZuschlagListe.class, new Intent().putExtra("PAR", "200100"));
        assertEquals("Aufarbeitung Starkholz", text(row(z, R.id.exlist, 0), R.id.text1));
        // Amount text: the total in € followed by "ges.", then the per-fm amount followed by
        // "€/fm", each with a leading space.
        assertEquals(" 120 \u20ac ges. 3.5 \u20ac/fm", text(row(z, R.id.exlist, 0), R.id.text3));
        ((WFSpinner) z.findViewById(R.id.partienr)).setSelection(0);
        idle();
        View r = row(z, R.id.exlist, 0);
        assertEquals("Rückung Hanglage", text(r, R.id.text1));
        // addZuschlag passes on the lot currently selected in the spinner, not the lot the screen
        // was started with.
        assertEquals("200200", clicked(z, R.id.addZuschlag, ZuschlagAufnahme.class).getStringExtra("PAR"));
        r.findViewById(R.id.editinlist).performClick();
        ZuschlagAufnahme e = start(ZuschlagAufnahme.class, shadowOf(z).getNextStartedActivity());
        assertEquals("Rückung", text(e, R.id.typButton));
        // For the type Rückung, the name spinner is filled from R.array.zuschlrueck, and the
        // stored name is preselected.
        assertArrayEquals(ctx.getResources().getStringArray(R.array.zuschlrueck),
                ((WFSpinner) e.findViewById(R.id.zuschlname)).getSpinnerwerte());
        assertEquals("Hanglage", ((WFSpinner) e.findViewById(R.id.zuschlname)).getSelectedItem());
        start(ZuschlagListe.class, new Intent().putExtra("PAR", "200200"));   // a second list screen
        // The row was built before the second screen started, and it still deletes from the
        // database and empties the first screen's list.
        r.findViewById(R.id.loeschdaslist).performClick();
        assertEquals(0, ((ListView) z.findViewById(R.id.exlist)).getCount());
        assertTrue(surcharges("200200").isEmpty());
        clicked(z, R.id.zuPartien, Partieliste.class);
    }

    @Test
    public void surchargeEntryTogglesTypeAsksFreeNameAndStores() {
        lot("200100");
        ZuschlagAufnahme z = start(ZuschlagAufnahme.class, new Intent().putExtra("PAR", "200100"));
        // A new surcharge starts as Aufarbeitung; one click toggles it to Rückung and shows the
        // per-fm field.
        assertEquals("Aufarbeitung", text(z, R.id.typButton));
        z.findViewById(R.id.typButton).performClick();
        idle();
        assertEquals("Rückung", text(z, R.id.typButton));
        assertEquals(View.VISIBLE, z.findViewById(R.id.eurofm).getVisibility());
        // A decimal comma is accepted; the stored value parses to 2.5 below.
        type(z, R.id.eurofm, "2,5");
        assertEquals("200100", clicked(z, R.id.nocheinznein, ZuschlagListe.class).getStringExtra("PAR"));

        z = start(ZuschlagAufnahme.class, new Intent().putExtra("PAR", "200100"));
        WFSpinner names = z.findViewById(R.id.zuschlname);
        names.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Position 3 opens the SonstDialog for a free name; the name is stored as "Sonstiges_"
        // followed by the typed text.
        names.setSelection(3);
        idle();
        Dialog d = ((android.support.v4.app.DialogFragment) z.getSupportFragmentManager()
                .findFragmentByTag("SonstDialog")).getDialog();
        assertEquals("a text field", InputType.TYPE_CLASS_TEXT, ((TextView) find(d, R.id.editText1)).getInputType() & InputType.TYPE_MASK_CLASS);
        type(d, R.id.editText1, "Zaun");
        d.findViewById(R.id.posBut).performClick();
        idle();
        type(z, R.id.euroges, "80");
        clicked(z, R.id.nocheinznein, ZuschlagListe.class);
        List<Surcharge> all = surcharges("200100");
        assertEquals(2, all.size());
        // The free-name surcharge comes first in the repository's order.
        assertEquals("Sonstiges_Zaun", all.get(0).getDescription());
        assertEquals(80, NumberUtils.parseDouble(all.get(0).getTotal()), 0);
        assertEquals("Rückung", all.get(1).getType());
        // The first entry was saved without touching the name spinner, so it kept the Rückung
        // list's default name.
        assertEquals("Entfernung über 500 m", all.get(1).getDescription());
        assertEquals(2.5, NumberUtils.parseDouble(all.get(1).getPerFm()), 0);
    }

    @Test
    public void lotNumberFollowsHighestNumberElseStartsAfter123456() {
        // With no lots stored, 123456 is returned; afterwards the highest number wins, even though
        // the lower lot was added later.
        assertEquals(123456, lots().getLastPartieId());
        lot("200100");
        lot("199999");
        assertEquals(200100, lots().getLastPartieId());
    }

    @Test
    public void surchargeSaveUpdatesSameLotAndNameAndSkipsEmptyName() {
        // Saving the same lot and name again replaces the total (120 becomes 90). The same name
        // under another lot is a separate record, and an empty name stores nothing.
        surcharge("200100", "Aufarbeitung", "Starkholz", "120", null);
        surcharge("200100", "Aufarbeitung", "Starkholz", "90", null);
        surcharge("200200", "Aufarbeitung", "Starkholz", "70", null);
        surcharge("200100", "Aufarbeitung", "", "10", null);
        assertEquals(1, surcharges("200100").size());
        assertEquals("90", surcharges("200100").get(0).getTotal());
        assertEquals("70", surcharges("200200").get(0).getTotal());
    }

    @Test
    public void summaryShowsOnlyAmountsAboveZero() {
        assertEquals(" 120 \u20ac ges. 3.5 \u20ac/fm 40 \u20ac/h 2 h",
                new Surcharge(null, null, null, "120", "3.5", "40", "2").formatSummary());
        // Zero or null amounts are left out but their separator spaces remain, hence two leading
        // spaces before "40 €/h".
        assertEquals("  40 \u20ac/h", new Surcharge(null, null, null, "0", null, "40", "0").formatSummary());
    }
}
