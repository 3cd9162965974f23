// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model): default
// markers by hue (degrees on the colour wheel).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0f;
	public static final float HUE_ORANGE = 30f;
	public static final float HUE_YELLOW = 60f;
	public static final float HUE_GREEN = 120f;
	public static final float HUE_BLUE = 240f;
	public static final float HUE_ROSE = 330f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float tono) {
		return new BitmapDescriptor(tono);
	}
}
