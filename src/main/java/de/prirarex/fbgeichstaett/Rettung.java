/*
 * Gets a position in one of two ways, both ending in showPosition. onCreate copies the GPS data
 * and rescue points of the stored Lagerort named in the ORT extra. If there is no such place with
 * a latitude above zero, onCreate creates the tracker instead: onResume starts it, onPause stops
 * it, and onLocationFound builds ort from each fix. The buttons share ort and location: the map
 * needs location, the SMS needs ort, and each shows the rett_keinepos toast while its field is
 * null. Calling 112 and sending the SMS first check the permissions and otherwise only request
 * them, so the user must press again.
 */
package de.prirarex.fbgeichstaett;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Rescue screen: the position comes from the Lagerort named in "ORT" (stored GPS and rescue
 * points), otherwise from the GPS fix with the nearest rescue points. Calls 112, sends the
 * position by SMS to the trusted persons and shows it in the map app.
 */
public class Rettung extends AppCompatActivity implements GpsLocationTracker.LocationCallback {

    private TextView positionText;
    private TextView punkteText;
    private PermissionManager permissionManager;
    /**
     * Non-null only when onCreate found no stored position; onResume and onPause do nothing while
     * it is null.
     */
    private GpsLocationTracker tracker;
    // Distances in metres
    private LimitSettings ort;
    /**
     * Null until a stored position or the first fix is known.
     */
    private Location location;
    /**
     * Set only from the ORT extra. In GPS mode it stays null, so no name line is shown and
     * MapLauncher receives null.
     */
    private String ortName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rettung);
        positionText = (TextView) findViewById(R.id.rettposition);
        punkteText = (TextView) findViewById(R.id.rettpunkte);
        permissionManager = PermissionManager.getInstance(this);

        if (getIntent().hasExtra("ORT")) {
            // A name without "-" is looked up whole; "A-B" is looked up as "A".
            ortName = getIntent().getStringExtra("ORT");
            // Lagerorte are stored under the part before "-", as MapLauncher looks them up.
            LimitSettings gewaehlt = new StorageLocationStore(this).loadLocation(ortName.split("-")[0]);
            double gpsn = NumberUtils.parseDouble(gewaehlt.getGpsN());
            // A latitude not above zero counts as no stored position: ort stays null and the GPS
            // search below starts.
            if (gpsn > 0) {
                location = new Location("ORT");
                location.setLatitude(gpsn);
                location.setLongitude(NumberUtils.parseDouble(gewaehlt.getGpsE()));
                ort = gewaehlt;
                // Nearest points are looked up only when the first stored slot is empty.
                // findNearest's return is unused, so showPosition reads the points from ort
                // itself.
                if (ort.getRettungspunkt1() == null || ort.getRettungspunkt1().isEmpty()) {
                    ReferencePoints.getInstance(this).findNearest(ort);
                }
                showPosition();
            }
        }
        if (ort == null) {
            positionText.setText(R.string.rett_suche);
            tracker = GpsLocationTracker.getInstance(this);
        }

        Button notruf = (Button) findViewById(R.id.rettnotruf);
        notruf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permissionManager.hasPermissions(Rettung.this)) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:112")));
                } else {
                    permissionManager.requestMissingPermissions();
                }
            }
        });

        Button sms = (Button) findViewById(R.id.rettsms);
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms();
            }
        });

        Button karte = (Button) findViewById(R.id.rettkarte);
        karte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (location == null) {
                    Toast.makeText(Rettung.this, R.string.rett_keinepos, Toast.LENGTH_LONG).show();
                } else {
                    new MapLauncher(null, ortName, Rettung.this).openMapAtLocation(location);
                }
            }
        });
    }

    @Override
    public void onLocationFound(Location newLocation) {
        // Each fix replaces ort with a new LimitSettings, so points found for an earlier fix are
        // dropped. findNearest then runs on the new coordinates, which are kept to six decimals.
        location = newLocation;
        ort = new LimitSettings();
        ort.setGpsN(NumberUtils.formatSixDecimals(newLocation.getLatitude()));
        ort.setGpsE(NumberUtils.formatSixDecimals(newLocation.getLongitude()));
        ReferencePoints.getInstance(this).findNearest(ort);
        showPosition();
    }

    /** "Name (850 m)", or null for an empty slot. */
    private String rettungspunkt(String code, float meter) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        // The cast truncates, so 850.9 m shows as "850 m".
        return code + " (" + (int) meter + " m)";
    }

    private void showPosition() {
        String text = getString(R.string.rett_position, ort.getGpsN(), ort.getGpsE());
        if (ortName != null) {
            text = ortName + "\n" + text;
        }
        positionText.setText(text);

        String punkte = "";
        // Empty slots are left out and each point ends with a line break; if all three slots are
        // empty, the rett_keinrp text is shown instead.
        for (String rp : new String[]{rettungspunkt(ort.getRettungspunkt1(), ort.getDistanz1()),
                rettungspunkt(ort.getRettungspunkt2(), ort.getDistanz2()),
                rettungspunkt(ort.getRettungspunkt3(), ort.getDistanz3())}) {
            if (rp != null) {
                punkte += rp + "\n";
            }
        }
        punkteText.setText(punkte.isEmpty() ? getString(R.string.rett_keinrp) : punkte);
    }

    private void sendSms() {
        if (!permissionManager.hasPermissions(this)) {
            permissionManager.requestMissingPermissions();
            return;
        }
        if (ort == null) {
            Toast.makeText(this, R.string.rett_keinepos, Toast.LENGTH_LONG).show();
            return;
        }
        // Only the first point goes into the message, or "-" when that slot is empty.
        String rp = rettungspunkt(ort.getRettungspunkt1(), ort.getDistanz1());
        // Plain GSM characters only, so the message fits one SMS of 160 characters.
        String text = getString(R.string.rett_sms, ort.getGpsN(), ort.getGpsE(),
                rp == null ? "-" : rp);
        int gesendet = 0;
        // Only contacts with a non-blank phone number get the message, with the number trimmed.
        // gesendet counts sendTextMessage calls, not deliveries, and is 0 when there is no such
        // contact.
        for (ForestOwnerContact vp : new OwnerRepository(this).listPrivateOwners()) {
            String telefon = vp.getPhone();
            if (telefon != null && !telefon.trim().isEmpty()) {
                SmsManager.getDefault().sendTextMessage(telefon.trim(), null, text, null, null);
                gesendet++;
            }
        }
        Toast.makeText(this, getString(R.string.rett_smsgesendet, gesendet), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started again on every resume, so a permission granted meanwhile takes effect.
        if (tracker != null) {
            // Runs only in GPS mode, because tracker stays null when a stored position was found.
            tracker = GpsLocationTracker.getInstance(this);
            tracker.startLocating();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tracker != null) {
            // Stopping here keeps the tracker from locating while the screen is not in front.
            tracker.stopLocating();
        }
    }
}
