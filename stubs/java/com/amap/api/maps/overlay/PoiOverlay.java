// Stand-in for AMap's PoiOverlay (map SDK): one marker per POI on the map, nothing drawn.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
	private final AMap map;
	private final List<PoiItem> pois;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois == null ? new ArrayList<PoiItem>() : pois;
	}

	public void addToMap() {
		for (PoiItem poi : pois) {
			LatLonPoint point = poi.getLatLonPoint();
			if (point == null) {
				continue;
			}
			Marker marker = map.addMarker(new MarkerOptions().title(poi.getTitle()));
			marker.setPosition(new LatLng(point.getLatitude(), point.getLongitude()));
			markers.add(marker);
		}
	}

	public void removeFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
	}

	/** Moves the camera to the middle of the POIs, close enough that all of them are in view. */
	public void zoomToSpan() {
		double south = 90, north = -90, west = 180, east = -180;
		for (PoiItem poi : pois) {
			LatLonPoint point = poi.getLatLonPoint();
			if (point == null) {
				continue;
			}
			south = Math.min(south, point.getLatitude());
			north = Math.max(north, point.getLatitude());
			west = Math.min(west, point.getLongitude());
			east = Math.max(east, point.getLongitude());
		}
		if (south > north) {
			return;
		}
		// Unlike the SDK, which fits the camera to the POIs' bounds, the zoom here is
		// floor(log2(360/span)) - 1, kept within 3 to 19: a 0.1° span gives 10, and a single point
		// gives 16.
		double span = Math.max(north - south, east - west);
		float zoom = span <= 0 ? 16f
				: (float) Math.max(3, Math.min(19, Math.floor(Math.log(360 / span) / Math.log(2)) - 1));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng((south + north) / 2, (west + east) / 2), zoom));
	}
}
