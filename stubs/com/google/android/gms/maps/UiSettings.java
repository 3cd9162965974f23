// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): keeps the two flags set.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean zoomControls = true;
	private boolean brujula = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean habilitado) {
		zoomControls = habilitado;
	}

	public void setCompassEnabled(boolean habilitado) {
		brujula = habilitado;
	}
}
