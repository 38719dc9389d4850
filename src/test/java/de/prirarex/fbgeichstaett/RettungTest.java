/*
 * Robolectric tests for the rescue feature: navigation from RettungExplain, trusted persons kept
 * as owner records through OwnerRepository, and the Rettung screen. The Rettung tests cover its
 * position text, the nearest rescue points, the emergency call, the SMS and the hand-off to a map
 * app. notice() reads the message of the latest alert dialog, and fix() feeds simulated GPS fixes
 * through the LocationManager shadow, idling the main looper so the screen reacts before asserts.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The rescue function: its explanation screen, the trusted persons and the rescue screen. */
public class RettungTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns null when the click started no activity.
     */
    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String notice() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * insertOtherOwner stores the person so that listPrivateOwners and the SMS recipients include
     * it.
     */
    private void addTrustedPerson(String name, String phone) {
        ForestOwnerContact vp = new ForestOwnerContact();
        vp.setLastName(name);
        vp.setPhone(phone);
        new OwnerRepository(app).insertOtherOwner(vp);
    }

    @Test
    public void explainLeadsToTrustedPersonsFlyerAndRescue() {
        RettungExplain explain = start(RettungExplain.class, null);
        assertEquals(new ComponentName(app, VPListe.class), click(explain, R.id.rettvp).getComponent());
        assertEquals(new ComponentName(app, NotrufViewer.class), click(explain, R.id.rettflyer).getComponent());
        assertEquals(new ComponentName(app, Rettung.class), click(explain, R.id.rettstart).getComponent());
    }

    @Test
    public void trustedPersonsAreAddedAndEditedWithNotices() {
        VPListe list = start(VPListe.class, null);
        // An empty list shows the keineVp notice; once one person exists, nureineVp is shown.
        assertEquals(app.getString(R.string.keineVp), notice());
        // There is no save click; the next VPListe already shows the typed person, so the form
        // stores as you type.
        WaldbesitzerAufnahme form = start(WaldbesitzerAufnahme.class, click(list, R.id.neuWbknopf));
        ((EditText) form.findViewById(R.id.waldbesitznameeing)).setText("Maier");
        ((EditText) form.findViewById(R.id.waldbesitzteleing)).setText("0170111");

        list = start(VPListe.class, null);
        assertEquals(app.getString(R.string.nureineVp), notice());
        ListView rows = list.findViewById(R.id.wblist);
        shadowOf(rows).populateItems();
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.text1)).getText().toString().endsWith("Maier"));
        rows.getChildAt(0).findViewById(R.id.editindblist).performClick();
        form = start(WaldbesitzerAufnahme.class, shadowOf(list).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.waldbesitzteleing)).setText("0170222");
        List<ForestOwnerContact> vps = new OwnerRepository(app).listPrivateOwners();
        // The first trusted person gets the number VP1, and the phone edit replaced the old number
        // rather than adding a person.
        assertEquals("1 VP1 0170222", vps.size() + " " + vps.get(0).getWbNr() + " " + vps.get(0).getPhone());

        start(WaldbesitzerAufnahme.class, click(list, R.id.neuWbknopf));
        // Merely opening a new form creates VP2, which comes first in listPrivateOwners; with two
        // persons the add button is hidden.
        assertEquals("VP2", new OwnerRepository(app).listPrivateOwners().get(0).getWbNr());
        assertFalse(start(VPListe.class, null).findViewById(R.id.neuWbknopf).isShown());
    }

    @Test
    public void rescueAtPlaceCallsSendsSmsAndOpensMap() throws Exception {
        grantPermissions();
        ComponentName map = new ComponentName("de.inforst.waldkarte", "de.inforst.waldkarte.Karte");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The map activity is registered with a launcher filter so that Rettung can resolve and
        // start it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(map);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(map, launcher);
        // The map app sends RETT and ORT to the main screen, which starts the rescue screen.
        Intent fromMap = new Intent().putExtra("RETT", true).putExtra("ORT", "Schernfeld-2");
        // The main screen forwards the RETT and ORT extras by starting Rettung; that started
        // Intent opens the rescue screen.
        Rettung rettung = start(Rettung.class,
                shadowOf(start(HauptSeite.class, fromMap)).getNextStartedActivity());
        assertEquals("Schernfeld-2\nPosition: N 48.9075, E 11.1102", text(rettung, R.id.rettposition));
        // The three nearest rescue points are listed one per line, each with its distance in
        // metres.
        assertEquals("EI-2045 (769 m)\nEI-2032 (1618 m)\nEI-2014 (3331 m)\n", text(rettung, R.id.rettpunkte));

        Intent call = click(rettung, R.id.rettnotruf);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:112", call.getDataString());

        addTrustedPerson("Berger", "0170111");
        addTrustedPerson("Zahn", "0170222");
        click(rettung, R.id.rettsms);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Both persons are sent an SMS; the last one went to the second number, and the toast
        // reports a count of 2.
        assertEquals("0170222", sms.getDestinationAddress());
        // The SMS ends with the position and the nearest rescue point with its distance.
        assertTrue(sms.getText().endsWith("N 48.9075 E 11.1102, Rettungspunkt EI-2045 (769 m)"));
        assertEquals(app.getString(R.string.rett_smsgesendet, 2), ShadowToast.getTextOfLatestToast());

        Intent karte = click(rettung, R.id.rettkarte);
        // The map Intent carries the coordinates as GPSN and GPSE and the place name as ORT.
        assertEquals(map, karte.getComponent());
        assertEquals(48.9075, karte.getDoubleExtra("GPSN", 0), 1e-9);
        assertEquals(11.1102, karte.getDoubleExtra("GPSE", 0), 1e-9);
        assertEquals("Schernfeld-2", karte.getStringExtra("ORT"));
    }

    private void fix(double lat, double lon, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        // The location manager passes on a fix only 300 ms (by its clock stamp) after the last.
        location.setElapsedRealtimeNanos(time * 1000000);
        // simulateLocation alone is not enough; idling the looper delivers the fix to the
        // listener.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rescueByGpsListsThreeNearestPointsWithin10Km() {
        grantPermissions();
        Rettung rettung = start(Rettung.class, null);
        // Until a fix arrives, the rett_suche text is shown.
        assertEquals(app.getString(R.string.rett_suche), text(rettung, R.id.rettposition));

        // Fix times 10 s apart are well over the 300 ms spacing, so every fix is passed on.
        fix(48.89, 11.17, 10000);
        // A GPS position is printed with six decimals, whereas the place-name position above had
        // four.
        assertEquals("Position: N 48.890000, E 11.170000", text(rettung, R.id.rettposition));
        assertEquals("EI-2011 (662 m)\nEI-2014 (1982 m)\nEI-2076 (2905 m)\n", text(rettung, R.id.rettpunkte));
        // Near Ingolstadt the Eichstätt points are beyond 10 km.
        fix(48.78, 11.38, 20000);
        assertEquals("EI-3102 (1200 m)\n", text(rettung, R.id.rettpunkte));
        // With no rescue point within 10 km, rett_keinrp replaces the list.
        fix(48.0, 11.0, 30000);
        assertEquals(app.getString(R.string.rett_keinrp), text(rettung, R.id.rettpunkte));
    }
}
