/*
 * Two-tab page: a RadioGroup and a LazyViewPager kept in sync, showing CarManagerView at position
 * 0 and DriverListView at position 1. initView inflates the layout and looks up title views in the
 * host activity; initData then uses them, so it must come after. The adapter creates each page
 * view once and caches it in mViewMap. Paging back therefore reuses the same view and its loaded
 * data instead of building and fetching again. A checked radio moves the pager, and a selected
 * page checks the radio at the same child index.
 */
package com.dorvozo.freight.logistics.mycar;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.view.LazyViewPager;

import java.util.HashMap;

//我的车辆
public class MyCarFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, LazyViewPager.OnPageChangeListener{
	
	private View fragment_my_car;
	private RadioGroup rg_my_car;
	private RadioButton rbtn_car_manager, rbtn_driver_manager;
	private LazyViewPager nvp_my_car;
	/**
	 * Caches page views by position; entries are never removed, even when destroyItem detaches a
	 * view.
	 */
	private HashMap<Integer, View> mViewMap = new HashMap<Integer, View>();
	private FragmentManager fragmentManager;
	public static TextView tv_totle_message_my_car;
	
	TextView center_title,right_text;
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		center_title = (TextView) getActivity().findViewById(R.id.center_title);
		// These views belong to the host activity's layout, not this fragment's.
		right_text = (TextView) getActivity().findViewById(R.id.right_text);
		
		fragment_my_car = View.inflate(mActivity, R.layout.fragment_my_car, null);
		rg_my_car = (RadioGroup) fragment_my_car.findViewById(R.id.rg_my_car);
		rbtn_car_manager = (RadioButton) fragment_my_car.findViewById(R.id.rbtn_car_manager);
		rbtn_driver_manager = (RadioButton) fragment_my_car.findViewById(R.id.rbtn_driver_manager);
		nvp_my_car = (LazyViewPager) fragment_my_car.findViewById(R.id.nvp_my_car);
		return fragment_my_car;
	}

	@Override
	public void initData(FragmentManager fragmentManager) {
		this.fragmentManager =  fragmentManager;
		center_title.setText("我的车辆");
		right_text.setText("");
		// The listener is set before the first radio is checked, so that check goes through
		// onCheckedChanged.
		rg_my_car.setOnCheckedChangeListener(this);
		rbtn_car_manager.setChecked(true);
		
		MyCarPageAdapter myCarPageAdapter=new MyCarPageAdapter();
		nvp_my_car.setAdapter(myCarPageAdapter);
		nvp_my_car.setOnPageChangeListener(this);
		
	}
	
	
	public class MyCarPageAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// Fixed at two pages, so instantiateItem only sees positions 0 and 1.
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view from the pager but keeps it in mViewMap, so a cached view can be
			// added again later.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Any position other than 0 or 1 would return null.
			LinearLayout v = null;
			if (position == 0) {//车辆管理
				if (mViewMap.get(position) == null) {
					v = new CarManagerView(mActivity);
					mViewMap.put(position, v);
				} else {
					v = (CarManagerView) mViewMap.get(position);
				}
				container.addView(v);
			} else if (position == 1) {//司机管理
				if (mViewMap.get(position) == null) {
					v = new DriverListView(mActivity);
					mViewMap.put(position, v);
				} else {
					v = (DriverListView) mViewMap.get(position);
				}
				container.addView(v);
			}
			return v;
		}
	}

	
	/**
	 * Jumps without animation (false) to the page matching the checked button.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
			case R.id.rbtn_car_manager://车辆管理
				nvp_my_car.setCurrentItem(0, false);
				break;
			case R.id.rbtn_driver_manager://司机管理
				nvp_my_car.setCurrentItem(1, false);
				break;
			default:
				break;
		}
		
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Relies on the radio buttons being the group's first children, in page order.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton)rg_my_car.getChildAt(position)).setChecked(true);
	
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
}
