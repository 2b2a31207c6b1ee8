// Stand-in for AMap's RegeocodeAddress (search SDK): the address at a point and the places near it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
	private final String formatAddress;
	private final String province;
	private final String city;
	private final String district;
	private final StreetNumber streetNumber;
	private final List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, String province, String city, String district,
			StreetNumber streetNumber, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.province = province;
		this.city = city;
		this.district = district;
		this.streetNumber = streetNumber;
		this.pois = pois;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public StreetNumber getStreetNumber() {
		return streetNumber;
	}

	/** Nearest first; a list the caller may change. */
	public List<PoiItem> getPois() {
		return pois;
	}
}
