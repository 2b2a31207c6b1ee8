// Stand-in for AMap's GeocodeResult (search SDK): only the type of a callback parameter; no
// forward geocoding runs here.
package com.amap.api.services.geocoder;

public class GeocodeResult {

	GeocodeResult() {
	}
}
