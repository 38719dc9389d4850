/*
 * Tests FBGInfo, Impressum and the two flyer screens through clicks and the intents they start.
 * waitFor repeatedly runs the main looper so that work from the screens' threads becomes visible.
 * installApp registers a fake handler activity in the shadow package manager so that resolve
 * checks find one. clickAndTarget unwraps a chooser, so the asserts look at the real target
 * intent. The flyer test switches on StrictMode's file-URI check and always resets the VM policy
 * in finally, so later tests in the same JVM are not affected.
 */
package de.prirarex.fbgeichstaett;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** FBGInfo, Impressum and the two flyer screens, through their views and the intents they start. */
public class InfoScreensTest extends AppTestBase {

    /** Runs the main looper until the condition holds (work of the screens' own threads). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; the final assert fails the test if the
        // condition never became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** An app of the phone that answers the action (and the MIME type or scheme, when given). */
    static void installApp(String action, String type, String scheme) throws Exception {
        // The package name comes from the action's hash, so each action gets its own component;
        // calling again with the same action reuses that component and adds a further filter.
        ComponentName app = new ComponentName("de.example." + action.hashCode(), "App");
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts only match filters that carry the default category, so without
        // it the fake app would never resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    static Intent clickAndTarget(Activity a, int view) {
        a.findViewById(view).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // A chooser's real target sits in EXTRA_INTENT; a plain started intent is returned as it
        // is.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    @Test
    public void fbgInfoShowsNewsTakesPhotoAndMailsItWithCaption() throws Exception {
        grantPermissions();
        installApp(MediaStore.ACTION_IMAGE_CAPTURE, null, null);
        FBGInfo info = Robolectric.buildActivity(FBGInfo.class).setup().get();
        assertEquals("http://association.example/aktuelles",
                shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
        // fileUri is static and may still hold a photo from an earlier test; clearing it makes
        // send with no photo carry only the caption, with an empty stream list.
        ReflectionHelpers.setStaticField(FBGInfo.class, "fileUri", null);
        assertTrue("no photo yet: the caption goes alone",
                clickAndTarget(info, R.id.sendfoto).getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());

        Intent capture = clickAndTarget(info, R.id.takefoto);
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("de.prirarex.fbgeichstaett.fileprovider", out.getAuthority());
        assertTrue(out.getPath(), out.getPath().startsWith("/fbg/meine_Daten/Meine Fotos/"));
        // substring(4) drops "/fbg" and keeps the slash, so a path such as "/fbg/meine_Daten/Meine
        // Fotos/name" maps to "FBG_Eichstaett/meine_Daten/Meine Fotos/name" on external storage.
        File photo = new File(Environment.getExternalStorageDirectory(),
                "FBG_Eichstaett" + out.getPath().substring(4));
        try (FileOutputStream camera = new FileOutputStream(photo)) {
            // A 64×48 PNG stands where the camera would write; the width of 64 is checked later to
            // prove this file was decoded.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, camera);
        }
        // The result comes with null data, so the screen must use the EXTRA_OUTPUT URI it chose
        // itself.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        ImageView view = info.findViewById(R.id.fotoview);
        // The screen decodes the photo on a thread of its own, so the test polls until the bitmap
        // arrives.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64);

        ((EditText) info.findViewById(R.id.fotobem)).setText("Windwurf am Hang");
        Intent mail = clickAndTarget(info, R.id.sendfoto);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(out, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        // The caption follows ": " in the text and "_" in the subject.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(": Windwurf am Hang"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("_Windwurf am Hang"));
    }

    @Test
    public void impressumMailsBrowsesAndDialsOrTellsThereIsNoPhone() throws Exception {
        grantPermissions();
        // Only an http VIEW handler is installed, so the two web buttons can resolve to it.
        installApp(Intent.ACTION_VIEW, null, "http");
        Impressum imp = Robolectric.buildActivity(Impressum.class).setup().get();
        assertEquals("mail@publisher.example", clickAndTarget(imp, R.id.herausmail).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("info@developer.example", clickAndTarget(imp, R.id.techmail).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("http://www.publisher.example", clickAndTarget(imp, R.id.herusweb).getDataString());
        assertEquals("http://www.developer.example", clickAndTarget(imp, R.id.techweb).getDataString());

        TelephonyManager tm = imp.getSystemService(TelephonyManager.class);
        // With a ready SIM the phone button starts a dial intent for the shown number.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        Intent dial = clickAndTarget(imp, R.id.herausadphone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0842100000", dial.getDataString());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        imp.findViewById(R.id.herausadphone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no SIM it shows NoPhoneDialog as a fragment under tag "21" and starts nothing.
        assertTrue(imp.getSupportFragmentManager().findFragmentByTag("21") instanceof NoPhoneDialog);
        assertNull(shadowOf(imp).getNextStartedActivity());
    }

    @Test
    public void flyerScreensOpenRescueFlyerInPdfViewerElseToast() throws Exception {
        // What a device does for an app of this target SDK: a file:// URI handed out crashes.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            Activity[] screens = {Robolectric.buildActivity(NotrufViewer.class).setup().get(),
                    Robolectric.buildActivity(SicherheitsViewer.class).setup().get()};
            int[] buttons = {R.id.buttonflyer, R.id.sicherflyer};
            // Without a PDF viewer both screens show the same toast and start nothing; reset
            // clears the toast between screens.
            for (int i = 0; i < 2; i++) {
                screens[i].findViewById(buttons[i]).performClick();
                assertNull(shadowOf(screens[i]).getNextStartedActivity());
                assertEquals("Sie haben keine App installiert, mit der man .pdf-Dateien anschauen kann",
                        ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            installApp(Intent.ACTION_VIEW, "application/pdf", null);
            for (int i = 0; i < 2; i++) {
                Intent view = clickAndTarget(screens[i], buttons[i]);
                assertEquals("application/pdf", view.getType());
                // Both screens open the same flyer through the file provider as a content URI,
                // with read permission granted, so the file-URI check does not trip.
                assertEquals("content://de.prirarex.fbgeichstaett.fileprovider/fbg/Aushaltung/richtigretten.pdf",
                        view.getDataString());
                assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            }
        } finally {
            // Restores the default-free policy even if an assert failed.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }
}
