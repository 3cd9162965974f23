// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): keeps what is set.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng posicion;
	String titulo;
	String snippet;
	boolean arrastrable;
	BitmapDescriptor icono;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng latLng) {
		// A null position is stored here; the library throws IllegalArgumentException.
		posicion = latLng;
		return this;
	}

	public MarkerOptions title(String titulo) {
		this.titulo = titulo;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean arrastrable) {
		this.arrastrable = arrastrable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icono) {
		this.icono = icono;
		return this;
	}
}
