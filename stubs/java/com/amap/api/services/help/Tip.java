// Stand-in for AMap's input tip (search SDK): a place name and the region it lies in.
package com.amap.api.services.help;

public class Tip {
	private final String name;
	private final String district;

	Tip(String name, String district) {
		this.name = name;
		this.district = district;
	}

	public String getName() {
		return name;
	}

	/** Province, city and district in one, e.g. "北京市海淀区". */
	public String getDistrict() {
		return district;
	}
}
