package com.evvavo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class Mensaje extends Activity {
    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows a fixed short toast as soon as the activity is created, with no layout set.
        mostrarMensaje("testtttttt");
    }

    public void mostrarMensaje(String mensaje) {

        Toast.makeText(this,mensaje,
                Toast.LENGTH_SHORT).show();
    }
}
