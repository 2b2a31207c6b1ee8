/*
 * Three linked NumberPicker columns let the user pick a province, a city and a county from a list
 * parsed out of the "linkage" asset. The constructors inflate the layout and find the pickers,
 * then wire value and scroll listeners and start DownloadTask. DownloadTask parses the JSON into
 * CitysBean off the UI thread, builds name arrays, and fills all three columns in onPostExecute.
 * After that, a province change rebuilds the city and county columns, and a city change rebuilds
 * the county column. Each value change reports the three names through OnLinkageChangedListener,
 * so setLinkageChangeListener must be called before the user turns any picker.
 */
package com.dorvozo.freight.logistics.map;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.map.bean.CitysBean;
import com.dorvozo.freight.logistics.utils.JsonUtils;
import com.dorvozo.freight.logistics.utils.NumberPickerUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.utils.ResUtil;

import java.util.ArrayList;

public class LinkageView extends RelativeLayout implements View.OnClickListener,
		View.OnTouchListener {
	private NumberPicker np_address_province;
	private NumberPicker np_address_city;
	private NumberPicker np_address_district;
	private Context context;
	private int sizeProvince;
	private int sizeCity;
	private int sizeDistrict;
	/**
	 * currentProvince indexes parser.databody.data, currentCity indexes that province's citys, and
	 * currentDistrict a city's countrys; the value listeners keep the first two in step with the
	 * pickers.
	 */
	public int currentCity = 0;
	public int currentDistrict = 0;
	public int currentProvince = 0;
	private int currentvalue;
	private String[] provinces;
	private String[] citys;
	private String[] districts;
	private DownloadTask parserTask;
	private View cityView;

	/**
	 * Parsed tree, assigned in doInBackground and read by every value callback; the callbacks also
	 * add blank county entries to it in place.
	 */
	private CitysBean parser;
	// While one picker scrolls, the other two are disabled and swallow touches
	private android.widget.NumberPicker.OnScrollListener provinceScollingListener = new android.widget.NumberPicker.OnScrollListener() {
		public void onScrollStateChange(NumberPicker view, int scrollState) {
			// True when the picker is idle. Only then are the other two pickers re-enabled and their
			// touch blocker removed.
			boolean isIdle = scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
			np_address_city.setEnabled(isIdle);
			np_address_district.setEnabled(isIdle);
			if (isIdle) {
				np_address_city.setOnTouchListener(null);
				np_address_district.setOnTouchListener(null);
			} else {
				np_address_city.setOnTouchListener(LinkageView.this);
				np_address_district.setOnTouchListener(LinkageView.this);
			}
		}
	};
	/**
	 * Same pattern as the province listener: while the city picker moves, the province and county
	 * pickers are disabled and swallow touches through onTouch.
	 */
	private android.widget.NumberPicker.OnScrollListener cityScollingListener = new android.widget.NumberPicker.OnScrollListener() {
		public void onScrollStateChange(NumberPicker view, int scrollState) {
			boolean isIdle = scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
			if (isIdle) {
				np_address_province.setOnTouchListener(null);
				np_address_district.setOnTouchListener(null);
			} else {
				np_address_province.setOnTouchListener(LinkageView.this);
				np_address_district.setOnTouchListener(LinkageView.this);
			}
			np_address_province.setEnabled(isIdle);
			np_address_district.setEnabled(isIdle);
		}
	};
	/**
	 * Same pattern for the county picker, freezing the province and city pickers until it is idle
	 * again.
	 */
	private android.widget.NumberPicker.OnScrollListener districtScollingListener = new android.widget.NumberPicker.OnScrollListener() {
		public void onScrollStateChange(NumberPicker view, int scrollState) {
			boolean isIdle = scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
			if (isIdle) {
				np_address_province.setOnTouchListener(null);
				np_address_city.setOnTouchListener(null);
			} else {
				np_address_province.setOnTouchListener(LinkageView.this);
				np_address_city.setOnTouchListener(LinkageView.this);
			}
			np_address_province.setEnabled(isIdle);
			np_address_city.setEnabled(isIdle);
		}
	};
	/**
	 * A county change rebuilds nothing; it only reports the names for the current province, city
	 * and the new county.
	 */
	private android.widget.NumberPicker.OnValueChangeListener mOnDistrictChangedListener = new android.widget.NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			setDistrictValue(newVal);
		}

		private void setDistrictValue(int newVal) {
			currentDistrict = newVal;
			// The city index is clamped to the province's last city, e.g. currentCity 5 in a
			// province with 3 cities uses index 2; the county index newVal is clamped the same way
			// against that city's county count.
			int cityIndex = currentCity >= parser.databody.data
					.get(currentProvince).citys.size() ? parser.databody.data
					.get(currentProvince).citys.size() - 1 : currentCity;
			mLinkageChangeListener.onLinkageChanged(
					parser.databody.data.get(currentProvince).province_name,
					parser.databody.data.get(currentProvince).citys
							.get(cityIndex).city_name,
					parser.databody.data
							.get(currentProvince).citys
							.get(cityIndex).countrys
							.get(newVal >= parser.databody.data
									.get(currentProvince).citys
									.get(cityIndex).countrys.size() ? parser.databody.data
									.get(currentProvince).citys
									.get(cityIndex).countrys.size() - 1
									: newVal).country_name);
		}
	};
	/**
	 * A city change rebuilds the county column for the new city and reports that city with its
	 * first county.
	 */
	private android.widget.NumberPicker.OnValueChangeListener mOnCityChangedListener = new android.widget.NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			setCityValue(newVal);
		}

		private void setCityValue(int newVal) {
			currentCity = newVal;

			// A city with no counties gets a fresh list holding one blank entry (id 1, name " ").
			// This gives the county picker at least one row and keeps the countrys.get(0) in the
			// report below valid. The entry stays in parser, so later visits to that city find
			// size 1.
			sizeDistrict = parser.databody.data.get(currentProvince).citys
					.get(currentCity).countrys.size();
			if (sizeDistrict <= 0) {
				parser.databody.data.get(currentProvince).citys
						.get(currentCity).countrys = new ArrayList<CitysBean.Databody.Data.Citys.Countrys>();
				CitysBean.Databody.Data.Citys.Countrys countrys = parser.databody.data.get(currentProvince)
						.citys.get(currentCity).new Countrys();
				countrys.country_id = 1;
				countrys.country_name = " ";
				sizeDistrict = 1;
				parser.databody.data.get(currentProvince).citys
						.get(currentCity).countrys.add(countrys);
			}
			districts = new String[sizeDistrict];
			for (int i = 0; i < sizeDistrict; i++) {

				districts[i] = parser.databody.data.get(currentProvince).citys
						.get(currentCity).countrys.get(i).country_name;
			}
			// The max is lowered to 0 before the array is swapped because NumberPicker rejects
			// displayed values shorter than its current range; e.g. an old max of 9 with a new
			// 3-name array would fail, so the max is set to length - 1 only afterwards.
			np_address_district.setMaxValue(0);
			np_address_district.setDisplayedValues(districts);
			np_address_district.setMaxValue(districts.length - 1);
			mLinkageChangeListener
					.onLinkageChanged(
							parser.databody.data.get(currentProvince).province_name,
							parser.databody.data
									.get(currentProvince).citys
									.get(newVal >= parser.databody.data
											.get(currentProvince).citys.size() ? parser.databody.data
											.get(currentProvince).citys.size() - 1
											: newVal).city_name,
							parser.databody.data
									.get(currentProvince)
									.citys
									.get(newVal >= parser.databody.data
											.get(currentProvince).citys.size() ? parser.databody.data
											.get(currentProvince).citys.size() - 1
											: newVal).countrys.get(0).country_name);
		}
	};
	/**
	 * A province change resets currentCity to 0 and rebuilds both lower columns from the
	 * province's first city. It then reports that province, its first city and that city's first
	 * county.
	 */
	private android.widget.NumberPicker.OnValueChangeListener mOnProvinceChangedListener = new android.widget.NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			setProvinceValue(newVal);
		}

		private void setProvinceValue(int newVal) {
			currentProvince = newVal;
			currentCity = 0;
			initCity(newVal);
			initDistrict(newVal);
			mLinkageChangeListener.onLinkageChanged(
					parser.databody.data.get(newVal).province_name,
					parser.databody.data.get(newVal).citys.get(0).city_name,
					parser.databody.data.get(newVal).citys.get(0).countrys
							.get(0).country_name);

		}
	};

	/**
	 * Each constructor runs initView before initData, because initData registers listeners on the
	 * picker fields that initView assigns.
	 */
	public LinkageView(Context context) {
		super(context);
		this.context = context;
		initView();
		initData();
	}

	public LinkageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		initData();
	}

	public LinkageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
		initData();
	}

	public interface OnLinkageChangedListener {
		public void onLinkageChanged(String province, String city,
				String district);
	}

	private OnLinkageChangedListener mLinkageChangeListener;

	public void setLinkageChangeListener(
			OnLinkageChangedListener linkageChangeListener) {
		this.mLinkageChangeListener = linkageChangeListener;
	}

	/**
	 * The listeners are registered before the parse starts. The text colour is applied here and
	 * applied again to the province picker once its values arrive in onPostExecute.
	 */
	private void initData() {
		np_address_province
				.setOnValueChangedListener(mOnProvinceChangedListener);
		np_address_city.setOnValueChangedListener(mOnCityChangedListener);
		np_address_district
				.setOnValueChangedListener(mOnDistrictChangedListener);
		parserTask = new DownloadTask();
		np_address_province.setOnScrollListener(provinceScollingListener);
		np_address_city.setOnScrollListener(cityScollingListener);
		np_address_district.setOnScrollListener(districtScollingListener);
		parserTask.execute(currentCity, currentDistrict);
		NumberPickerUtil.setNumberPickerTextColor(np_address_province);
		NumberPickerUtil.setNumberPickerTextColor(np_address_city);
		NumberPickerUtil.setNumberPickerTextColor(np_address_district);
	}

	private void initDistrict(int newVal) {
		// Always uses the first city of the given province, matching what setProvinceValue
		// reports. A first city with no counties gets the same blank entry as in setCityValue.
		sizeDistrict = parser.databody.data.get(newVal).citys.get(0).countrys
				.size();
		if (sizeDistrict <= 0) {
			CitysBean.Databody.Data.Citys.Countrys countrys = parser.databody.data.get(newVal)
					.citys.get(0).new Countrys();
			countrys.country_id = 1;
			countrys.country_name = " ";
			sizeDistrict = 1;
			parser.databody.data.get(newVal).citys.get(0).countrys.add(countrys);
		}
		districts = new String[sizeDistrict];
		for (int i = 0; i < sizeDistrict; i++) {

			districts[i] = parser.databody.data.get(newVal).citys.get(0).countrys
					.get(i).country_name;
		}
		setDistrict(districts);
	}

	/**
	 * Lowers the max to 0 first so that a shorter array does not conflict with the old range, as
	 * in the city listener.
	 */
	private void setDistrict(String[] districts) {
		np_address_district.setMaxValue(0);
		np_address_district.setDisplayedValues(districts);
		np_address_district.setMaxValue(districts.length - 1);
	}

	/**
	 * Builds the city-name array for the province at index newVal and loads it into the city
	 * picker.
	 */
	private void initCity(int newVal) {
		sizeCity = parser.databody.data.get(newVal).citys.size();
		citys = new String[sizeCity];
		for (int i = 0; i < sizeCity; i++) {
			citys[i] = parser.databody.data.get(newVal).citys.get(i).city_name;
		}
		setCity(citys);
	}

	private void setCity(String[] citys) {
		np_address_city.setMaxValue(0);
		np_address_city.setDisplayedValues(citys);
		np_address_city.setMaxValue(citys.length - 1);

	}

	/**
	 * The layout is inflated with this view as root, so the three pickers become children of this
	 * RelativeLayout.
	 */
	private void initView() {
		cityView = View.inflate(context, R.layout.popwindow_map_city_np, this);
		np_address_province = (NumberPicker) cityView
				.findViewById(R.id.np_address_province);
		np_address_city = (NumberPicker) cityView
				.findViewById(R.id.np_address_city);
		np_address_district = (NumberPicker) cityView
				.findViewById(R.id.np_address_district);
	}

	/**
	 * The confirm and cancel button ids are handled the same way: both just close the popup
	 * through PopupWindowUtils.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_popwindow_queding:
			PopupWindowUtils.cancelPopup(context);
			break;
		case R.id.btn_popwindow_cancel:
			PopupWindowUtils.cancelPopup(context);
			break;
		}
	}

	/**
	 * Parses and builds arrays on a background thread, then touches the pickers only in
	 * onPreExecute and onPostExecute, which run on the UI thread.
	 */
	class DownloadTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first child of each picker is made non-focusable. In the platform widget that
			// child is the picker's text input, so tapping a value does not give it focus for
			// typing.
			np_address_province.getChildAt(0).setFocusable(false);
			np_address_city.getChildAt(0).setFocusable(false);
			np_address_district.getChildAt(0).setFocusable(false);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// After parsing, the province list is indexed with currentCity and its city list with
			// currentDistrict. Both are 0 at construction, so the first columns show the first
			// province's cities and the first city's counties.
			parser = JsonUtils.parser(ResUtil.getFromAssets(context, "linkage"),
					CitysBean.class);
			sizeProvince = parser.databody.data.size();
			provinces = new String[sizeProvince];
			for (int i = 0; i < sizeProvince; i++) {
				provinces[i] = parser.databody.data.get(i).province_name;
			}
			sizeCity = parser.databody.data.get(currentCity).citys.size();
			citys = new String[sizeCity];
			for (int i = 0; i < sizeCity; i++) {
				citys[i] = parser.databody.data.get(currentCity).citys.get(i).city_name;
			}

			sizeDistrict = parser.databody.data.get(currentCity).citys
					.get(currentDistrict).countrys.size();
			districts = new String[sizeDistrict];
			for (int i = 0; i < sizeDistrict; i++) {

				districts[i] = parser.databody.data.get(currentCity).citys
						.get(currentDistrict).countrys.get(i).country_name;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The min is set to 0 and the displayed values are set while the max is still at its
			// initial value; the max becomes size - 1 last so the range never exceeds the array.
			np_address_province.setMinValue(0);
			np_address_province.setDisplayedValues(provinces);
			np_address_province.setMaxValue(sizeProvince - 1);
			np_address_province.invalidate();
			NumberPickerUtil.setNumberPickerTextColor(np_address_province);
			np_address_city.setMinValue(0);
			np_address_city.setDisplayedValues(citys);
			np_address_city.setMaxValue(sizeCity - 1);
			np_address_city.invalidate();
			np_address_district.setMinValue(0);
			np_address_district.setDisplayedValues(districts);
			np_address_district.setMaxValue(sizeDistrict - 1);
			np_address_district.invalidate();
		}
	}

	/**
	 * Returning true consumes every touch event, so a picker that has this view as its touch
	 * listener ignores gestures while another picker scrolls.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
