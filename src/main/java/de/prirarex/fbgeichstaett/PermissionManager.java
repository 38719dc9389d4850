/*
 * Keeps one process-wide helper for runtime permissions, telephony checks and a stored "RF" flag.
 * getInstance creates it on the first call and afterwards re-points it at the newest activity, so
 * permission requests go to that screen. hasPermissions checks the fixed permission list only on
 * API 23 and later and reports true below that. isSimReady first requests any missing permissions
 * and returns false, and looks at the SIM state only when all are granted. The RF flag lives in
 * the "FBG-Eichstaett" shared preferences.
 */
package de.prirarex.fbgeichstaett;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PermissionManager extends AppCompatActivity {

    /**
     * All six permissions are requested together under request code 7.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    private static PermissionManager instance;

    private Activity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private PermissionManager(Activity activity) {
        this.activity = activity;
        countItems();
        // Preferences and their editor are created once; setRfEnabled reuses the same editor.
        preferences = activity.getSharedPreferences("FBG-Eichstaett", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
    }

    /**
     * Process-wide instance: the latest Activity passed is kept, so requests go to a live screen.
     */
    public static PermissionManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PermissionManager(activity);
        }
        instance.activity = activity;
        return instance;
    }

    public void requestMissingPermissions() {
        if (!hasPermissions(activity)) {
            // The request is asynchronous and its result is delivered to the passed activity's
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, 7);
        }
    }


    /**
     * Counts private owners through a new OwnerRepository on the application context.
     */
    public int countItems() {
        OwnerRepository ownerRepository = new OwnerRepository(activity.getApplicationContext());
        return ownerRepository.listPrivateOwners().size();
    }

    public boolean hasPermissions(Context context) {
        // Before Marshmallow, permissions are granted at install time, so true is returned; a null
        // context also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && REQUIRED_PERMISSIONS != null) {
            for (String permission : REQUIRED_PERMISSIONS) {
                // Returns false at the first permission that is not granted, so all six must be
                // granted for true.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean hasTelephony() {
        boolean telephonySupported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (telephonySupported) {
            return true;
        }
        return false;
    }

    public boolean isRfEnabled() {
        return preferences.getBoolean("RF", false);

    }

    public boolean isSimReady(Context context) {
        boolean ready = false;
        if (!hasPermissions(context)) {
            // The request does not block, so this call returns false even if the user then grants
            // the permissions; callers must check again later.
            requestMissingPermissions();
            Log.d("RM", "is SimSupport nicht fit");
            return false;
        }
        Log.d("RM", " fit");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.d("RM", " tm = " + tm + "state = " + tm.getSimState());
        // Any SIM state other than ABSENT counts as ready, including locked or unknown states.
        if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) ready = true;
        return ready;
    }

    public void setRfEnabled(boolean enabled) {
        preferencesEditor.putBoolean("RF", enabled);
        // commit writes synchronously, so the flag is stored before this method returns.
        preferencesEditor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 7: {
                // The result of the permission request is not evaluated
                return;
            }
        }
    }
}
