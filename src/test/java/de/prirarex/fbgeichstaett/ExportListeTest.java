/*
 * Each test builds piles through the real capture screens and opens ExportListe. send clicks
 * senddata, catches the chooser intent and reads each attached file back through the content
 * resolver. seed gives every test the current owner numbered 7, so that number appears in the file
 * names and subjects. Only the tests that expect a chooser call grantPermissions. Date stamps in
 * attachment names are replaced by "D", and whitespace between XML tags is removed, so the checks
 * compare fixed strings.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** ExportListe and HolzExporter: piles made through the capture screens, sent, and the files read back. */
public class ExportListeTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same pattern as the "vers. am" label and the sent status, so both can be compared
     * with it.
     */
    private final String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

    /** The app's start has made its folder. */
    @Before
    public void seed() {
        new DataManagers(app).refreshAll();
        ForestOwnerContact me = new ForestOwnerContact();
        me.setWbNr("7");
        me.setLastName("Huber");
        new OwnerRepository(app).insertCurrentOwner(me);
        new StorageHelper(app).getAppDir();
    }

    private static Intent next(Activity a) {
        // Started activities are recorded only after the main looper has run; returns null when
        // nothing started.
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    /** A new pile through Holzaufnahme, and the capture screen its button opens. */
    private static <T extends Activity> T capture(int button, Class<T> screen) {
        Holzaufnahme h = Robolectric.buildActivity(Holzaufnahme.class).setup().get();
        h.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, next(h)).setup().get();
    }

    private static void pick(Activity a, int spinner, String value) {
        WFSpinner s = a.findViewById(spinner);
        // The touch comes before setSelection. The index is that of value in getSpinnerwerte, or
        // -1 if the value is not listed.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        s.setSelection(Arrays.asList(s.getSpinnerwerte()).indexOf(value));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Makes a pile of 10 RM with 3 pieces; every later pile gets the next number.
     */
    private static void estimate() {
        Schaetzaufnahme s = capture(R.id.schaetzbutt, Schaetzaufnahme.class);
        ((EditText) s.findViewById(R.id.voleing)).setText("10");
        ((EditText) s.findViewById(R.id.stueckeing)).setText("3");
        pick(s, R.id.baspin, "Buche");
        pick(s, R.id.sospin, "Brennholz");
        pick(s, R.id.guespin, "N");
        pick(s, R.id.veespin, "RM");
    }

    /** Piles 1 (estimate, 10 RM beech firewood), 2 (stem 12 m, 32 cm) and 3 (tally: 3 x 4 m, 30 cm). */
    private static void threePiles() {
        estimate();
        EinzelstammAufnahme e = capture(R.id.estbutt, EinzelstammAufnahme.class);
        ((EditText) e.findViewById(R.id.editlaenge)).setText("12");
        ((EditText) e.findViewById(R.id.durchmesseredit)).setText("32");
        e.findViewById(R.id.savestamm).performClick();
        StrichlistenAufnahme t = capture(R.id.strichbutt, StrichlistenAufnahme.class);
        for (int i = 0; i < 3; i++) {
            ListView l = t.findViewById(R.id.durchmesserlist);
            // The row index is the diameter minus 13, so row 17 is the 30 cm row. The three clicks
            // tally three stems of the 4 m length that the export shows.
            l.getAdapter().getView(30 - 13, null, l).findViewById(R.id.durchmbutton).performClick();
        }
    }

    private static View row(ListView list, int pos) {
        // populateItems lays out the rows so getChildAt returns them; pos counts the laid-out
        // rows.
        shadowOf(list).populateItems();
        return list.getChildAt(pos);
    }

    private static TextView text(ListView list, int pos) {
        return row(list, pos).findViewById(R.id.text);
    }

    /** Taps every row, sends, and gives the attachments (name without date -> content) of the chooser's mail. */
    private Map<String, String> selectAllAndSend(ExportListe x, String subject) throws Exception {
        ListView list = x.findViewById(R.id.exlist);
        // performItemClick toggles a row's check, so rows that are already checked get cleared
        // again.
        for (int i = 0; i < list.getCount(); i++) shadowOf(list).performItemClick(i);
        return send(x, subject);
    }

    /** Sends the tapped rows and gives the attachments (name without date -> content) of the chooser's mail. */
    private Map<String, String> send(ExportListe x, String subject) throws Exception {
        x.findViewById(R.id.senddata).performClick();
        Intent chooser = next(x);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Holz f"));
        Map<String, String> files = new LinkedHashMap<>();
        for (Uri u : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("de.prirarex.fbgeichstaett.fileprovider", u.getAuthority());
            byte[] b = app.getContentResolver().openInputStream(u).readAllBytes();
            // Any eight digits, optionally followed by "_" and six more digits, become "D".
            // Six-digit lot numbers such as 200100 are left as they are.
            files.put(u.getLastPathSegment().replaceAll("\\d{8}(_\\d{6})?", "D"),
                    new String(b, "UTF-8").replaceAll(">\\s+<", "><"));
        }
        return files;
    }

    private static void map(String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "FBG_Eichstaett_Karte");
        dir.mkdirs();
        for (String n : names) new File(dir, n).createNewFile();
    }

    @Test
    public void listShowsPilesTogglesSelectionAndLeadsToNewPile() {
        ExportListe x = Robolectric.buildActivity(ExportListe.class).setup().get();
        // With no piles, the list opens with the keineHolzdaten dialog.
        assertEquals(app.getString(R.string.keineHolzdaten),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        estimate();
        estimate();
        // Only pile 1 is marked as sent.
        new HolzExporter(app).markVersendet(1);
        x = Robolectric.buildActivity(ExportListe.class).setup().get();
        ListView list = x.findViewById(R.id.exlist);
        // The newest pile comes first: pile 2 is red with no date, pile 1 is green with today's
        // date.
        assertEquals("_2 Buche Brennholz ", text(list, 0).getText().toString());
        assertEquals(app.getResources().getColor(R.color.Red), text(list, 0).getCurrentTextColor());
        assertEquals("_1 Buche Brennholz vers. am " + today, text(list, 1).getText().toString());
        assertEquals(app.getResources().getColor(R.color.Green), text(list, 1).getCurrentTextColor());
        // One tap checks only that row; a second tap clears it.
        shadowOf(list).performItemClick(1);
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.check)).isChecked());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.check)).isChecked());
        shadowOf(list).performItemClick(1);
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.check)).isChecked());
        x.findViewById(R.id.neupolt).performClick();
        assertEquals(Holz_activity.class.getName(), next(x).getComponent().getClassName());
    }

    @Test
    public void sendWritesTheFilesAttachesMapsAndMarksThePilesSent() throws Exception {
        grantPermissions();
        threePiles();
        // Karte_2.png matches pile 2 and is attached; Karte_12.png matches no pile and is not.
        map("Karte_2.png", "Karte_12.png");
        ExportListe x = Robolectric.buildActivity(ExportListe.class).setup().get();
        // The subject lists the piles newest first, each followed by a comma.
        Map<String, String> f = selectAllAndSend(x,
                "Huber_7_Holzbereitstellung_ohne Partie_3,ohne Partie_2,ohne Partie_1,");
        assertEquals(Arrays.asList("D_7_Huber_latschbacher.xml", "Karte_2.png",
                "D_7_Huber_ohne Partie_ 3_habsys.xml", "D_7_Huber_ohne Partie_ 2_habsys.xml",
                "D_7_Huber_ohne Partie_ 1_habsys.xml", "Holzbereitstellung_7_Huber_D.csv",
                "Fixlaengen_ohne Partie_3_7_Huber_D.csv", "Stammholz_ohne Partie_2_7_Huber_D.csv"),
                new ArrayList<>(f.keySet()));
        // The summary CSV starts with a byte order mark and has one line per pile, newest first.
        // Pile 3 is 3 x 0.246 = 0.738 FM. Pile 2 is 32 cm less 2, so pi/4 * 0.30^2 * 12 = 0.848
        // FM. Quality is written differently for tally piles ("100%B,") and single-stem piles
        // ("100% B, ").
        assertEquals("\ufeffHM_WbNr;Partienr;Polternummer;Baumart;Sortiment;Volumenermittlung;Volumen;"
                + "Volumeneinheit;Stück;Güte;Bemerkung;Lagerort;Breitengrad;Längengrad\n"
                + "7_Huber;ohne Partie;3;Fichte;Fixlänge;Strichliste;0.738;FM;3;100%B,;;;;\n"
                + "7_Huber;ohne Partie;2;Fichte;Langholz;Einzelstamm;0.848;FM;1;100% B, ;;;;\n"
                + "7_Huber;ohne Partie;1;Buche;Brennholz;Schätzung;10;RM;3;N;;;;\n",
                f.get("Holzbereitstellung_7_Huber_D.csv"));
        assertTrue(f.get("Fixlaengen_ohne Partie_3_7_Huber_D.csv").endsWith("Gesamt(fm)\n"
                + "Fichte;4.00;B;30;2;28;0.246;3;0.738\n"));
        assertTrue(f.get("Stammholz_ohne Partie_2_7_Huber_D.csv").endsWith("Kl_St\n"
                + "1;Fichte;12.00;B;32;2;30;0.848\n"));
        String l = f.get("D_7_Huber_latschbacher.xml");
        // STKL follows the diameter less bark, with 28 cm giving 2b and 30 cm giving 3a, while DM
        // keeps the measured value.
        assertTrue(l.contains("<HA>FI</HA><HS>FL</HS><GKL>B</GKL><STKL>2b</STKL><LANG>4.00</LANG>"
                + "<DM>30</DM><FM>0.738</FM><STUECK>3</STUECK>"));
        assertTrue(l.contains("<HNr>1</HNr><HA>FI</HA><HS>ST</HS><GKL>B</GKL><STKL>3a</STKL>"
                + "<LANG>12.00</LANG><DM>32</DM><FM>0.848</FM><STUECK>1</STUECK>"));
        // 10 RM with the factor 0.65 gives 6.5 FM.
        assertTrue(l.contains("<HA>BU</HA><HS>HS</HS><GKL>N</GKL><RM>10</RM><UFakt>0.65</UFakt>"
                + "<FM>6.5</FM><Einht_RM>RM</Einht_RM><STUECK>3</STUECK>"));
        assertTrue(f.get("D_7_Huber_ohne Partie_ 3_habsys.xml").contains("<Sorte>LF</Sorte><Holzart>Fi</Holzart>"
                + "<Guete>B</Guete><Laenge_Wert>4.00</Laenge_Wert><Laenge_Einheit>m</Laenge_Einheit>"
                + "<Durchmesser_Wert>30</Durchmesser_Wert>"));
        assertTrue(f.get("D_7_Huber_ohne Partie_ 3_habsys.xml").contains("<Masse>0.738</Masse>"
                + "<Masse_Einheit>FM</Masse_Einheit><Staerkeklasse>D 2b</Staerkeklasse><Stueckzahl>3</Stueckzahl>"));
        assertTrue(f.get("D_7_Huber_ohne Partie_ 2_habsys.xml").contains("<Sorte>L</Sorte><Holzart>Fi</Holzart>"
                + "<Guete>B</Guete><Laenge_Wert>12.00</Laenge_Wert>"));
        assertTrue(f.get("D_7_Huber_ohne Partie_ 2_habsys.xml").contains("<Masse>0.848</Masse>"));
        assertTrue(f.get("D_7_Huber_ohne Partie_ 1_habsys.xml").contains("<Sorte>S</Sorte><Holzart>Bu</Holzart>"
                + "<Guete>N</Guete><Masse>10</Masse><Masse_Einheit>RM</Masse_Einheit><Stueckzahl>3</Stueckzahl>"));

        ListView list = x.findViewById(R.id.exlist);
        // After sending, every row shows today's date and each pile's sent status is today.
        for (int i = 0; i < 3; i++) {
            assertTrue(text(list, i).getText().toString().endsWith("vers. am " + today));
            assertEquals(today, new PolterRepository(app).loadPolter(i + 1).getSentStatus());
        }
        // sent again: marked as the second time
        f = selectAllAndSend(x, "Huber_7_Holzbereitstellung_ohne Partie_3_2tesMal,ohne Partie_2_2tesMal,"
                + "ohne Partie_1_2tesMal,");
        // A repeat send also adds _2tesMal to each habsys file name.
        assertTrue(f.containsKey("D_7_Huber_ohne Partie_ 1_habsys_2tesMal.xml"));
    }

    /** A single-stem pile whose stems were all deleted, then a clamp piece without its number, sent by "Huber/Maier". */
    @Test
    public void stemPileWithoutPiecesIsSent() throws Exception {
        grantPermissions();
        EinzelstammAufnahme e = capture(R.id.estbutt, EinzelstammAufnahme.class);
        ((EditText) e.findViewById(R.id.editlaenge)).setText("12");
        ((EditText) e.findViewById(R.id.durchmesseredit)).setText("32");
        e.findViewById(R.id.savestamm).performClick();
        Einzelstammliste l = Robolectric.buildActivity(Einzelstammliste.class, new Intent().putExtra("ID", 1L)).setup().get();
        l.findViewById(R.id.losloesch2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After all stems were deleted, this stem is inserted straight into pile 1, with "1" as
        // its sixth argument.
        new EinzelstammRepository(app).insertStamm(new StammRecord(1, "1", null, "Fichte", null, "1", "4", "30", "D 2b", "B", "0.246"));
        ForestOwnerContact me = new OwnerRepository(app).loadCurrentOwner();
        // The "/" stays in the subject but becomes "_" in every file name.
        me.setLastName("Huber/Maier");
        new OwnerRepository(app).updateCurrentOwner(me);
        Map<String, String> f = selectAllAndSend(Robolectric.buildActivity(ExportListe.class).setup().get(),
                "Huber/Maier_7_Holzbereitstellung_ohne Partie_1,");
        assertEquals(Arrays.asList("D_7_Huber_Maier_latschbacher.xml", "D_7_Huber_Maier_ohne Partie_ 1_habsys.xml",
                "Holzbereitstellung_7_Huber_Maier_D.csv"), new ArrayList<>(f.keySet()));
        // This pile's summary line leaves volume, pieces and quality empty, and its habsys file
        // has an empty Klammerstamm element.
        assertTrue(f.get("Holzbereitstellung_7_Huber_Maier_D.csv").endsWith("\n7_Huber;ohne Partie;1;Fichte;Langholz;Einzelstamm;;FM;;;;;;\n"));
        assertTrue(f.get("D_7_Huber_Maier_ohne Partie_ 1_habsys.xml").contains("<Klammerstamm></Klammerstamm>"));
    }

    @Test
    public void withoutPermissionsSendingOnlyAsksForThem() {
        estimate();
        ExportListe x = Robolectric.buildActivity(ExportListe.class).setup().get();
        shadowOf((ListView) x.findViewById(R.id.exlist)).performItemClick(0);
        x.findViewById(R.id.senddata).performClick();
        // Without grantPermissions, the click only fires the permission request; no chooser
        // follows and pile 1 stays unsent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(x).getAction());
        assertNull(next(x));
        assertTrue(new PolterRepository(app).isNewPolter(1));
    }

    @Test
    public void staffDeviceAddsThePartienCsvAndFindsMapsByPartAndPile() throws Exception {
        grantPermissions();
        ForestOwnerContact owner = new ForestOwnerContact();
        owner.setWbNr("17");
        owner.setLastName("Bauer");
        // The lot 200100 points to this inactive owner, number 17.
        long wb = new OwnerRepository(app).insertInactiveOwner(owner);
        ProductRecord p = new ProductRecord();
        p.setPartienr("200100");
        p.setDienstleistungAufarbeitung("1");
        p.setWaldbesitzerId("" + wb);
        p.setArbeitsauftrag("Auftrag 5");
        p.setAufarbeitungsart("Harvester");
        p.setDienstleisterAufarbeitung("Forst Maier");
        p.setDienstleisterRueckung("Rueck GmbH");
        new PartieRepository(app).savePartie(p);
        SurchargeRepository s = new SurchargeRepository(app);
        // The fourth argument, "120", appears as "_120_ges." and the fifth, "2.5", as "_2.5_fm" in
        // the Zuschlagskosten column, joined with " und ".
        s.save(new Surcharge("200100", "Starkholz", "Aufarbeitung", "120", null, null, null));
        s.save(new Surcharge("200100", "Hanglage", "Rückung", null, "2.5", null, null));
        // Both piles are captured with the flag set. Pile 1 goes to lot 200100 and pile 2 to lot
        // 200200, which is saved in between.
        DeviceCheck.blocked = true;
        estimate();
        p.setPartienr("200200");
        new PartieRepository(app).savePartie(p);
        estimate();
        map("Karte_200100_1.png", "Karte_1.png");
        ExportListe x = Robolectric.buildActivity(ExportListe.class).setup().get();
        // Row 1 is pile 1, the older pile.
        shadowOf((ListView) x.findViewById(R.id.exlist)).performItemClick(1);
        Map<String, String> f = send(x, "Huber_7_Holzbereitstellung_DL_200100_1,");
        assertTrue(f.containsKey("Karte_200100_1.png"));
        // The map named by lot and pile is attached; the one named by pile number alone is not.
        assertFalse(f.containsKey("Karte_1.png"));
        assertTrue(f.containsKey("D_7_Huber_DL_200100_ 1_habsys.xml"));
        // The Partien CSV lists the lot's owner, not the sender, followed by the service fields
        // and the surcharges.
        assertEquals("\ufeffHM_WbNr;Partie;Arbeitsauftrag;Dienstleistung;Aufarbeitungsart;"
                + "Dienstleister_Aufarbeitung;Dienstleister_Rückung;Zuschlagskosten\n"
                + "17_Bauer;200100;Auftrag 5;ja;Harvester;Forst Maier;Rueck GmbH;"
                + "Starkholz_120_ges. und Hanglage_2.5_fm\n", f.get("Partien__7_Huber_D.csv"));
        // The first send left pile 1 unchecked, since this subject names only pile 2. Lot 200200
        // has no surcharges, so its last field is empty.
        shadowOf((ListView) x.findViewById(R.id.exlist)).performItemClick(0);
        assertTrue("a second send lists only its own lot", send(x, "Huber_7_Holzbereitstellung_DL_200200_2,")
                .get("Partien__7_Huber_D.csv").endsWith("Zuschlagskosten\n17_Bauer;200200;Auftrag 5;ja;Harvester;Forst Maier;Rueck GmbH;\n"));
    }
}
