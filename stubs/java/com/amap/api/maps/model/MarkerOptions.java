// Stand-in for AMap's MarkerOptions (map SDK): what a new marker starts with.
package com.amap.api.maps.model;

public class MarkerOptions {
	String title;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
