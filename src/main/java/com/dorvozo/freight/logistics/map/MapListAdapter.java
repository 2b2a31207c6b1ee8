/*
 * Binds each AMap PoiItem to one row of the poikeywordsearch_uri layout, putting its title in the
 * title view and its snippet in the snippet view.
 */
package com.dorvozo.freight.logistics.map;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.util.List;

/**
 * 地图周边地点列表：名称和地址
 */
public class MapListAdapter extends CommonAdapter<PoiItem> {

	public MapListAdapter(Context context, List<PoiItem> poiItems) {
		super(context, poiItems, R.layout.poikeywordsearch_uri);
	}

	@Override
	public void convert(ViewHolder helper, PoiItem item) {
		helper.setText(R.id.title, item.getTitle());
		helper.setText(R.id.snippet, item.getSnippet());
	}
}
