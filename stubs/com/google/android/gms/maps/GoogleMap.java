// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): draws nothing; keeps the
// markers, camera, listener, map type and my-location flag, and answers getMyLocation() with the
// device's last known location.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final Context contexto;
	private final UiSettings uiSettings = new UiSettings();
	private final ArrayList<Marker> marcadores = new ArrayList<>();
	private CameraUpdate camara;
	private OnMarkerDragListener onMarkerDragListener;
	private int tipoMapa = MAP_TYPE_NORMAL;
	private boolean miUbicacion;

	public interface OnMapClickListener {
		void onMapClick(LatLng punto);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	GoogleMap(Context contexto) {
		this.contexto = contexto;
	}

	public void setMapType(int tipo) {
		tipoMapa = tipo;
	}

	public void moveCamera(CameraUpdate update) {
		camara = update;
	}

	/**
	 * No permission check here, unlike Google Maps, which throws SecurityException without
	 * location permission.
	 */
	public void setMyLocationEnabled(boolean habilitado) {
		miUbicacion = habilitado;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions opciones) {
		Marker marcador = new Marker(opciones);
		marcadores.add(marcador);
		return marcador;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public Location getMyLocation() {
		// Gives null while the layer is off, unlike Google Maps, which throws
		// IllegalStateException; otherwise it returns the last GPS fix, then network, not the
		// layer's live location.
		if (!miUbicacion)
			return null;
		LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		try {
			Location ubicacion = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (ubicacion == null)
				ubicacion = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return ubicacion;
		} catch (SecurityException e) {
			return null;
		}
	}
}
