// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker kept by the
// stand-in GoogleMap, built from its MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions opciones;
	private boolean infoVisible;

	public Marker(MarkerOptions opciones) {
		this.opciones = opciones;
	}

	public String getSnippet() {
		return opciones.snippet;
	}

	public void showInfoWindow() {
		// Only records a flag; Google Maps shows the info window.
		infoVisible = true;
	}
}
