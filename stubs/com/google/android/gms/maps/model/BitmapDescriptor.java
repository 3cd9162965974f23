// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): a marker hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final float tono;

	BitmapDescriptor(float tono) {
		this.tono = tono;
	}
}
