/*
 * Opens an external forest map app for a timber lot or a location, passing coordinates and labels
 * as intent extras. The constructor stores the lot, the place name and the Context, and creates
 * its own repositories on that Context. openMapWithWaldort and openMap shorten the place name and
 * look up its stored GPS pair. The first starts the map only when both values are positive; the
 * second always starts it and adds coordinates only then. openMapAtLocation takes its coordinates
 * straight from a Location. All three show a toast and return false when the map package has no
 * launch intent, and return true otherwise, in some cases without starting anything.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

public class MapLauncher {

    public static final String TAG = MapLauncher.class.getSimpleName();
    /**
     * openMapWithWaldort and openMap use only the text before the first "-" as the lookup key;
     * openMapAtLocation sends the name whole.
     */
    private String waldortName;
    private TimberLot polter;
    private PolterRepository polterRepository;
    private StorageLocationStore locationStore;
    private OwnerRepository ownerRepository;
    private Context context;

    public MapLauncher(TimberLot polter, String waldortName, Context context){
        this.polter = polter;
        this.context = context;
        this.waldortName = waldortName;
        polterRepository = new PolterRepository (context);
        locationStore = new StorageLocationStore(context);
        ownerRepository = new OwnerRepository(context);
    }

    /**
     * The storage location is saved and the lot is upserted first, so this happens even when the map app is
     * missing.
     */
    public boolean openMapWithWaldort(long id){
        String text = waldortName;
        polter.setStorageLocation(text);
        polterRepository.upsertPolter(polter);
        // This owner supplies the WB extra below and is loaded whether or not coordinates are
        // found.
        ForestOwnerContact owner = ownerRepository.loadCurrentOwner();
        // Only the part before the first "-" is the lookup key: "12-A" becomes "12". The storage
        // location saved above keeps the full name.
        if(text.contains("-")){
            String parts[] = text.split("-");
            text = parts[0];
        }
        // Both stay 0 when the store has no value, which then fails the positive check below.
        double gpsnDouble = 0;
        double gpseDouble = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            //App Name der Karte
            Intent i = packageManager.getLaunchIntentForPackage("de.inforst.waldkarte");
            //GPS-Punkt prüfen
            String gpsnString = locationStore.getGpsN(text);
            if(gpsnString != null){
                gpsnDouble = NumberUtils.parseDouble(gpsnString);
            }
            String gpseString = locationStore.getGpsE(text);
            if(gpseString != null){
                gpseDouble = NumberUtils.parseDouble(gpseString);
            }

            Log.d(TAG,"Geodaten von FBGeI  gpsn = " + gpsnString+ " gpse = "+ gpseString);
            // The exception is thrown by hand so that a missing app takes the same toast path. The
            // coordinate lookups above have already run by then.
            if(i == null){
                throw new PackageManager.NameNotFoundException();
            }
            // Both values must be positive; otherwise the method returns true without starting the
            // map.
            if(gpsnDouble > 0 && gpseDouble > 0){
                i.putExtra("GPSN",gpsnDouble);
                i.putExtra("GPSE",gpseDouble);
                // Joins the current owner's WbNr and last name: "42" and "X" give "42_X".
                i.putExtra("WB",owner.getWbNr()+"_"+owner.getLastName());
                Log.d(TAG,"Geodaten an Karte gpsn = " + gpsnString+ " gpse = "+ gpseString);
                //Sitzungs_ID übergeben
                i.putExtra("ID",polterRepository.findPolterId(polter.getNumber(),polter.getPartNo()));
                // NEW_TASK lets startActivity run from a non-Activity Context. CLEAR_TASK,
                // together with it, clears the map app's existing task before the map starts.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
                return true;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e){
            //App nicht installiert Toast
            Toast.makeText(context, "Sie haben die Karten-App nicht installiert", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public boolean openMapAtLocation(Location location){
        String placename = waldortName;
        PackageManager packageManager = context.getPackageManager();
        try {
            //App Name der Karte
            Intent i = packageManager.getLaunchIntentForPackage("de.inforst.waldkarte");
            if(i == null){
                throw new PackageManager.NameNotFoundException();
            }
            // The map starts only for a positive latitude; otherwise the method still returns
            // true.
            if(location.getLatitude() > 0 && location.getLatitude() > 0){
                i.putExtra("GPSN",location.getLatitude());
                i.putExtra("GPSE",location.getLongitude());
                if(placename != null){
                    // Here the whole place name is sent, not just the part before "-".
                    i.putExtra("ORT",placename);
                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e){
            //App nicht installiert Toast
            Toast.makeText(context, "Sie haben die Karten-App nicht installiert", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Works like openMapWithWaldort, but does not save the lot and starts the map whenever the app
     * exists. Coordinates and WB are added only when both stored values are positive, and ORT
     * always carries the shortened name.
     */
    public boolean openMap(){
        String text = waldortName;
        ForestOwnerContact owner = ownerRepository.loadCurrentOwner();
        if(text.contains("-")){
            String parts[] = text.split("-");
            text = parts[0];
        }
        double gpsnDouble = 0;
        double gpseDouble = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            //App Name der Karte
            Intent i = packageManager.getLaunchIntentForPackage("de.inforst.waldkarte");
            //GPS-Punkt prüfen
            String gpsnString = locationStore.getGpsN(text);
            if(gpsnString != null){
                gpsnDouble = NumberUtils.parseDouble(gpsnString);
            }
            String gpseString = locationStore.getGpsE(text);
            if(gpseString != null){
                gpseDouble = NumberUtils.parseDouble(gpseString);
            }

            Log.d(TAG,"Geodaten von FBGeI  gpsn = " + gpsnString+ " gpse = "+ gpseString);
            if(i != null){
                if(gpsnDouble > 0 && gpseDouble > 0) {
                    i.putExtra("GPSN", gpsnDouble);
                    i.putExtra("GPSE", gpseDouble);
                    i.putExtra("WB", owner.getWbNr() + "_" + owner.getLastName());
                    Log.d(TAG, "Geodaten an Karte gpsn = " + gpsnString + " gpse = " + gpseString);
                }
                if(text != null){
                    i.putExtra("ORT",text);
                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(i);
            }
            // This check comes after the launch block, so a missing app still reaches the toast
            // and returns false.
            if(i == null){
                throw new PackageManager.NameNotFoundException();
            }
            return true;
        } catch (PackageManager.NameNotFoundException e){
            //App nicht installiert Toast
            Toast.makeText(context, "Sie haben die Karten-App nicht installiert", Toast.LENGTH_LONG).show();
            return false;
        }
    }

}
