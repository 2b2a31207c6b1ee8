// Stand-in for AMap's PoiItemDetail (search SDK): only the type of a callback parameter; no
// detail search runs here.
package com.amap.api.services.poisearch;

public class PoiItemDetail {

	PoiItemDetail() {
	}
}
