/*
 * Activity whose onCreate only calls the base setup and sets no layout or views.
 */
package com.garlefen;

import android.app.Activity;
import android.os.Bundle;

public class BloquepPorGPS extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
