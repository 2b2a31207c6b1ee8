// Stand-in for AMap's UiSettings (map SDK): keeps the switches, draws no controls.
package com.amap.api.maps;

public class UiSettings {
	private boolean compassEnabled;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
