/*
 * Shows the same client-position screen as MostrarEnMapa, but obtains the map asynchronously.
 * onCreate only requests the map; onMapReady then reads the cedula, parses the stored coordinates,
 * centres the camera and adds the marker. Until that callback runs, mapa and cedula are unset, so
 * the save path checks mapa before using it. Confirming the dialog stores the current location fix
 * as the client's coordinates and raises the requiereSincronizar flag in the shared preferences
 * file.
 */
package com.garlefen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.entidades.Cliente;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evvavo.R;

public class MostrarEnMapaNew extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mapa;
    private LatLng posicionCliente;
    ClienteBO clienteBO;
    String cedula;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrar_en_mapa_new);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapNew);
        // getMapAsync later calls onMapReady on this activity, and no client data is loaded before
        // then.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap map) {
        // Assigned before anything else, so a non-null mapa lets accionBotonAsignarPosicion know
        // the callback has started; cedula is set right after.
        mapa =map;

        cedula = this.getIntent().getExtras().getString("cedula");
        Cliente miCliente = new ClienteBO(this).buscarCliente(cedula);

        // parseDouble throws NumberFormatException on non-numeric text and NullPointerException on
        // null, which would stop setup after mapa and cedula are already assigned.
        Double lon = Double.parseDouble(miCliente.getLongitud());
        Double lat = Double.parseDouble(miCliente.getLatitud());

        // LatLng expects latitude first, then longitude.
        posicionCliente = new LatLng(lat, lon);

        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The camera moves without animation to the client at zoom level 15.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicionCliente, 15));
        mapa.setMyLocationEnabled(true);
        mapa.getUiSettings().setZoomControlsEnabled(false);
        mapa.getUiSettings().setCompassEnabled(true);
        // The title joins name and surname with one space, the snippet is the business, and
        // showInfoWindow opens the popup immediately.
        mapa.addMarker(new MarkerOptions().position(posicionCliente).title(miCliente.getNombre() + " " + miCliente.getApellido()).snippet(miCliente.getNegocio())).showInfoWindow();

    }

    public void asignarPosicionActual(View v) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        accionBotonAsignarPosicion();
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        mostrarMensaje(getString(R.string.las_coordenadas_no_fueron_cambiadas));
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.estas_seguro_de_actualizar_las_coordenadas_del_cliente)).setPositiveButton(R.string.si, listener).setNegativeButton(R.string.no, listener).show();
    }

    public void accionBotonAsignarPosicion() {


        // mapa is null until onMapReady runs, and getMyLocation() is null until a fix arrives;
        // the user is then asked to wait and nothing is saved.
        if (mapa != null && mapa.getMyLocation() != null) {

            // Concatenating with "" uses Double.toString, so 9.93 becomes "9.93" while 0.0001
            // becomes "1.0E-4".
            String latitud = "" + mapa.getMyLocation().getLatitude();
            String longitud = "" + mapa.getMyLocation().getLongitude();
            clienteBO = new ClienteBO(this);
            // Uses the cedula set in onMapReady, and re-reads the record so the change applies to
            // the stored client rather than to the copy used for the marker.
            Cliente cliente = clienteBO.buscarCliente(cedula);
            cliente.setLatitud(latitud);
            cliente.setLongitud(longitud);

            clienteBO.modificarCordenadas(cliente);
            // The flag is raised only after the coordinates have been handed to ClienteBO.
            cambioSincronizacion(true);
            mostrarMensaje(getString(R.string.la_solicitud_de_cambio_de_coordenadas_ha_sido_enviada));
        } else
            mostrarMensaje(getString(R.string.por_favor_espera_a_que_se_obtengan_las_coordenadas));

    }

    //Este metodo cambia la bandera de requiere sincronizar en el fichero de configuracion
    public void cambioSincronizacion(boolean estado) {
        // ModificarCliente and MostrarEnMapa write this same file and key, so the flag is shared
        // by all these screens; commit() writes it synchronously.
        SharedPreferences preferences = getSharedPreferences("ficheroconfiguracion", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("requiereSincronizar", estado);
        editor.commit();
    }

    public void mostrarMensaje(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }
}
