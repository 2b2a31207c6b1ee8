/*
 * Lets the user pick a freight address on an AMap map and returns it to the caller through
 * setResult(200, intent). The user can pan the map, search a keyword, pick a region from the
 * linkage popup, or choose a saved address fetched page by page from the server. Whenever the
 * camera stops, onCameraChangeFinish reverse-geocodes the center, and onRegeocodeSearched fills
 * the nearby-POI list and the marker labels. A keyword search moves the camera to the first POI
 * found, which starts that same geocoding path. When a search finds nothing, the input-tips
 * callback starts one more search. addressBean, query and the flags beixuanClick and commonClick
 * are shared across these callbacks.
 */
package com.dorvozo.freight.logistics.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.commomaddress.DetailAddressFragment;
import com.dorvozo.freight.logistics.commomaddress.bean.AddressBean;
import com.dorvozo.freight.logistics.commomaddress.bean.AddressListBean;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.SoftInputUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 地图界面
 *
 */
public class SearchableMapActivity extends BaseActivity implements
		View.OnClickListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener,
		GeocodeSearch.OnGeocodeSearchListener, RadioGroup.OnCheckedChangeListener,
		LinkageView.OnLinkageChangedListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		Inputtips.InputtipsListener {

	/**
	 * The map view must receive the activity's lifecycle calls, which the overrides at the end of
	 * the class forward to it.
	 */
	private MapView map_send_goods;
	private AMap aMap;

	/**
	 * Set as strings by onCameraChangeFinish; setValueForJump refuses to return until both are
	 * set.
	 */
	private String currentLongitude; // 当前位置经度
	private String currentLatitude; // 当前位置纬度

	private GeocodeSearch geocoderSearch;
	/**
	 * Reused across reverse-geocode requests instead of being allocated for each camera stop.
	 */
	private LatLonPoint latLonPoint;

	private TextView tv_city_marker; // 城市
	private TextView tv_desc_markers; // 详细地址
	private TextView tv_location_city; // 选择城市
	private EditText et_search_city; // 搜索城市

	private RadioButton btn_current_location; // 当前位置
	private RadioButton btn_common_location; // 常用位置
	private PullToRefreshListView mlv_map_usually; // 地址列表
	private CommonAdapter<AddressBean> commonAdapter;

	private RelativeLayout rl_current_location; // 展开/收起地址列表
	// 标题
	private TextView center_title;
	private TextView right_text;
	private ImageView left_back;

	/**
	 * Set by a click in the nearby-POI list so that the camera move it causes skips reverse
	 * geocoding, keeping the picked POI's labels and the list as they are.
	 */
	private boolean beixuanClick = false; // 备选点击

	// 地图搜索
	private PoiSearch poiSearch;

	/**
	 * The most recent POI query; onPoiSearched ignores results whose query is not equal to it.
	 */
	private PoiSearch.Query query;
	// 定位位置
	private double locationLatitude;
	/**
	 * Stored device position, read once in initData; the locate button returns here, and
	 * backCurrentLocation compares the map center with it.
	 */
	private double locationLongitude;
	/**
	 * POIs around the last reverse-geocoded center, with a row for the center itself first; null
	 * until the first geocode succeeds.
	 */
	private List<PoiItem> pois;
	// 箭头
	private ImageView iv_arrow_city;
	private ImageView iv_location_arrow;

	private ImageView iv_marker; // 地址标志

	private ImageView iv_location;

	private RadioGroup rg_map;

	// 城市联动选择框
	private LinkageView linkageView;
	/**
	 * One-based page of saved addresses; reset to 1 by a pull-down or tab switch and incremented
	 * by a pull-up.
	 */
	private int page_index = 1;
	/**
	 * Holds every loaded page of saved addresses, with later pages appended to databody.
	 */
	private AddressListBean addressListBean;

	/**
	 * The address that will be returned; filled by POI clicks and reverse geocoding, or replaced
	 * outright by a clicked saved address.
	 */
	private AddressBean addressBean = new AddressBean();
	/**
	 * Set when a saved address is clicked so the next setMarkerContent keeps that address instead
	 * of the geocoded one.
	 */
	private boolean commonClick = false; // 是否点击了常用地址
	// 输入提示
	private Inputtips inputtips;
	// The last search started from an input tip; when it finds nothing, no tips are asked again.
	private PoiSearch.Query tipQuery;

	/**
	 * Inflates the layout, looks up every view, then calls the map view's onCreate before setting
	 * the content view.
	 */
	@Override
	public void initView() {
		View map_View = View.inflate(this, R.layout.fragment_map_send_goods,
				null);

		map_send_goods = (MapView) map_View.findViewById(R.id.map_send_goods);

		tv_location_city = (TextView) map_View.findViewById(R.id.iv_location_city);

		btn_current_location = (RadioButton) map_View.findViewById(R.id.btn_current_location);
		btn_common_location = (RadioButton) map_View.findViewById(R.id.btn_common_location);

		et_search_city = (EditText) map_View.findViewById(R.id.et_search_city);
		mlv_map_usually = (PullToRefreshListView) map_View.findViewById(R.id.mlv_map_usually);

		rl_current_location = (RelativeLayout) map_View.findViewById(R.id.rl_current_location);
		tv_city_marker = (TextView) map_View.findViewById(R.id.tv_city_marker);
		tv_desc_markers = (TextView) map_View.findViewById(R.id.tv_desc_markers);
		right_text = (TextView) map_View.findViewById(R.id.right_text);

		iv_marker = (ImageView) map_View.findViewById(R.id.iv_marker);

		left_back = (ImageView) map_View.findViewById(R.id.left_back);
		iv_arrow_city = (ImageView) map_View.findViewById(R.id.iv_arrow_city);
		iv_location_arrow = (ImageView) map_View.findViewById(R.id.iv_location_arrow);

		iv_location = (ImageView) map_View.findViewById(R.id.iv_location);
		center_title = (TextView) map_View.findViewById(R.id.center_title);

		rg_map = (RadioGroup) map_View.findViewById(R.id.rg_map);

		// 初始化地图
		aMap = map_send_goods.getMap();
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		map_send_goods.onCreate(savedInstanceState);
		setContentView(map_View);

	}

	/**
	 * Wires listeners and creates the geocoder, linkage view and input tips before calling
	 * goSerach, because goSerach may move the camera and the resulting camera callback uses
	 * geocoderSearch. The current-location button is checked before the radio group listener is
	 * attached, so that first check does not call onCheckedChanged.
	 */
	@Override
	public void initData() {

		// The string defaults are used only when no location has been stored; a stored value that
		// is not numeric makes Double.valueOf throw.
		locationLatitude = Double.valueOf(SpUtil.getString("latitude_location",
				"40.009190"));
		locationLongitude = Double.valueOf(SpUtil.getString("longitude_location",
				"116.350876"));

		center_title.setOnClickListener(this);

		// 当前位置
		btn_current_location.setChecked(true);
		// 选择列表按钮选择事件
		rg_map.setOnCheckedChangeListener(this);

		tv_location_city.setOnClickListener(this);
		right_text.setOnClickListener(this);

		btn_common_location.setOnClickListener(this);
		btn_current_location.setOnClickListener(this);
		aMap.setOnCameraChangeListener(this);
		rl_current_location.setOnClickListener(this);

		left_back.setOnClickListener(this);

		geocoderSearch = new GeocodeSearch(this);
		linkageView = new LinkageView(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		linkageView.setLinkageChangeListener(this);

		inputtips = new Inputtips(SearchableMapActivity.this, SearchableMapActivity.this);

		iv_location.setOnClickListener(this);

		// 修改地图样式
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		uiSettings.setZoomControlsEnabled(false);

		// Pulling is disabled on the POI tab; only the saved-address tab turns it on.
		mlv_map_usually.setMode(PullToRefreshBase.Mode.DISABLED);

		goSerach();
	}

	// 请求搜素数据
	private void goSerach() {

		// Picks the start point from the launching intent in priority order: given coordinates,
		// then the stored location if province, city and address are all empty, then a search for
		// the address when the city is empty, otherwise a search for the city. Both searches are
		// limited to the given province.
		String jump_latitude = getIntent().getStringExtra("latitude");
		String jump_longtitude = getIntent().getStringExtra("longitude");
		String province_location = getIntent().getStringExtra("province_location");
		String city_location = getIntent().getStringExtra("city_location");
		String address_location = getIntent().getStringExtra("detailedAddress");

		et_search_city.setText(address_location);

		// 判断传值去向
		if (!TextUtils.isEmpty(jump_latitude) && !TextUtils.isEmpty(jump_longtitude)) {
			toMoveMap(jump_latitude, jump_longtitude);
		}
		// 请求默认位置
		else if (TextUtils.isEmpty(province_location)
				&& TextUtils.isEmpty(city_location)
				&& TextUtils.isEmpty(address_location)) {

			String latitude = SpUtil.getString("latitude_location", "40.009190");
			String longitude = SpUtil.getString("longitude_location",
					"116.350876");

			toMoveMap(latitude, longitude);
		} else if (TextUtils.isEmpty(city_location)) {
			doSearchQuery(address_location, province_location);
		} else {
			doSearchQuery(city_location, province_location);
		}
	}

	// 移动地图到指定位置
	private void toMoveMap(String latitude_value, String longitude_value) {
		// Animates to zoom level 15 over 500 ms with no completion callback. Both strings must
		// parse as doubles or Double.valueOf throws. The camera stop that follows triggers
		// onCameraChangeFinish.
		aMap.animateCamera(
				CameraUpdateFactory
						.newLatLngZoom(
								new LatLng(Double.valueOf(latitude_value),
										Double.valueOf(longitude_value)), 15),
				500, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_back:
			onBackPressed();
			break;
		case R.id.center_title:
			// Opens the region picker and sets its backdrop to close the popup through the
			// rl_linkage case below.
			PopupWindowUtils.showPopupWithView(linkageView, SearchableMapActivity.this);
			linkageView.findViewById(R.id.rl_linkage).setOnClickListener(this);
			iv_arrow_city.setImageResource(R.drawable.arrow_down_small);
			break;
		case R.id.right_text:
			// An empty search box blocks confirmation. Otherwise setValueForJump applies its own
			// check for coordinates and a province.
			if ("".equals(et_search_city.getText().toString().trim())) {
				ToastUtils.showLongToast("请选择地址!");
			} else {
				if ("location".equals(getIntent().getStringExtra("jumpType"))) {
					DetailAddressFragment.isShow = true;
				}
				setValueForJump(addressBean);
			}
			break;
		case R.id.iv_location_city:
			SoftInputUtils.hideSoftKeyboard(SearchableMapActivity.this);
			onSeach();
			break;

		case R.id.rl_current_location:
			// Toggles the list between collapsed (height 0) and 200 dp, choosing the arrow from
			// the height before the toggle. Example: height 0 shows arrow_up and the height
			// becomes dip2px(200).
			ViewGroup.LayoutParams layoutParams = mlv_map_usually.getLayoutParams();

			iv_location_arrow.setImageResource(layoutParams.height <= 0 ? R.drawable.arrow_up : R.drawable.arrow_down_small);

			layoutParams.height = layoutParams.height > 0 ? 0 : DensityUtil.dip2px(
					SearchableMapActivity.this, 200);
			mlv_map_usually.setLayoutParams(layoutParams);

			break;

		case R.id.iv_location:

			toMoveMap(String.valueOf(locationLatitude),
					String.valueOf(locationLongitude));

			break;
		case R.id.rl_linkage:
			iv_arrow_city.setImageResource(R.drawable.arrow_down);
			PopupWindowUtils.cancelPopup(SearchableMapActivity.this);
			break;
		}
	}

	// 输入搜索
	private void onSeach() {
		String keyWords = et_search_city.getText().toString().trim();
		if ("".equals(keyWords)) {
			ToastUtils.showLongToast("请输入搜索关键字");
			return;
		} else {
			doSearchQuery(keyWords, "");
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	protected PoiSearch doSearchQuery(String keyWords, String province) {
		// Each call replaces the query field, so a late result from an earlier search fails the
		// equality check in onPoiSearched and is dropped.
		query = new PoiSearch.Query(keyWords, "", province);// 第一个参数表示查询关键字，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查询页码
		// A single PoiSearch is created lazily and reused; later calls only swap in the new query.
		if (poiSearch == null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
		} else {
			poiSearch.setQuery(query);
		}
		poiSearch.searchPOIAsyn();
		return poiSearch;
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int errorCode) {// POI详情查询回调方法

	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {// POI查询回调方法

		// On success with results, the map is cleared and moved to the first POI; the camera stop
		// then reverse-geocodes that spot. With no results, input tips are requested for the
		// search text unless this query itself came from a tip. The identity check against
		// tipQuery ensures a failed tip search does not request tips again.
		if (rCode == 0) {
			if (poiResult != null && poiResult.getQuery() != null) {
				if (poiResult.getQuery().equals(query)) {// 是否是同一条
					if (poiResult.getPois() != null
							&& poiResult.getPois().size() > 0) {

						aMap.clear();
						toMoveMap(poiResult.getPois().get(0).getLatLonPoint()
								.getLatitude() + "", poiResult.getPois().get(0)
								.getLatLonPoint().getLongitude() + "");

					} else if (query != tipQuery) {
						//自动补全位置
						try {
							inputtips.requestInputtips(et_search_city.getText().toString().trim(), "");
						} catch (AMapException e) {
							e.printStackTrace();
						}
						
					}
				}

			} else if (poiResult != null && poiResult.getQuery() != null) {

				doSearchQuery(poiResult.getSearchSuggestionKeywords().get(0),
						"");

			}

		} else if (rCode == 27) {

			ToastUtils.showLongToast("请查看网络连接方式");

		} else if (rCode == 32) {

			ToastUtils.showLongToast("key不正确");

		} else {

			// For other codes, when the query is present and a keyword is suggested, the search is
			// retried with the first suggested keyword.
			if (poiResult != null && poiResult.getQuery() != null
					&& !poiResult.getSearchSuggestionKeywords().isEmpty()) {

				doSearchQuery(poiResult.getSearchSuggestionKeywords().get(0),
						"");
			} else {

				ToastUtils.showLongToast("未找到查询结果");
			}
		}

	}

	// 设值并跳转界面
	private void setValueForJump(AddressBean addressBean) {

		// Returns only after the camera has stopped at least once and a province is known. The
		// extras use the same keys goSerach reads, plus country_location for the county.
		if (!TextUtils.isEmpty(currentLongitude) && !TextUtils.isEmpty(currentLatitude)
				&& !TextUtils.isEmpty(addressBean.addr_province)) {
			Intent intent = new Intent();
			intent.putExtra("latitude", currentLatitude);
			intent.putExtra("longitude", currentLongitude);

			intent.putExtra("province_location", addressBean.addr_province);
			intent.putExtra("country_location", addressBean.addr_county);
			intent.putExtra("city_location", addressBean.addr_city);

			intent.putExtra("detailedAddress", et_search_city.getText()
					.toString().trim());

			setResult(200, intent);

			finish();
		} else {

			ToastUtils.showLongToast("请选择一个位置!");
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	/**
	 * 改变之后事件
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition position) {

		// The stop position becomes the returned coordinates even when geocoding is skipped below.
		currentLatitude = position.target.latitude + "";
		currentLongitude = position.target.longitude + "";

		backCurrentLocation(position.target.latitude, position.target.longitude);

		// A flag set by a POI list click is consumed here, so only the one camera stop it causes
		// skips geocoding.
		if (beixuanClick) {
			beixuanClick = false;
		} else {
			if (latLonPoint == null) {
				latLonPoint = new LatLonPoint(position.target.latitude,
						position.target.longitude);
			} else {
				latLonPoint.setLatitude(position.target.latitude);
				latLonPoint.setLongitude(position.target.longitude);
			}
			// Reverse-geocodes within 200 meters of the center using AMap coordinates;
			// onRegeocodeSearched receives the result.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
		}

	}

	// 设置当前位置为定位点
	private void backCurrentLocation(double latitude, double longitude) {

		// The locate icon shows the confirmed state when the center is within 0.0001 degrees of
		// the stored position on both axes. Example: a latitude difference of 40.009250 -
		// 40.009190 = 0.00006 counts as there.
		if (Math.abs(latitude - locationLatitude) < 0.0001
				&& Math.abs(longitude - locationLongitude) < 0.0001) {
			iv_location.setImageResource(R.drawable.location_sure_btn);
		} else {
			iv_location.setImageResource(R.drawable.location_btn);
		}
	}

	// 选择地址方式
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The POI tab rebuilds the list from the current pois with pulling off. The saved-address
		// tab enables pulling both ways, clears the list and reloads page 1 from scratch.
		switch (checkedId) {
		case R.id.btn_current_location:

			mlv_map_usually.setAdapter(new MapListAdapter(
					SearchableMapActivity.this, pois));
			mlv_map_usually.setMode(PullToRefreshBase.Mode.DISABLED);

			mlv_map_usually.setOnItemClickListener(new OnMapItemClickListener(
					pois));
			break;
		case R.id.btn_common_location:
			mlv_map_usually.setOnRefreshListener(this);
			mlv_map_usually.setMode(PullToRefreshBase.Mode.BOTH);
			page_index = 1;
			mlv_map_usually.setAdapter(null);
			initAddressListHttp(true);
			break;
		}
	}

	/*
	 * 点击地图信息
	 */
	public class OnMapItemClickListener implements AdapterView.OnItemClickListener {

		List<PoiItem> poiItems;

		public OnMapItemClickListener(List<PoiItem> poiItems) {
			super();
			this.poiItems = poiItems;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Raised before the camera move so the resulting camera stop keeps these labels
			// instead of reverse-geocoding.
			beixuanClick = true;
			if (poiItems != null && poiItems.size() > 0) {
				if (poiItems.get(position - 1) != null) {

					et_search_city.setText(poiItems.get(position - 1)
							.getSnippet()
							+ poiItems.get(position - 1).getTitle());
					tv_city_marker.setText(poiItems.get(position - 1)
							.getProvinceName()
							+ " "
							+ poiItems.get(position - 1).getCityName()
							+ poiItems.get(position - 1).getAdName());

					// The title falls back from district to city to province, whichever is first
					// non-empty.
					if (TextUtils.isEmpty(poiItems.get(position - 1).getAdName())) {
						if (TextUtils.isEmpty(poiItems.get(position - 1).getCityName())) {
							setTitleContent(poiItems.get(position - 1).getProvinceName());
						} else {
							setTitleContent(poiItems.get(position - 1).getCityName());
						}
					} else {
						setTitleContent(poiItems.get(position - 1).getAdName());
					}

					tv_desc_markers.setText(poiItems.get(position - 1)
							.getSnippet()
							+ poiItems.get(position - 1).getTitle());

					addressBean.addr_province = poiItems.get(position - 1)
							.getProvinceName();
					addressBean.addr_city = poiItems.get(position - 1)
							.getCityName();
					addressBean.addr_county = poiItems.get(position - 1)
							.getAdName();
					addressBean.addr_detail = poiItems.get(position - 1)
							.getTitle();

					toMoveMap(poiItems.get(position - 1).getLatLonPoint()
							.getLatitude()
							+ "", poiItems.get(position - 1).getLatLonPoint()
							.getLongitude()
							+ "");

				}
			}
		}
	}

	@Override
	public void onLinkageChanged(String province, String city, String district) {
		// Searches the district, or the city when the district is blank, limited to the chosen
		// city; district must be non-null for trim().
		doSearchQuery(TextUtils.isEmpty(district.trim()) ? city : district,
				city);
	}

	// 请求网络获取数据
	private void initAddressListHttp(final boolean isReset) {

		// Requests 10 saved addresses per page at page_index.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_index", page_index + "");
		params.put("page_size", "10");

		RequestInfo requestInfo = postRequestInfo(Constants.GETADDRESS, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(
				AddressListBean.class, false, SearchableMapActivity.this) {

			@Override
			public void onSuccess(BaseBean bean) {
				// An empty page clears the list on page 1 and only shows a toast on later pages. A
				// non-empty page 1 replaces addressListBean, and later pages are appended to it.
				if (((AddressListBean) bean).databody == null
						|| ((AddressListBean) bean).databody.size() <= 0) {
					if (page_index <= 1) {
						mlv_map_usually.setAdapter(null);
					} else {
						ToastUtils.showLongToast("没有更多数据了!");
					}
				} else {
					if (page_index <= 1) {
						addressListBean = (AddressListBean) bean;
					} else {
						addressListBean.databody
								.addAll(((AddressListBean) bean).databody);
					}
					initListData(addressListBean,
							R.layout.itemview_map_send_goods, isReset);
				}
			}

			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				// On a server error or a failed request, the list is emptied.
				mlv_map_usually.setAdapter(null);
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				mlv_map_usually.setAdapter(null);
			}

		});

		sendVolleyRequest(requestInfo);

	}

	private void initListData(BaseBean bean, int layout, boolean isReset) {

		// Creates a new adapter on the first load or on a reset; later pages only notify the
		// existing adapter.
		if (commonAdapter == null || isReset) {

			commonAdapter = new CommonAdapter<AddressBean>(this,
					((AddressListBean) bean).databody, layout) {

				@Override
				public void convert(ViewHolder helper, AddressBean item) {
					helper.setText(R.id.tv_province, item.addr_province);
					helper.setText(R.id.tv_city, item.addr_city);
					helper.setText(R.id.tv_district, item.addr_county);
					helper.setText(R.id.tv_detail, item.addr_detail);
				}
			};

			mlv_map_usually.setAdapter(commonAdapter);

		} else {
			commonAdapter.notifyDataSetChanged();
		}

		mlv_map_usually.setOnItemClickListener(new onCommonLocationItemClickListener());

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Paging runs only on the saved-address tab; page 1 is reloaded with a reset.
		if (!btn_current_location.isChecked()) {
			page_index = 1;
			initAddressListHttp(true);
			new FinishRefresh(mlv_map_usually).execute();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!btn_current_location.isChecked()) {
			// Advances the page before requesting, and the result is appended rather than
			// replacing the list.
			page_index++;
			initAddressListHttp(false);
			new FinishRefresh(mlv_map_usually).execute();
		}
	}

	/**
	 * Handles a click on a saved address, using the same position - 1 offset and bounds check
	 * against databody's size.
	 */
	public class onCommonLocationItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (addressListBean != null) {
				if (addressListBean.databody.size() >= position) {

					// addressBean now refers to the listed saved address itself, and commonClick
					// keeps the geocode that follows the camera move from overwriting it.
					addressBean = addressListBean.databody.get(position - 1);

					commonClick = true;

					// Only when both coordinates are empty does it fall back to a POI search by
					// the detail text within the province; otherwise it moves the map and fills
					// the labels directly.
					if (TextUtils.isEmpty(addressBean.addr_latitude)
							&& TextUtils.isEmpty(addressBean.addr_longitude)) {
						doSearchQuery(addressBean.addr_detail,
								addressBean.addr_province);

					} else {
						toMoveMap(addressBean.addr_latitude,
								addressBean.addr_longitude);

						tv_city_marker.setText(addressBean.addr_province + " "
								+ addressBean.addr_city
								+ addressBean.addr_county);
						tv_desc_markers.setText(addressBean.addr_detail);

						if (TextUtils.isEmpty(addressBean.addr_county)) {
							if (TextUtils.isEmpty(addressBean.addr_city)) {
								setTitleContent(addressBean.addr_province);
							} else {
								setTitleContent(addressBean.addr_city);
							}
						} else {
							setTitleContent(addressBean.addr_county);
						}

					}

					if (addressBean != null) {

						et_search_city.setText(addressBean.addr_detail);
					}
				}
			}
		}
	}//onCommonLocationItemClickListener

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Uses the first tip whose district contains the address's province (when it has no city)
		// or its city, and searches that tip's name within the same area. If none matches, it
		// searches the first tip nationwide. Each branch records the new query as tipQuery so that
		// an empty result does not request tips again.
		if (rCode == 0) {
			
			for (int i = 0; i < tipList.size(); i++) {
				
				//没有市信息和匹配市信息提示
				if (TextUtils.isEmpty(addressBean.addr_city) && tipList.get(i).getDistrict().contains(addressBean.addr_province)) {
					doSearchQuery(tipList.get(i).getName(), addressBean.addr_province);
					tipQuery = query;
					return;
				}
				
				//有市信息和匹配市信息提示
				else if (!TextUtils.isEmpty(addressBean.addr_city) && tipList.get(i).getDistrict().contains(addressBean.addr_city)) {
					doSearchQuery(tipList.get(i).getName(), addressBean.addr_city);
					tipQuery = query;
					return;
				}
			}
			
			if (!tipList.isEmpty()) {
				doSearchQuery(tipList.get(0).getName(), "");
				tipQuery = query;
			}
			
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/*
	 * 获取POI信息默认SET列表框
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		// Builds pois from the result and inserts at index 0 a POI for the center itself, named by
		// street plus house number. Every entry then gets the result's province, city and
		// district. The list is refreshed only while the POI tab is checked, and the marker text
		// is updated in either case.
		if (rCode == 0) { // 搜索成功

			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				String addressName = result.getRegeocodeAddress()
						.getStreetNumber().getStreet()
						+ result.getRegeocodeAddress().getStreetNumber()
								.getNumber();

				pois = result.getRegeocodeAddress().getPois();
				pois.add(0, new PoiItem("0", new LatLonPoint(Double
						.valueOf(currentLatitude), Double
						.valueOf(currentLongitude)), "",addressName));

				for (int i = 0; i < pois.size(); i++) {
					pois.get(i).setCityName(
							result.getRegeocodeAddress().getCity());
					pois.get(i).setProvinceName(
							result.getRegeocodeAddress().getProvince());
					pois.get(i).setAdName(
							result.getRegeocodeAddress().getDistrict());
				}

				if (btn_current_location.isChecked()) {
					mlv_map_usually.setAdapter(new MapListAdapter(
							SearchableMapActivity.this, pois));
					mlv_map_usually.setOnItemClickListener(new OnMapItemClickListener(
							pois));
				}

				setMarkerContent(result.getRegeocodeAddress(), addressName);
			} else {
				ToastUtils.showLongToast("没有匹配结果");
			}
		} else {
			ToastUtils.showLongToast("请检查网络是否通畅");
		}

	}

	private void setMarkerContent(RegeocodeAddress regeocodeAddress,
			String addressMsg) {

		// commonClick is consumed here, and the saved address chosen by the user stays as the
		// address to return. Otherwise the labels, title and addressBean take the geocoded
		// province, city, district and street.
		if (commonClick) {
			commonClick = false;

			addressBean.addr_province = addressBean.addr_province;
			addressBean.addr_city = addressBean.addr_city;
			addressBean.addr_county = addressBean.addr_county;
			addressBean.addr_detail = addressBean.addr_detail;

		} else {

			tv_city_marker.setText(regeocodeAddress.getProvince() + " "
					+ regeocodeAddress.getCity() + " "
					+ regeocodeAddress.getDistrict());
			
			if (TextUtils.isEmpty(regeocodeAddress.getDistrict())) {
				if (TextUtils.isEmpty(regeocodeAddress.getCity())) {
					setTitleContent(regeocodeAddress.getProvince());
				} else {
					setTitleContent(regeocodeAddress.getCity());
				}
			} else {
				setTitleContent(regeocodeAddress.getDistrict());
			}

			tv_desc_markers.setText(addressMsg);
			addressBean.addr_province = regeocodeAddress.getProvince();
			addressBean.addr_city = regeocodeAddress.getCity();
			addressBean.addr_county = regeocodeAddress.getDistrict();
			addressBean.addr_detail = addressMsg;

		}
	}
	
	//设置标题
	private void setTitleContent(String title) {
		// Titles longer than 5 characters are cut to their first 3 followed by "...". Example: a
		// 6-character name shows 3 characters plus "...". title must be non-null.
		if (title.length() > 5) {
			CharSequence subSequence = title.subSequence(0, 3);
			center_title.setText(subSequence + "...");
		} else {
			center_title.setText(title);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map view is forwarded each lifecycle call right after the activity's own.
		map_send_goods.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		map_send_goods.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		map_send_goods.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		map_send_goods.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The slide animation runs on every finish, including after returning a result.
		overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
	}
}
