// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): a target and a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng objetivo;
	final float zoom;

	CameraUpdate(LatLng objetivo, float zoom) {
		this.objetivo = objetivo;
		this.zoom = zoom;
	}
}
