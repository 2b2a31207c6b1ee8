/*
 * Shows one location on an AMap map, using coordinates, a title and address parts passed as intent
 * extras. onCreate reads the extras and turns missing parts into empty strings. If every address
 * part is empty, it only centres the map and drops an untitled marker; otherwise it builds a
 * two-line label and calls init. init centres the map at zoom 16 and adds a marker carrying the
 * label. The lifecycle overrides forward to MapView, and entering and leaving play custom
 * transition animations.
 */
package com.dorvozo.freight.logistics.map;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.utils.UsedMapUtils;

public class MapActivity extends Activity implements View.OnClickListener {
	private MapView mapView;
	private AMap aMap;
	private String show_title;
	private String province_location;
	private String city_location;
	private String country_location;
	private String address_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_map_order);
		overridePendingTransition(R.anim.tran_next_enter,
				R.anim.tran_next_exit);
		mapView = (MapView) findViewById(R.id.map);
		// The map view receives the saved state in onCreate, matching the forwarding in onResume,
		// onPause, onSaveInstanceState and onDestroy below.
		mapView.onCreate(savedInstanceState);
		// Coordinates arrive as strings and are parsed later with Double.valueOf, which throws
		// NumberFormatException on non-numeric text.
		final String longtitude = getIntent().getStringExtra("longitude");
		final String latitude = getIntent().getStringExtra("latitude");
		show_title = getIntent().getStringExtra("showTitle");
		findViewById(R.id.left_back).setOnClickListener(this);
		province_location = getIntent().getStringExtra("province_location");
		city_location = getIntent().getStringExtra("city_location");
		country_location = getIntent().getStringExtra("country_location");
		address_location = getIntent().getStringExtra("detailedAddress");
		// A part the caller left out counts as empty, so the label never reads "null".
		province_location = province_location == null ? "" : province_location;
		city_location = city_location == null ? "" : city_location;
		country_location = country_location == null ? "" : country_location;
		address_location = address_location == null ? "" : address_location;

		// When no address part is given, the title and map are set up only if both coordinates are
		// present; otherwise the map is left unpositioned.
		if (TextUtils.isEmpty(address_location)
				&& TextUtils.isEmpty(province_location)
				&& TextUtils.isEmpty(city_location)
				&& TextUtils.isEmpty(country_location)) {
			if (!TextUtils.isEmpty(latitude)
					&& !TextUtils.isEmpty(longtitude)) {

				((TextView) findViewById(R.id.center_title)).setText(show_title);
				if (aMap == null) {
					aMap = mapView.getMap();
				}
				double latitude_value = Double.valueOf(latitude);
				double longitude_value = Double.valueOf(longtitude);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						latitude_value, longitude_value), 16));
				UsedMapUtils.getMaker(aMap, latitude_value, longitude_value, "");
			}
		} else if (address_location.length() < 16) {
			init(longtitude, latitude, province_location, city_location,
					province_location + city_location + country_location
							+ "\n" + address_location);
		} else {
			address_location = address_location.substring(0, 14);
			init(longtitude, latitude, province_location, city_location,
					province_location + city_location + country_location
							+ "\n" + address_location + "...");
		}
	}

	/**
	 * address_location here is the whole label built in onCreate, not the raw address extra. The
	 * title is set before the coordinate check, so it shows even when the method returns early.
	 */
	private void init(String jump_longtitude, String jump_latitude,
			String province_location, String city_location,
			String address_location) {
		((TextView) findViewById(R.id.center_title)).setText(show_title);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		if (TextUtils.isEmpty(jump_latitude)
				|| TextUtils.isEmpty(jump_longtitude)) {
			return;
		}
		double latitude_value = Double.valueOf(jump_latitude);
		double longitude_value = Double.valueOf(jump_longtitude);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				latitude_value, longitude_value), 16));
		Marker maker = UsedMapUtils.getMaker(aMap, latitude_value,
				longitude_value, address_location);
		// The info window opens unless show_title equals this literal; a null title never equals
		// it, so the window opens in that case.
		if (!"\u8f66\u8f86\u4f4d\u7f6e".equals(show_title)) {
			maker.showInfoWindow();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mapView.onResume ()，重新绘制加载地图
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mapView.onPause ()，暂停地图的绘制
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState
		// (outState)，保存地图当前状态
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_back:
			finish();
			break;
		}
	}

	/**
	 * Overriding finish makes the reverse transition play on every close, both from the back
	 * button and from left_back.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.tran_pre_enter,
				R.anim.tran_pre_exit);
	}

}
