/*
 * Start screen activity. onCreate logs whether CALL_PHONE is already granted, asks for it on API
 * 23 and above, and then hands over to PermisosEspecialesHelper; the permission result is only
 * logged. Among the button handlers, acercaDe opens JuegoAcercaDe and salir finishes the activity,
 * while continuar and juegoNuevo have empty bodies.
 */
package com.evvavo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.garlefen.JuegoAcercaDe;

public class JuegoMain extends Activity {

    /**
     * Request code sent with the CALL_PHONE request. It comes back as requestCode in
     * onRequestPermissionsResult, where it is logged.
     */
    private static final int SOLICITUD_PERMISO_CALL_PHONE = 1;

    public JuegoMain() {
    }

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_juego_main);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Log.e("permiso","tiene el permiso");
        } else {
            Log.e("no tiene permiso","no tiene el permiso");
        }

        // The request is made whether or not the check above passed; the check only writes a log
        // entry.
        solicitarPermisoLLamada();
        // requestPermissions returns at once and shows its dialog asynchronously, so this call
        // runs while the CALL_PHONE answer may still be pending.
        PermisosEspecialesHelper.verificarYSolicitarPermisosEspeciales(this);

    }

    private void solicitarPermisoLLamada() {

        // Activity.requestPermissions exists only from API 23; below that, permissions are granted
        // at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            //No es necesario mostrar el diálogo de permisos
            Log.e("versin","menor");
        } else {
            Log.e("versin","mayot");
            //Versiones superiores a 22
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, SOLICITUD_PERMISO_CALL_PHONE);

        }
    }


    /**
     * Only the request code is logged; grantResults is not read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.e("requestCode",""+requestCode);
    }


    public void continuar(View view) {
    }

    /**
     * juegoNuevo() acts exactly the same as continuar().
     *
     * @param view
     */
    public void juegoNuevo(View view) {
    }


    /**
     * Opens the about screen on top of this one; this activity stays in the back stack.
     */
    public void acercaDe(View view) {
        startActivity(new Intent(this, JuegoAcercaDe.class));
    }


    public void salir(View view) {
        this.finish();
    }

    /**
     * Logs at error level, using the message as both tag and text; nothing is shown on screen.
     */
    public void mostrarMensaje(String mensaje) {

        Log.e(mensaje, mensaje);
    }


}
