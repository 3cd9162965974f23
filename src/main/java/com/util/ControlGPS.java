/*
 * Activity whose single method returns the secure setting that lists the allowed location
 * providers, as raw text.
 */
package com.util;

import android.app.Activity;
import android.provider.Settings;

public class ControlGPS extends Activity {
    public ControlGPS(){
        super();

    }
    
    
    public String CheckEnableGPS(){
        return Settings.Secure.getString(getContentResolver(),
              Settings.Secure.LOCATION_PROVIDERS_ALLOWED);


     }


}
