package com.evvavo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class JuegoMainDos extends Activity{

    public JuegoMainDos(){

    }
    /** Called when the activity is first created.  This is where you
     * should do all of your normal static set up: create views, bind
     * data to lists, and so on.  This method is passed a Bundle object
     * containing the activity's previous state, if  that state was
     * captured.  Always followed by onStart().
     */
    @Override
    protected void onCreate(Bundle icicle){
        super.onCreate(icicle);

        // Only a log entry is written; no content view is set.
        Log.e("Conometro", "El conometro no se pudo iniciar DOs");
    }

}
