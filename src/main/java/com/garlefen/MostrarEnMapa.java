/*
 * Shows a client's stored position on a map and lets the user replace it with the device's current
 * location. onCreate reads the cedula from the intent, parses the stored coordinate strings,
 * centres the camera on them and drops a labelled marker. asignarPosicionActual asks for
 * confirmation; on yes, accionBotonAsignarPosicion saves the map's current location fix as the
 * client's coordinates and raises the requiereSincronizar preference flag.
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
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.BO.ClienteBO;
import com.entidades.Cliente;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evvavo.R;

public class MostrarEnMapa extends FragmentActivity implements
		OnMapClickListener {
	private GoogleMap mapa;
	private LatLng posicionCliente;
	ClienteBO clienteBO;
	String cedula;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mostrar_en_mapa);

		setTitle("Posicion GPS");

		cedula = this.getIntent().getExtras().getString("cedula");
		Cliente miCliente = new ClienteBO(this).buscarCliente(cedula);

		// Coordinates are stored as strings, and parseDouble throws on null or non-numeric text,
		// so a client without usable coordinates makes onCreate fail.
		Double lon = Double.parseDouble(miCliente.getLongitud());
		Double lat = Double.parseDouble(miCliente.getLatitud());

		// LatLng takes latitude first, even though the longitude is parsed first above.
		posicionCliente = new LatLng(lat, lon);

		FragmentManager fragmentManager = getSupportFragmentManager();
		SupportMapFragment mapFrag = (SupportMapFragment) fragmentManager
				.findFragmentById(R.id.map);

		mapa = mapFrag.getMap();

		mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// The camera jumps to the client without animation, at zoom level 15.
		mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicionCliente, 15));
		mapa.setMyLocationEnabled(true);

		mapa.getUiSettings().setZoomControlsEnabled(false);
		mapa.getUiSettings().setCompassEnabled(true);

		// The title is name and surname joined by one space and the snippet is the business;
		// showInfoWindow opens the popup at once instead of waiting for a tap.
		mapa.addMarker(
				new MarkerOptions().position(posicionCliente)
						.title(miCliente.getNombre() + " "
								+ miCliente.getApellido())
						.snippet(miCliente.getNegocio())).showInfoWindow();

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
		builder.setMessage(
				getString(R.string.estas_seguro_de_actualizar_las_coordenadas_del_cliente))
				.setPositiveButton(R.string.si, listener)
				.setNegativeButton(R.string.no, listener).show();
	}

	public void accionBotonAsignarPosicion() {
		// getMyLocation() stays null until the my-location layer has a fix; until then the user is
		// asked to wait and nothing changes.
		if (mapa.getMyLocation() != null) {
			// Concatenating with "" uses Double.toString, so 9.93 is stored as "9.93" but 0.0001
			// becomes "1.0E-4".
			String latitud = "" + mapa.getMyLocation().getLatitude();
			String longitud = "" + mapa.getMyLocation().getLongitude();
			clienteBO = new ClienteBO(this);
			// The client is read again by cedula, so the update starts from the stored record
			// rather than from the object used to draw the marker.
			Cliente cliente = clienteBO.buscarCliente(cedula);
			cliente.setLatitud(latitud);
			cliente.setLongitud(longitud);
			clienteBO.modificarCordenadas(cliente);
			cambioSincronizacion(true);
			mostrarMensaje(getString(R.string.la_solicitud_de_cambio_de_coordenadas_ha_sido_enviada));
		} else
			mostrarMensaje(getString(R.string.por_favor_espera_a_que_se_obtengan_las_coordenadas));
	}

	// Este metodo cambia la bandera de requiere sincronizar en el fichero de
	// configuracion
	public void cambioSincronizacion(boolean estado) {
		SharedPreferences preferences = getSharedPreferences(
				"ficheroconfiguracion", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("requiereSincronizar", estado);
		editor.commit();
	}

	public void mostrarMensaje(String mensaje) {
		Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onMapClick(LatLng puntoPulsado) {

	}
}
