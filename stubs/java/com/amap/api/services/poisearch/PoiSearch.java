// Stand-in for AMap's PoiSearch (search SDK): keyword search over the small place list in
// com.amap.api.services.core.Places, within the query's city (or province/district; empty for
// the whole country). The answer comes to the listener on the main looper; rCode 0 is success.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	/** Answered for a query without a keyword. */
	private static final int CODE_INVALID_PARAMETER = 24;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String query;
		private final String ctgr;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String query, String ctgr, String city) {
			this.query = query;
			this.ctgr = ctgr;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** Pages count from 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	private Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public void searchPOIAsyn() {
		final Query q = query;
		final OnPoiSearchListener l = listener;
		if (l == null) {
			return;
		}
		final PoiResult result;
		final int rCode;
		if (q == null || q.query == null || q.query.trim().length() == 0) {
			result = null;
			rCode = CODE_INVALID_PARAMETER;
		} else {
			List<Places.Place> found = Places.search(q.query, q.city);
			int size = Math.max(1, q.pageSize);
			int from = Math.max(0, q.pageNum) * size;
			ArrayList<PoiItem> page = new ArrayList<PoiItem>();
			for (int i = from; i < found.size() && i < from + size; i++) {
				page.add(Places.toPoiItem(found.get(i)));
			}
			result = new PoiResult(q, page);
			rCode = 0;
		}
		Places.post(new Runnable() {
			@Override
			public void run() {
				l.onPoiSearched(result, rCode);
			}
		});
	}
}
