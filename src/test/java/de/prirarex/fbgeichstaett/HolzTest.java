/*
 * Exercises the wood screens end to end through Robolectric. The seed step grants permissions,
 * refreshes the lookup data and stores current owner 7 Huber, and pile() writes timber lots
 * straight through PolterRepository. Tests then start a screen, usually with an ID extra, and
 * click its views. They idle the main looper so posted work and fragment dialogs settle, then read
 * the next started intent or load the stored pile back. Results are checked on screen, in the
 * database, and through the content provider that the map app queries.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The wood screens, started behind the membership gate as Holz_activity starts them. */
public class HolzTest extends AppTestBase {

    private Application app;
    private PolterRepository piles;

    @Before
    public void seed() {
        grantPermissions();
        app = RuntimeEnvironment.getApplication();
        // refreshAll fills the lookup tables that the spinners and place dialogs read from. The
        // owner stored below is why new piles and map intents are expected to carry 7_Huber.
        new DataManagers(app).refreshAll();
        piles = new PolterRepository(app);
        ForestOwnerContact me = new ForestOwnerContact();
        me.setWbNr("7");
        me.setLastName("Huber");
        new OwnerRepository(app).insertCurrentOwner(me);
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent next(Activity a) {
        // Idling first lets clicks that post their start, or open a dialog first, finish before
        // the intent is read. The intent is popped, so a second call returns null.
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Activity a) {
        // Dereferences the result, so it throws when nothing was started; use next where null is
        // the expected outcome.
        return next(a).getComponent().getClassName();
    }

    private static Intent withId(long id) { return new Intent().putExtra("ID", id); }

    /** Stores a pile as the capture screens leave it and returns its id. */
    private long pile(String number, String type) {
        TimberLot p = new TimberLot();
        p.setNumber(number);
        p.setPartNo("ohne Partie");
        p.setSpecies("Fichte");
        p.setAssortment("Langholz");
        p.setRecordType(type);
        piles.insertPolter(p);
        // The id is read back through findPolterId, using the number and the fixed partie "ohne
        // Partie" set above.
        return piles.findPolterId(number, "ohne Partie");
    }

    private static void pick(WFSpinner s, String value) {
        // The touch comes before the selection, as a user's tap would. indexOf gives -1 when the
        // value is not among getSpinnerwerte.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        s.setSelection(Arrays.asList(s.getSpinnerwerte()).indexOf(value));
        ShadowLooper.idleMainLooper();
    }

    private static Dialog fragmentDialog(AppCompatActivity a, String tag) {
        ShadowLooper.idleMainLooper();
        // Fails with an exception if no fragment carries the tag, so a dialog that did not appear
        // breaks the test here.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void confirm(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View row(ListView list, int position) {
        // populateItems lays out the adapter's rows so that getChildAt can return them.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private void installMapApp() throws Exception {
        ComponentName map = new ComponentName("de.inforst.waldkarte", "de.inforst.waldkarte.Karte");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a launcher activity for the map package with the shadow package manager, so
        // the place dialog's gps button finds the map app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(map);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(map, launcher);
    }

    @Test
    public void hubOpensEachScreen() {
        // Every button's target is drained before the next click, so each target call sees only
        // that button's start.
        Holz_activity hub = start(Holz_activity.class, null);
        hub.findViewById(R.id.holzanmeld).performClick();
        assertEquals(Holzanmeldung.class.getName(), target(hub));
        hub.findViewById(R.id.holzaufn).performClick();
        assertEquals(Holzaufnahme.class.getName(), target(hub));
        hub.findViewById(R.id.holzverw).performClick();
        assertEquals(Holzliste.class.getName(), target(hub));
        hub.findViewById(R.id.holzber).performClick();
        assertEquals(ExportListe.class.getName(), target(hub));
        hub.findViewById(R.id.aushalt).performClick();
        // The Aushaltung button starts a chooser that wraps an application/pdf view served through
        // the app's FileProvider authority.
        Intent chooser = next(hub);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("de.prirarex.fbgeichstaett.fileprovider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/Aushaltung/aushaltung2021-22.pdf"));
        // With DeviceCheck.blocked set, the same holzverw button opens Partieliste instead of
        // Holzliste.
        DeviceCheck.blocked = true;
        hub.findViewById(R.id.holzverw).performClick();
        assertEquals(Partieliste.class.getName(), target(hub));
    }

    @Test
    public void newPileIsProposedStoredAndOpensItsCaptureScreen() {
        // With pile 41 stored, the capture screen proposes 42, one above the existing number.
        pile("41", "Schätzung");
        Holzaufnahme a = start(Holzaufnahme.class, null);
        EditText nr = a.findViewById(R.id.pnr);
        assertEquals("42", nr.getText().toString());
        // The estimate button stores the pile before starting Schaetzaufnahme. The ID extra
        // therefore already names a stored new pile owned by 7_Huber.
        a.findViewById(R.id.schaetzbutt).performClick();
        Intent i = next(a);
        assertEquals(Schaetzaufnahme.class.getName(), i.getComponent().getClassName());
        long id = i.getLongExtra("ID", -1);
        assertEquals(id, piles.findPolterId("42", "ohne Partie"));
        assertEquals("7_Huber", piles.loadPolter(id).getOwner());
        assertTrue(piles.isNewPolter(id));
        Cursor c = AppDatabase.getInstance(app).query("Holzliste", null, null, null, null, null, "_id");
        // PolterGUI of the newest row must be a 36-character string.
        assertTrue(c.moveToLast() && c.getString(c.getColumnIndex("PolterGUI")).length() == 36);
        // Numbers 43 and 44 are typed so each button stores a fresh pile. The tally button leads
        // to StrichlistenAufnahme and the single-stem button to EinzelstammAufnahme.
        nr.setText("43");
        a.findViewById(R.id.strichbutt).performClick();
        assertEquals(StrichlistenAufnahme.class.getName(), target(a));
        nr.setText("44");
        a.findViewById(R.id.estbutt).performClick();
        assertEquals(EinzelstammAufnahme.class.getName(), target(a));
    }

    @Test
    public void estimateIsStoredAndAsksForLagerort() {
        Holzaufnahme h = start(Holzaufnahme.class, null);
        h.findViewById(R.id.schaetzbutt).performClick();
        Intent toEstimate = next(h);
        long id = toEstimate.getLongExtra("ID", -1);
        Schaetzaufnahme s = start(Schaetzaufnahme.class, toEstimate);
        ((EditText) s.findViewById(R.id.voleing)).setText("12");
        ((EditText) s.findViewById(R.id.stueckeing)).setText("3");
        // Each pick is written to the stored pile at once. loadPolter straight afterwards shows
        // the species label, "12 FM 3 Stück" and quality C without any save click.
        pick((WFSpinner) s.findViewById(R.id.baspin), "Kiefer");
        pick((WFSpinner) s.findViewById(R.id.sospin), "Langholz");
        pick((WFSpinner) s.findViewById(R.id.guespin), "C");
        pick((WFSpinner) s.findViewById(R.id.veespin), "FM");
        TimberLot p = piles.loadPolter(id);
        assertEquals("Kiefer Langholz", p.getSpeciesLabel());
        assertEquals("12 FM 3 Stück", p.getQuantityDescription());
        assertEquals("C", p.getQuality());
        assertEquals("Schätzung", p.getRecordType());
        // Saving asks for a storage place. Typing "am Weg" and confirming stores Buchenhuell-am
        // Weg and opens PolterBearbeiten for the same ID.
        s.findViewById(R.id.saveschaetz).performClick();
        Dialog d = fragmentDialog(s, "LagerDialog");
        ((EditText) d.findViewById(R.id.editText1)).setText("am Weg");
        d.findViewById(R.id.posBut).performClick();
        Intent edit = next(s);
        assertEquals(PolterBearbeiten.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("ID", -1));
        assertEquals("Buchenhuell-am Weg", piles.loadPolter(id).getStorageLocation());
    }

    @Test
    public void lagerortListeSelectsAndAddsPlacesThatLocationDialogOffers() throws Exception {
        WaldbesitzerAufnahme w = start(WaldbesitzerAufnahme.class, null);
        w.findViewById(R.id.lagerortauswahl).performClick();
        // The place list is started with the very intent that WaldbesitzerAufnahme's
        // lagerortauswahl button produced.
        LagerortListe l = start(LagerortListe.class, next(w));
        ListView list = l.findViewById(R.id.list);
        int schernfeld = -1;
        // Finds Schernfeld's row by its text rather than by a fixed position; schernfeld stays -1
        // if no row matches.
        for (int i = 0; i < list.getCount(); i++) {
            if (((TextView) row(list, i).findViewById(R.id.text)).getText().equals("Schernfeld")) {
                schernfeld = i;
            }
        }
        // Clicking the row ticks its checkbox.
        shadowOf(list).performItemClick(schernfeld);
        assertTrue(((CheckBox) row(list, schernfeld).findViewById(R.id.check)).isChecked());
        ((EditText) l.findViewById(R.id.neuLager)).setText("Am Hang");
        // A newly added place, here Am Hang, is listed first.
        l.findViewById(R.id.confneuLager).performClick();
        assertEquals("Am Hang", ((TextView) row(list, 0).findViewById(R.id.text)).getText());

        PolterBearbeiten b = start(PolterBearbeiten.class, withId(pile("1", "Schätzung")));
        b.findViewById(R.id.editlagerplatz).performClick();
        Dialog d = fragmentDialog(b, "LagerDialog");
        // The place dialog's spinner offers only ticked places. Am Hang was added but never
        // ticked, so only Schernfeld appears.
        assertArrayEquals(new String[] {"Schernfeld"},
                ((WFSpinner) d.findViewById(R.id.spinner1)).getSpinnerwerte());
        // Confirming with the name field empty shows lagerort3 in message1 and leaves the pile's
        // storage location null.
        d.findViewById(R.id.posBut).performClick();
        assertEquals(app.getString(R.string.lagerort3),
                ((TextView) d.findViewById(R.id.message1)).getText().toString());
        assertNull(piles.loadPolter(piles.findPolterId("1", "ohne Partie")).getStorageLocation());

        StorageLocationStore places = new StorageLocationStore(app);
        // Running initializeTable again keeps Schernfeld selected and refills its coordinates.
        places.initializeTable();   // the first start's setup on an older install
        assertArrayEquals(new String[] {"Schernfeld"}, places.getSelectedNames());
        assertEquals("rebuilt with its coordinates", "48.9075", places.getGpsN("Schernfeld"));
        // The comma in Dist1 12,5 is read as a decimal mark, giving 12.5. The empty Dist2 becomes
        // 0.0.
        LimitSettings kurve = new WaldortParser().parseWaldorte(new ByteArrayInputStream(
                "<waldorte><Placemark><name>Kurve</name><Dist1>12,5</Dist1><Dist2/></Placemark></waldorte>".getBytes("UTF-8"))).get(0);
        assertEquals("12.5 0.0", kurve.getDistanz1() + " " + kurve.getDistanz2());
    }

    @Test
    public void lagerortListeTellsWhenEmpty() {
        // With LagerorteE emptied, opening the list shows the keineLagerorte alert.
        AppDatabase.getInstance(app).delete("LagerorteE", null, null);
        start(LagerortListe.class, null);
        assertEquals(app.getString(R.string.keineLagerorte),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void gpsOpensTheMapAppAtThePlaceOrTellsItIsMissing() throws Exception {
        long id = pile("5", "Schätzung");
        PolterBearbeiten b = start(PolterBearbeiten.class, withId(id));
        b.findViewById(R.id.editlagerplatz).performClick();
        // Without the map app, gps shows a toast and starts nothing.
        fragmentDialog(b, "LagerDialog").findViewById(R.id.gps).performClick();
        assertEquals("Sie haben die Karten-App nicht installiert", ShadowToast.getTextOfLatestToast());
        assertNull(next(b));

        // With the map app installed and Kurve typed, gps starts the map at Kurve's coordinates
        // with the owner and the pile ID. It also stores Buchenhuell-Kurve on the pile.
        installMapApp();
        b.findViewById(R.id.editlagerplatz).performClick();
        Dialog d = fragmentDialog(b, "LagerDialog");
        ((EditText) d.findViewById(R.id.editText1)).setText("Kurve");
        d.findViewById(R.id.gps).performClick();
        Intent map = next(b);
        assertEquals("de.inforst.waldkarte", map.getComponent().getPackageName());
        // The 1e-9 delta demands exactly the stored coordinates.
        assertEquals(48.9132, map.getDoubleExtra("GPSN", 0), 1e-9);
        assertEquals(11.1775, map.getDoubleExtra("GPSE", 0), 1e-9);
        assertEquals("7_Huber", map.getStringExtra("WB"));
        assertEquals(id, map.getLongExtra("ID", -1));
        assertEquals("Buchenhuell-Kurve", piles.loadPolter(id).getStorageLocation());
    }

    @Test
    public void holzlisteShowsPilesAndOpensDeletesOrAddsThem() {
        // The controller is kept so the screen can be paused and resumed later to force a reload.
        ActivityController<Holzliste> c = Robolectric.buildActivity(Holzliste.class).setup();
        Holzliste h = c.get();
        // An empty pile table shows the keineHolzdaten alert.
        assertEquals(app.getString(R.string.keineHolzdaten),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        long older = pile("1", "Schätzung");
        long sent = pile("2", "Schätzung");
        // After the reload, pile 2, marked as sent, is listed first in green and pile 1 second in
        // red.
        new HolzExporter(app).markVersendet(sent);
        ListView list = h.findViewById(R.id.exlist);
        Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
        // Pause and resume reload the list, and the cursor it replaces must be closed.
        c.pause().resume();
        assertTrue("a reload closes the cursor it replaces", shown.isClosed());
        TextView first = row(list, 0).findViewById(R.id.text1);
        TextView second = row(list, 1).findViewById(R.id.text1);
        assertTrue(first.getText().toString().startsWith("2 "));
        assertEquals(app.getResources().getColor(R.color.Green), first.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.Red), second.getCurrentTextColor());

        // Row 1 holds the older pile, a Schätzung, so its down button opens Schaetzaufnahme for
        // that pile's ID.
        row(list, 1).findViewById(R.id.down).performClick();
        Intent i = next(h);
        assertEquals(Schaetzaufnahme.class.getName(), i.getComponent().getClassName());
        assertEquals(older, i.getLongExtra("ID", -1));
        row(list, 1).findViewById(R.id.editindblist).performClick();
        assertEquals(PolterBearbeiten.class.getName(), target(h));
        // After confirming the delete one row remains. loadPolter then returns a pile whose number
        // is null.
        row(list, 1).findViewById(R.id.loeschdasdblist).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, list.getAdapter().getCount());
        assertNull(piles.loadPolter(older).getNumber());
        h.findViewById(R.id.neupolt).performClick();
        assertEquals(Holzaufnahme.class.getName(), target(h));
    }

    @Test
    public void polterBearbeitenShowsThePileAndLeadsOn() {
        long id = pile("3", "Schätzung");
        PolterBearbeiten b = start(PolterBearbeiten.class, withId(id));
        assertEquals("3", ((TextView) b.findViewById(R.id.pnr)).getText().toString());
        assertEquals("Schätzung", ((TextView) b.findViewById(R.id.aufnahmeart)).getText().toString());
        assertEquals("Fichte Langholz", ((TextView) b.findViewById(R.id.polterbaso)).getText().toString());
        ((EditText) b.findViewById(R.id.bemeingabe)).setText("trocken");
        assertEquals("trocken", piles.loadPolter(id).getRemark());
        // A second screen for pile 4 opens while b is still in use; b's remark field must keep
        // writing to pile 3.
        start(PolterBearbeiten.class, withId(pile("4", "Schätzung")));
        ((EditText) b.findViewById(R.id.bemeingabe)).setText("nass");
        assertEquals("a second screen leaves the first its own field", "nass", piles.loadPolter(id).getRemark());
        b.findViewById(R.id.editpoltdata).performClick();
        Intent i = next(b);
        assertEquals(Schaetzaufnahme.class.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getLongExtra("ID", -1));
        // homebutton leads to HauptSeite, and saveedit to Holz_activity.
        b.findViewById(R.id.homebutton).performClick();
        assertEquals(HauptSeite.class.getName(), target(b));
        b.findViewById(R.id.saveedit).performClick();
        assertEquals(Holz_activity.class.getName(), target(b));
    }

    @Test
    public void duplicatePileNumbersAreRefused() {
        pile("41", "Schätzung");
        Holzaufnahme a = start(Holzaufnahme.class, null);
        EditText nr = a.findViewById(R.id.pnr);
        nr.setText("41");
        // A taken number opens WFDialog and starts nothing. Confirming it replaces the number with
        // the next free one, here 42.
        a.findViewById(R.id.schaetzbutt).performClick();
        Dialog d = fragmentDialog(a, "WFDialog");
        assertNull(next(a));
        confirm((AlertDialog) d);
        assertEquals("42", nr.getText().toString());

        long id = pile("7", "Schätzung");
        PolterBearbeiten b = start(PolterBearbeiten.class, withId(id));
        b.findViewById(R.id.editpoltnum).performClick();
        d = fragmentDialog(b, "PnumDialog");
        ((EditText) d.findViewById(R.id.editText1)).setText("41");
        // Renaming to the taken number 41 shows polterschonda followed by the number and keeps 7.
        // A free number, 8, is then stored.
        d.findViewById(R.id.posBut).performClick();
        assertEquals(app.getString(R.string.polterschonda) + " 41",
                ((TextView) d.findViewById(R.id.message1)).getText().toString());
        assertEquals("7", piles.loadPolter(id).getNumber());
        ((EditText) d.findViewById(R.id.editText1)).setText("8");
        d.findViewById(R.id.posBut).performClick();
        assertEquals("8", piles.loadPolter(id).getNumber());
    }

    @Test
    public void sentPileIsLocked() {
        long id = pile("9", "Schätzung");
        // A pile marked as sent cannot be reopened for capture; a toast explains why instead.
        new HolzExporter(app).markVersendet(id);
        PolterBearbeiten b = start(PolterBearbeiten.class, withId(id));
        b.findViewById(R.id.editpoltdata).performClick();
        assertNull(next(b));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("bereits an die FBG geschickt"));
    }

    @Test
    public void recordTypeChoosesTheCaptureScreen() {
        long stems = pile("1", "Einzelstamm");
        long tally = pile("2", "Strichliste");
        Holzliste h = start(Holzliste.class, null);
        ListView list = h.findViewById(R.id.exlist);
        // Pile 2, a Strichliste, is row 0 and opens the tally screen. The Einzelstamm pile opens
        // Einzelstammliste rather than EinzelstammAufnahme.
        row(list, 0).findViewById(R.id.down).performClick();
        assertEquals(StrichlistenAufnahme.class.getName(), target(h));
        row(list, 1).findViewById(R.id.down).performClick();
        assertEquals(Einzelstammliste.class.getName(), target(h));
        PolterBearbeiten b = start(PolterBearbeiten.class, withId(stems));
        b.findViewById(R.id.editpoltdata).performClick();
        assertEquals(Einzelstammliste.class.getName(), target(b));
        b = start(PolterBearbeiten.class, withId(tally));
        b.findViewById(R.id.editpoltdata).performClick();
        assertEquals(StrichlistenAufnahme.class.getName(), target(b));
    }

    @Test
    public void deletingAPileDeletesItsStemsAndTallies() {
        long keep = pile("1", "Einzelstamm");
        long gone = pile("2", "Einzelstamm");
        EinzelstammRepository stems = new EinzelstammRepository(app);
        TallyRepository tallies = new TallyRepository(app);
        // Each pile gets one stem and one tally entry, so the kept pile must still count exactly
        // one of each afterwards.
        for (long p : new long[] {keep, gone}) {
            stems.insertStamm(new StammRecord(1, "" + p, "Fichte", "Fichte", "Langholz", null,
                    "4", "30", "D 3a", "B", "0.3"));
            TallyEntry t = new TallyEntry(app);
            t.setPileId(p);
            t.setSpecies("Fichte");
            t.setQuality("B");
            t.setLength("4");
            t.setMeasurements("30-2");
            tallies.saveEntry(t);
        }
        Holzliste h = start(Holzliste.class, null);
        // Row 0 is pile 2, so gone is the pile deleted. getIdsByPolter then gives null while
        // entryIdsForPile gives an empty array.
        row(h.findViewById(R.id.exlist), 0).findViewById(R.id.loeschdasdblist).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(stems.getIdsByPolter(gone));
        assertEquals(0, tallies.entryIdsForPile(gone).length);
        assertEquals(1, stems.getIdsByPolter(keep).length);
        assertEquals(1, tallies.entryIdsForPile(keep).length);
    }

    @Test
    public void providerGivesTheMapAppThePiles() {
        // Registers the provider under its authority so the resolver routes contentUri to it.
        Robolectric.setupContentProvider(FbgEiDatenProvider.class,
                "de.prirarex.fbgeichstaett.fbgeidatenprovider");
        ContentResolver r = app.getContentResolver();
        ContentValues v = new ContentValues();
        v.put("Polternummer", "12");
        v.put("Partienr", "ohne Partie");
        // The insert returns a row URI ending in the new id. Update and delete on that URI each
        // report one row, and the pile is afterwards gone from PolterRepository too.
        Uri row = r.insert(FbgEiDatenProvider.contentUri, v);
        long id = Long.parseLong(row.getLastPathSegment());
        v.put("Lagerort", "Schernfeld-Kurve");
        assertEquals(1, r.update(row, v, null, null));
        Cursor c = r.query(FbgEiDatenProvider.contentUri, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Schernfeld-Kurve", c.getString(c.getColumnIndex("Lagerort")));
        c.close();
        assertEquals(1, r.delete(row, null, null));
        assertNull(piles.loadPolter(id).getNumber());
    }
}
