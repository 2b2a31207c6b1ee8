// Stand-in for AMap's RegeocodeQuery (search SDK): a point to reverse geocode.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;
	final String latLonType;

	/** radius in metres; latLonType is GeocodeSearch.AMAP. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		// A copy: the caller may move its point before the answer comes.
		this.point = point == null ? null : new LatLonPoint(point.getLatitude(), point.getLongitude());
		this.radius = radius;
		this.latLonType = latLonType;
	}
}
