// Stand-in for AMap's Marker (map SDK): a point kept on the map, nothing drawn.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> onMap;
	private final String title;
	private LatLng position;
	private boolean infoWindowShown;

	/** Made by AMap.addMarker; onMap is the map's own marker list. */
	public Marker(List<Marker> onMap, MarkerOptions options) {
		this.onMap = onMap;
		this.title = options == null ? null : options.title;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	/** Takes the marker off its map (used by PoiOverlay). */
	public void remove() {
		onMap.remove(this);
	}
}
