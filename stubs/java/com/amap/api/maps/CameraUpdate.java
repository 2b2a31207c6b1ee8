// Stand-in for AMap's CameraUpdate (map SDK): a camera move, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;
	private final float zoom;

	CameraUpdate(CameraPosition position, LatLng target, float zoom) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
	}

	/** The camera after this move, starting from current; tilt and bearing stay unless given. */
	CameraPosition apply(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition(target, zoom, current.tilt, current.bearing);
	}
}
