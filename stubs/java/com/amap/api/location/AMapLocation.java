// Stand-in for AMap's AMapLocation (location SDK): an Android Location with province, city and
// a status.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException status;
	private final String province;
	private final String city;

	AMapLocation(String provider, String province, String city, AMapLocException status) {
		super(provider);
		this.province = province;
		this.city = city;
		this.status = status;
	}

	public AMapLocException getAMapException() {
		return status;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
