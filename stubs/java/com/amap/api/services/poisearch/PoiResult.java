// Stand-in for AMap's PoiResult (search SDK): one page of a POI search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
		this.query = query;
		this.pois = pois;
	}

	/** The very query the search was asked with. */
	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	/** No spelling suggestions are made here. */
	public List<String> getSearchSuggestionKeywords() {
		return new ArrayList<String>();
	}
}
