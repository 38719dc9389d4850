/*
 * Keeps one shared instance tied to the first Activity passed to getInstance. isBlockedDevice
 * reports whether the device's Settings.Secure.ANDROID_ID contains any entry of the string-array
 * resource suls.
 */
package de.prirarex.fbgeichstaett;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

public class DeviceCheck {

       private static DeviceCheck instance =null;
       public static boolean blocked = false;
       private Activity activity;

       private DeviceCheck(Activity activity){this.activity = activity;
              activity.getApplicationContext();
       }

       /**
        * Later calls return the existing instance and ignore their argument, so its activity stays
        * the first one given.
        */
       public static DeviceCheck getInstance(Activity activity){
              if(instance==null){
                     instance=new DeviceCheck(activity);
              }
              return instance;
       }

       public boolean isBlockedDevice() {

        Context c = activity.getApplicationContext();
        String[] ids = c.getResources().getStringArray(R.array.suls);

        for(int i=0; i<ids.length;i++)
        {String andID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

         // This is a substring match, not equality, so an entry blocks every ID that contains it
         // anywhere; an empty array gives false.
         if(andID.contains(ids[i])) { return true;}
}
        return false;
}

}
