package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

/**
 * Process-wide singleton that passes GPS fixes to the current activity through LocationCallback. A
 * fix is passed on only when isBetterLocation accepts it.
 */
public class GpsLocationTracker {

    private static GpsLocationTracker instance;
    private static final String TAG = GpsLocationTracker.class.getSimpleName();
    private LocationManager locationManager;
    private LocationListener locationListener;
    private LocationCallback callback;
    private Location lastLocation;
    private Activity activity;

    /**
     * The latest activity is kept for toasts and the system service. Every call builds a new
     * listener and points the callback at that activity, which must implement LocationCallback or
     * a ClassCastException is thrown.
     */
    public static GpsLocationTracker getInstance(Activity activity) {
        if(instance==null){
            instance = new GpsLocationTracker(activity);
        }
        instance.activity = activity;

        instance.createLocationListener();
        instance.callback = (LocationCallback) activity;
        return instance;
    }

    private GpsLocationTracker(Activity activity) {
        this.activity=activity;
    }

    /**
     * Null-aware equality: two nulls count as equal.
     */
    private boolean stringsEqual(String string1, String string2) {
        if (string1 == null)
            return string2 == null;
        else
            return string1.equals(string2);

    }

    private void createLocationListener() {

        Log.d(TAG, "getLocListnent");
        LocationListener myListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
                Log.d(TAG, "status changed");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d(TAG, "provider enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d(TAG, "provider dsiabeled");

                Toast.makeText(
                        activity,
                        activity.getResources().getString(R.string.nogps),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLocationChanged(Location newLocation) {
                Log.d(TAG, "location changed");
                // new location received
                if (newLocation != null){

                    Log.d(TAG, "location ist nicht null");
                    // Only accepted fixes replace lastLocation and reach the callback. Rejected
                    // fixes are dropped without notice.
                    if (isBetterLocation(newLocation, lastLocation)) {
                        lastLocation= newLocation;
                        callback.onLocationFound(newLocation);
                    }
                }   else Log.d(TAG, "location ist null");
            }
        };
        if (myListener != null) Log.d(TAG, "loclistener ist nicht null");

        locationListener= myListener;
    }


    private void requestLocationUpdates() {
        try {
            // minTime is in milliseconds, so 5*60 asks for updates at most every 300 ms, with a
            // minimum move of 1 m. Updates always come from GPS_PROVIDER, whatever provider was
            // chosen in startLocating. A SecurityException is only printed, and no updates arrive.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    5*60, 1, locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "suche GPS, navi on");

    }


    /**
     * When permissions are missing this only requests them and registers nothing, so startLocating
     * has to be called again after the grant.
     */
    public void startLocating() {
        PermissionManager permissionManager = PermissionManager.getInstance(activity);

        if(!permissionManager.hasPermissions(activity)){
            permissionManager.requestMissingPermissions();
        } else {
            Location location = null;
            try {
                locationManager = (LocationManager) activity
                        .getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getAllProviders();
                LocationProvider providerInfo = null;
                for (String provider : providers) {
                    providerInfo = locationManager.getProvider(provider);
                }
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);
                String bestProvider = locationManager.getBestProvider(criteria, true);
                Log.d(TAG, "Name des Providers" + bestProvider);
                // With no provider enabled there is no last fix to seed the comparison.
                if (bestProvider != null) {
                    location = locationManager.getLastKnownLocation(bestProvider);
                }

            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // Seeds the comparison with the last known fix. When that fix is null, the first live
            // fix is always accepted.
            lastLocation = location;
            requestLocationUpdates();
        }
    }


    /*
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param location The new Location that you want to evaluate
     *
     * @param currentBestLocation The current Location fix, to which you want
     * to compare the new one
     */
    protected boolean isBetterLocation(Location location,
                                       Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new Location is always better than no Location
            return true;
        }

        // Check whether the new Location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Location times are in milliseconds, so 1000*6 is a six-second window.
        boolean isSignificantlyNewer = timeDelta > 1000*6;
        boolean isSignificantlyOlder = timeDelta < -1000*6;
        boolean isNewer = timeDelta > 0;

        // A fix more than six seconds newer than the current one is always used
        if (isSignificantlyNewer) {
            return true;
            // A fix more than six seconds older is rejected
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new Location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
                .getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // More than 200 m worse.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check whether both fixes come from the same provider
        boolean isFromSameProvider = stringsEqual(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider) {
            return true;
        }
        return false;
    }

    public void stopLocating() {
        // Does nothing when startLocating never obtained the location manager.
        if (locationManager!=null && locationListener!=null){
            locationManager.removeUpdates(locationListener);
        }
    }

    public interface LocationCallback {
        public void onLocationFound (Location location);
    }

}
