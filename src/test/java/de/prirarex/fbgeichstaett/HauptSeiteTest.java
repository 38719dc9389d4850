/*
 * Drives HauptSeite through Robolectric and checks each job of the main screen against the
 * "FBG-Eichstaett" preferences, fragment dialogs found by tag, the toolbar menu and the next
 * started intent. The helpers build and set up a fresh screen, find a dialog fragment by tag, pop
 * the next started activity from the shadow, and click a view and return what it started. Tests
 * that need the screen to get past its permission request call grantPermissions first. Only the
 * permission test skips it and expects the request and the info dialog.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs: permissions, rescue consent and its notices, menu, intents, buttons. */
public class HauptSeiteTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Uses the same preferences file the screen reads, so tests can preset flags such as Hgelesen
     * and RF before a start and read them back afterwards.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("FBG-Eichstaett", 0);

    private static HauptSeite start(Intent intent) {
        return Robolectric.buildActivity(HauptSeite.class, intent).setup().get();
    }

    private static Object dialog(HauptSeite main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Intent next(HauptSeite main) {
        // getNextStartedActivity pops the intent, so each call sees only starts made since the
        // last call and returns null when there were none.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent click(HauptSeite main, int id) {
        main.findViewById(id).performClick();
        // Returns null when the click started nothing; several tests assert that for gated or
        // refused buttons.
        return next(main);
    }

    private static void assertStarts(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /** The options menu as the action bar holds it. */
    private static Menu menu(HauptSeite main) {
        // The menu is taken from the Toolbar with id action_bar, so the titles checked are the
        // ones the bar actually shows.
        return ((Toolbar) main.findViewById(R.id.action_bar)).getMenu();
    }

    private void addTrustedPerson() {
        // Each call stores one more empty contact. The rescue test adds one before its first start
        // and another before its second, and dialog 1 stays away only after the second.
        new OwnerRepository(app).insertOtherOwner(new ForestOwnerContact());
    }

    @Test
    public void firstStartFillsTablesOnlyOnce() {
        AppDatabase db = AppDatabase.getInstance(start(null));
        // The first start must set both Is22Init and Is223Init.
        assertTrue(prefs.getBoolean("Is22Init", false) && prefs.getBoolean("Is223Init", false));
        // Emptying BaumartenE and starting again shows that these flags keep the setup from
        // refilling it. getLastId returns -1 on an empty table.
        db.delete("BaumartenE", null, null);
        start(null);
        assertEquals(-1, db.getLastId("BaumartenE")); // still empty
    }

    @Test
    public void missingPermissionsAreRequestedWithInfoDialog() {
        HauptSeite main = start(null);
        // With no permissions granted, all six are asked for in a single request, and the info
        // dialog appears under tag 1.
        assertEquals(6, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        assertTrue(dialog(main, "1") instanceof InfoDialog);
        // A second screen asks again, so the request runs on every create and not once per
        // install.
        assertNotNull("asked on the new screen", shadowOf(start(null)).getLastRequestedPermission());
    }

    @Test
    public void consentBoxSetsRescueFunctionAndOkRecordsIt() {
        grantPermissions();
        HauptSeite main = start(null);
        // With permissions granted and Hgelesen unset, the consent dialog appears under tag 4.
        RettfunkDialog consent = (RettfunkDialog) dialog(main, "4");
        CheckBox box = consent.getDialog().findViewById(R.id.checkBox);
        Menu menu = menu(main);

        // Ticking the box sets RF and Hgzugest together and retitles the menu item to the
        // deactivate text right away, without recreating the screen.
        box.performClick();
        assertTrue(prefs.getBoolean("RF", false) && prefs.getBoolean("Hgzugest", false));
        assertEquals(app.getString(R.string.action_rfdeakt), menu.findItem(R.id.rettungsfunktion).getTitle());
        // Behind the membership gate the rescue button stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mRettung).getVisibility());
        // Unticking clears both flags together and restores the activate title.
        box.performClick();
        assertFalse(prefs.getBoolean("RF", true) || prefs.getBoolean("Hgzugest", true));
        assertEquals(app.getString(R.string.action_rfakt), menu.findItem(R.id.rettungsfunktion).getTitle());
        // posBut records Hgelesen, so the next start in the final assertion no longer shows the
        // consent dialog.
        consent.getDialog().findViewById(R.id.posBut).performClick();
        assertTrue(prefs.getBoolean("Hgelesen", false));

        assertNull(dialog(start(null), "4"));
    }

    @Test
    public void menuFollowsRescueStateAndOpensImpressum() {
        grantPermissions();
        prefs.edit().putBoolean("Hgelesen", true).putBoolean("RF", true).commit();
        HauptSeite main = start(null);
        Menu menu = menu(main);

        // With RF set, the rescue item switches the function off directly and retitles itself.
        menu.performIdentifierAction(R.id.rettungsfunktion, 0);
        assertFalse(prefs.getBoolean("RF", true));
        assertEquals(app.getString(R.string.action_rfakt), menu.findItem(R.id.rettungsfunktion).getTitle());
        // Switching it back on clears Hgelesen and asks for consent again. Idling the main looper
        // lets the pending fragment transaction commit, so the dialog can then be found.
        menu.performIdentifierAction(R.id.rettungsfunktion, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("Hgelesen", true));
        assertTrue(dialog(main, "4") instanceof RettfunkDialog);

        menu.performIdentifierAction(R.id.impressum, 0);
        assertStarts(Impressum.class, next(main));
    }

    @Test
    public void rescueFunctionWarnsOfMissingPhoneSimAndTrustedPersons() {
        grantPermissions();
        prefs.edit().putBoolean("Hgelesen", true).putBoolean("RF", true).commit();
        // There is no telephony feature and no SIM. With RF on and consent read, the screen shows
        // the no-SMS dialog under tag 3 and the no-phone dialog under tag 2.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        addTrustedPerson();
        HauptSeite main = start(null);
        assertTrue(dialog(main, "3") instanceof NoSmsDialog);
        assertTrue(dialog(main, "2") instanceof NoPhoneDialog);
        assertTrue(dialog(main, "1") instanceof InfoDialog);

        // With telephony, a ready SIM and a second stored contact, none of the three dialogs
        // appears.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        addTrustedPerson();
        main = start(null);
        assertNull(dialog(main, "3"));
        assertNull(dialog(main, "2"));
        assertNull(dialog(main, "1"));
    }

    @Test
    public void receivedIntentsStartRescueOrPile() {
        grantPermissions();
        // RETT forwards to Rettung and passes ORT through unchanged. Without ORT, the forwarded
        // intent carries no ORT extra at all.
        Intent rett = new Intent().putExtra("RETT", true).putExtra("ORT", "Schernfeld-2");
        Intent started = next(start(rett));
        assertStarts(Rettung.class, started);
        assertEquals("Schernfeld-2", started.getStringExtra("ORT"));
        started = next(start(new Intent().putExtra("RETT", true)));
        assertStarts(Rettung.class, started);
        assertFalse(started.hasExtra("ORT"));

        // A nonzero ID opens PolterBearbeiten with the same ID, here 5. ID 0 starts nothing, so 0
        // acts as the no-pile value.
        started = next(start(new Intent().putExtra("ID", 5L)));
        assertStarts(PolterBearbeiten.class, started);
        assertEquals(5L, started.getLongExtra("ID", 0));
        assertNull(next(start(new Intent().putExtra("ID", 0L))));
    }

    @Test
    public void buttonsOpenDataInfoAndSignUpMail() {
        grantPermissions();
        // Fixes ANDROID_ID so the end of the sign-up mail text can be checked against it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        HauptSeite main = start(null);
        assertStarts(WaldbesitzerAufnahme.class, click(main, R.id.meineDaten));
        assertStarts(FBGInfo.class, click(main, R.id.mFBG));

        // With no current owner stored, sign-up starts nothing and a toast points the user to
        // meine Daten.
        assertNull(click(main, R.id.anmeldButt));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("meine Daten"));
        ForestOwnerContact me = new ForestOwnerContact();
        me.setLastName("Huber");
        me.setWbNr("4711");
        me.setFirstName("Anna");
        new OwnerRepository(app).insertCurrentOwner(me);
        // Sign-up then starts a chooser whose EXTRA_INTENT is the mail. The subject ends with
        // LastName_WbNr, and the text ends with FirstName_LastName_WbNr, " Anmeldung: " and the
        // ANDROID_ID, e.g. Anna_Huber_4711 Anmeldung: a1b2c3.
        Intent mail = click(main, R.id.anmeldButt).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Huber_4711"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Anna_Huber_4711 Anmeldung: a1b2c3"));
    }

    @Test
    public void memberButtonsStayBehindGatesAndStaffFlagShowsOwnerList() {
        grantPermissions();
        prefs.edit().putBoolean("Hgelesen", true).putBoolean("RF", true).commit();
        HauptSeite main = start(null);
        // Even with RF on and consent read, the four member buttons stay invisible and sign-up
        // stays visible. Clicking a hidden button starts nothing and shows no toast.
        for (int id : new int[] {R.id.karte, R.id.meinHolz, R.id.mRettung, R.id.binMA}) {
            assertEquals(View.INVISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.anmeldButt).getVisibility());
        assertNull(click(main, R.id.karte));
        assertNull(click(main, R.id.meinHolz));
        assertNull(ShadowToast.getLatestToast());

        // Setting DeviceCheck.blocked before a new start makes binMA visible, and clicking it
        // opens WBListe.
        DeviceCheck.blocked = true;
        main = start(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.binMA).getVisibility());
        assertStarts(WBListe.class, click(main, R.id.binMA));
    }
}
