/*
 * Tests the owner screens end to end on one OwnerRepository: own data, other owners, VP persons
 * and the owner list. Text typed through fill reaches the store on each change; several asserts
 * read the repository right after fill without pressing save. Records keep distinct roles: one
 * current owner, inactive owners and private (VP) persons. The tests check that an edit in one
 * role never changes another. setUp grants permissions and builds the repository on the
 * application context, so the repository sees the same data as the activities.
 */
package de.prirarex.fbgeichstaett;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Owner screens: "meine Daten", other owners, trusted persons and the owner list. */
public class OwnerScreensTest extends AppTestBase {
    /**
     * Field order is number, last name, first name, street, postcode, town, phone, mail, remark;
     * fill's values map to it by position.
     */
    private static final int[] FIELDS = {R.id.waldbesitznreingabe, R.id.waldbesitznameeing,
            R.id.waldbesitzvornameeing, R.id.waldbesitzstrasseleing, R.id.waldbesitzplzeing,
            R.id.waldbesitzorteing, R.id.waldbesitzteleing, R.id.wbmaileing, R.id.wbbeming};
    /**
     * In the CSV header the first name comes before the last name, unlike the order of FIELDS.
     */
    private static final String HEADER = "WbNr;Vorname;Name;Strasse;PLZ;Ort;Telefon1;email1;WB_Bemerkung\n";
    private OwnerRepository repo;

    @Before
    public void setUp() {
        grantPermissions();
        repo = new OwnerRepository(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Passing null for expected skips the class check; it is used where a chooser is started.
        Intent i = shadowOf(a).getNextStartedActivity();
        if (expected != null) assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Types the values into the owner screen's fields in layout order; null leaves a field. */
    private static void fill(Activity a, String... values) {
        // Fewer values than fields leave the later fields untouched, and a null leaves that one
        // field as it is.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) ((TextView) a.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static View row(Activity a, int pos) {
        ListView list = a.findViewById(R.id.wblist);
        // Builds the row view from the adapter as the list would, so its buttons can be clicked
        // directly.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String dialogMessage() {
        // Idles first so that a dialog posted by the click is already shown.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static ForestOwnerContact contact(String nr, String name, String tel) {
        // Only number, last name and phone are set; other fields stay unset.
        ForestOwnerContact c = new ForestOwnerContact();
        c.setWbNr(nr);
        c.setLastName(name);
        c.setPhone(tel);
        return c;
    }

    @Test
    public void myDataIsStoredSavedAndMailed() throws Exception {
        HauptSeite main = start(HauptSeite.class, new Intent());
        main.findViewById(R.id.meineDaten).performClick();
        WaldbesitzerAufnahme a = start(WaldbesitzerAufnahme.class, next(main, WaldbesitzerAufnahme.class));
        fill(a, "4711", "Huber", "Anna", "Am Wald 1", "85072", "Eichstätt", "08421 1", "a@b.de", "Fichte");
        // In the CSV the postcode and phone get a leading tab, and the first name comes before the
        // last name, as in HEADER.
        String row = "4711;Anna;Huber;Am Wald 1;\t85072;Eichstätt;\t08421 1;a@b.de;Fichte\n";
        assertEquals(HEADER + row, repo.buildCsv());
        assertEquals("Huber", repo.loadCurrentOwner().getLastName());

        a.findViewById(R.id.wbsend).performClick();
        Intent mail = next(a, null).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("de.prirarex.fbgeichstaett.fileprovider", uri.getAuthority());
        File csv = new File(Environment.getExternalStorageDirectory(),
                "FBG_Eichstaett/meine_Daten/" + uri.getLastPathSegment());
        assertTrue(csv.getName().startsWith("Daten_4711_Huber_"));
        // The mailed file starts with a U+FEFF byte-order mark, which buildCsv's string does not.
        assertEquals("\uFEFF" + HEADER + row, new String(Files.readAllBytes(csv.toPath()), UTF_8));

        // The storage-place button opens LagerortListe; save returns to HauptSeite.
        a.findViewById(R.id.lagerortauswahl).performClick();
        next(a, LagerortListe.class);
        a.findViewById(R.id.saveschaetz).performClick();
        next(a, HauptSeite.class);
    }

    @Test
    public void otherOwnerIsAddedAndEditedOnStaffDevice() {
        repo.insertCurrentOwner(contact("1", "Ich", "0"));
        DeviceCheck.blocked = true;
        // "NEUWB" opens a blank record for another owner while a current owner already exists.
        WaldbesitzerAufnahme a = start(WaldbesitzerAufnahme.class, new Intent().putExtra("NEUWB", true));
        fill(a, "22", "Maier", null, null, null, null, "5");
        a.findViewById(R.id.saveschaetz).performClick();
        next(a, HauptSeite.class);
        // The new record is found by its number alone.
        long id = repo.findOwnerId(contact("22", null, null));

        // "WBId" opens that stored record; renaming through fill changes only that record.
        a = start(WaldbesitzerAufnahme.class, new Intent().putExtra("WBId", id));
        assertEquals("Maier", text(a.findViewById(R.id.waldbesitznameeing)));
        fill(a, null, "Meier");
        assertEquals("Meier", repo.loadOwner(id).getLastName());
        assertEquals("Ich", repo.loadCurrentOwner().getLastName());
        // listOtherOwners counts the current owner too (current plus the new one is 2), and the VP
        // list stays empty.
        assertEquals(2, repo.listOtherOwners().size());
        assertEquals(0, repo.listPrivateOwners().size());
    }

    @Test
    public void trustedPersonIsAddedAndEditedFromVPListe() {
        repo.insertCurrentOwner(contact("1", "Ich", "0"));
        VPListe vp = start(VPListe.class, new Intent());
        vp.findViewById(R.id.neuWbknopf).performClick();
        WaldbesitzerAufnahme a = start(WaldbesitzerAufnahme.class, next(vp, WaldbesitzerAufnahme.class));
        // The first VP record is numbered VP1 in advance.
        assertEquals("VP1", text(a.findViewById(R.id.waldbesitznreingabe)));
        fill(a, null, "Vogt", "Eva", null, null, null, "0170", "e@v.de");
        a.findViewById(R.id.saveschaetz).performClick();
        next(a, HauptSeite.class);

        vp = start(VPListe.class, new Intent());
        View row = row(vp, 0);
        // A VP row shows first name then last name.
        assertEquals("Eva Vogt", text(row.findViewById(R.id.text1)));
        row.findViewById(R.id.editindblist).performClick();
        a = start(WaldbesitzerAufnahme.class, next(vp, WaldbesitzerAufnahme.class));
        fill(a, null, null, null, null, null, null, "0171");
        // Counts of 1 in each list show that the edit changed the VP record in place, with no new
        // record added.
        assertEquals("0171", repo.listPrivateOwners().get(0).getPhone());
        assertEquals(1, repo.listPrivateOwners().size());
        assertEquals(1, repo.listOtherOwners().size());
        assertEquals("Ich", repo.loadCurrentOwner().getLastName());
    }

    @Test
    public void ownerListMarksOwnRowAndManagesOthers() {
        DeviceCheck.blocked = true;
        repo.insertCurrentOwner(contact("1", "Ich", "0"));
        long other = repo.insertInactiveOwner(contact("22", "Maier", "5"));
        HauptSeite main = start(HauptSeite.class, new Intent());
        main.findViewById(R.id.binMA).performClick();
        WBListe l = start(WBListe.class, next(main, WBListe.class));
        View own = row(l, 0), row = row(l, 1);
        // The own row comes first and hides edit and delete; other rows hide the pick button,
        // since this list was not opened to choose an owner.
        assertEquals("Ich: 1 Ich", text(own.findViewById(R.id.text1)));
        assertEquals(View.INVISIBLE, own.findViewById(R.id.editindblist).getVisibility());
        assertEquals(View.INVISIBLE, own.findViewById(R.id.loeschdasdblist).getVisibility());
        assertEquals("22 Maier", text(row.findViewById(R.id.text1)));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.confinList).getVisibility());

        row.findViewById(R.id.editindblist).performClick();
        // Edit passes the record id as "WBId"; the new button passes "NEUWB".
        assertEquals(other, next(l, WaldbesitzerAufnahme.class).getLongExtra("WBId", -1));
        l.findViewById(R.id.neuWbknopf).performClick();
        assertTrue(next(l, WaldbesitzerAufnahme.class).hasExtra("NEUWB"));
        row.findViewById(R.id.loeschdasdblist).performClick();
        // Delete first asks the wbLoesch question; only the positive button removes the record
        // from the store and the list.
        assertEquals(l.getString(R.string.wbLoesch), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, repo.listOtherOwners().size());
        assertEquals(1, ((ListView) l.findViewById(R.id.wblist)).getCount());
        l.findViewById(R.id.homebutton).performClick();
        next(l, HauptSeite.class);
    }

    @Test
    public void ownerListPicksOwnerForLot() {
        DeviceCheck.blocked = true;
        long owner = repo.insertInactiveOwner(contact("22", "Maier", "5"));
        PartieAufnahme p = start(PartieAufnahme.class, new Intent());
        p.findViewById(R.id.wbeingeb).performClick();
        Intent pick = next(p, WBListe.class);
        WBListe l = start(WBListe.class, pick);
        // Opened from a lot to choose an owner, the list hides the new and edit buttons and shows
        // pick.
        assertEquals(View.INVISIBLE, l.findViewById(R.id.neuWbknopf).getVisibility());
        View row = row(l, 0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.editindblist).getVisibility());
        row.findViewById(R.id.confinList).performClick();
        Intent back = next(l, PartieAufnahme.class);
        // The back intent carries the owner as "WBID" and echoes the lot's "PAR" as "ID"; the
        // defaults -1 and -2 differ, so two missing extras cannot pass as equal.
        assertEquals(owner, back.getLongExtra("WBID", -1));
        assertEquals(pick.getLongExtra("PAR", -2), back.getLongExtra("ID", -1));
        p = start(PartieAufnahme.class, back);
        // The lot screen then shows the owner as number_name.
        assertEquals("22_Maier", text(p.findViewById(R.id.wbeingeb)));
    }

    @Test
    public void eachRecordKeepsItsRole() {
        repo.insertOtherOwner(contact("VP1", "Vogt", "9"));
        start(WBListe.class, new Intent());
        // With only a VP record, the list shows the keineWb dialog.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.keineWb), dialogMessage());
        repo.insertCurrentOwner(contact("1", "Ich", "0"));
        long other = repo.insertInactiveOwner(contact("22", "Maier", "5"));

        // With no extras, the screen opens the current owner's record.
        WaldbesitzerAufnahme a = start(WaldbesitzerAufnahme.class, new Intent());
        assertEquals("Ich", text(a.findViewById(R.id.waldbesitznameeing)));
        fill(a, null, "Ich2");
        // "VER" opens a new VP record, numbered VP2 because VP1 exists.
        a = start(WaldbesitzerAufnahme.class, new Intent().putExtra("VER", true));
        assertEquals("VP2", text(a.findViewById(R.id.waldbesitznreingabe)));
        fill(a, null, "Wolf");
        assertEquals("Ich2", repo.loadCurrentOwner().getLastName());
        assertEquals("Maier", repo.loadOwner(other).getLastName());
        assertEquals("Vogt", repo.listPrivateOwners().get(0).getLastName());
        assertEquals("Wolf", repo.listPrivateOwners().get(1).getLastName());
        // Five lines are the header, current owner, inactive owner and two VP records.
        assertEquals(5, repo.buildCsv().split("\n").length);
    }

    @Test
    public void saveAsksForMissingData() {
        WaldbesitzerAufnahme a = start(WaldbesitzerAufnahme.class, new Intent());
        // An empty record on save gives the wbunvollst message.
        a.findViewById(R.id.saveschaetz).performClick();
        assertEquals(a.getString(R.string.wbunvollst), dialogMessage());
        a = start(WaldbesitzerAufnahme.class, new Intent().putExtra("VER", true));
        // A VP with only a name and phone gets the vpunvollst message instead, and no screen is
        // started.
        fill(a, null, "Vogt", null, null, null, null, "0170");
        a.findViewById(R.id.saveschaetz).performClick();
        assertEquals(a.getString(R.string.vpunvollst), dialogMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
