// Stand-in for AMap's GeocodeSearch (search SDK): reverse geocoding over the small place list in
// com.amap.api.services.core.Places. The address is that of the nearest place (its house number
// only when it lies within the query's radius) and the POIs are the nearest places; a point with
// no place within 50 km gets an empty address. The answer comes to the listener on the main
// looper; rCode 0 is success.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	/** Answered for a query without a point. */
	private static final int CODE_INVALID_PARAMETER = 24;
	private static final double AREA_METRES = 50000;
	private static final int MAX_POIS = 10;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		if (l == null) {
			return;
		}
		final RegeocodeResult result;
		final int rCode;
		if (query == null || query.point == null) {
			result = null;
			rCode = CODE_INVALID_PARAMETER;
		} else {
			result = new RegeocodeResult(regeocode(query));
			rCode = 0;
		}
		Places.post(new Runnable() {
			@Override
			public void run() {
				l.onRegeocodeSearched(result, rCode);
			}
		});
	}

	private static RegeocodeAddress regeocode(RegeocodeQuery query) {
		double lat = query.point.getLatitude();
		double lon = query.point.getLongitude();
		List<Places.Place> near = Places.nearest(lat, lon, AREA_METRES);
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (int i = 0; i < near.size() && i < MAX_POIS; i++) {
			pois.add(Places.toPoiItem(near.get(i)));
		}
		if (near.isEmpty()) {
			return new RegeocodeAddress("", "", "", "", new StreetNumber("", ""), pois);
		}
		Places.Place p = near.get(0);
		boolean atIt = Places.distance(lat, lon, p.latitude, p.longitude) <= query.radius;
		String number = atIt ? p.number : "";
		return new RegeocodeAddress(p.region() + p.street + number, p.province, p.city, p.district,
				new StreetNumber(p.street, number), pois);
	}
}
