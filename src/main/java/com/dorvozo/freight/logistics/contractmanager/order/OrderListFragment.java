/*
 * Shows a contract's orders as six pages, one for each status radio button (all, to load, to
 * unload, rejected, to confirm, to pay), kept in step in both directions. `stateType` holds the
 * current page index. It comes from the constructor arguments and changes on each page selection.
 * `initData` builds the pager adapter after a delay. On a later pass it rebuilds the pages only
 * when the activity's notify flag is set, then clears the flag. Pages come from an
 * `OrderListFactory`, and each page reports status counts back through `getOrderStateCount`, which
 * rewrites the button labels.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.view.LazyViewPager;
import com.dorvozo.freight.logistics.contractmanager.bean.OrderListBean;
import com.dorvozo.freight.logistics.factory.OrderListFactory;
import com.dorvozo.freight.logistics.utils.FormUtils;

/**
 * 订单列表
 *
 */
@SuppressLint("ValidFragment")
public class OrderListFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,OrderView.OrderStateCount, LazyViewPager.OnPageChangeListener{

	private LazyViewPager nvp_order;
	private RadioGroup rg_contract;
	private OrderPagerAdapter orderPagerAdapter;
	private View orderView;
	private OrderListFactory instanceOrder;
	private TextView center_title;
	private TextView right_text;
	/**
	 * Runs the delayed setup in `initData` and the delayed progress dismissal in `finishUpdate`,
	 * both on the thread that created the fragment.
	 */
	Handler mHandler = new Handler();
	/**
	 * Page index from 0 to 5, in the same order as the radio buttons in `rg_contract`.
	 */
	int stateType;
	String contract_id;


	/**
	 * Values go into the arguments as well as the fields so that `onCreate` can restore them on an
	 * instance built with the empty constructor.
	 */
	public OrderListFragment(int stateType, String contract_id) {
		this.stateType = stateType;
		this.contract_id = contract_id;
		Bundle arguments = new Bundle();
		arguments.putInt("stateType", stateType);
		arguments.putString("contract_id", contract_id);
		setArguments(arguments);
	}

	/**
	 * Used when the system re-creates the fragment; `onCreate` then fills `stateType` and
	 * `contract_id` from the arguments.
	 */
	public OrderListFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system re-creates has only its arguments. One passed in an Intent has
		// none and keeps its fields.
		if (getArguments() != null) {
			stateType = getArguments().getInt("stateType");
			contract_id = getArguments().getString("contract_id");
		}
	}


	/**
	 * The inflated view is reused across view creations. It must be removed from its old parent
	 * first, if it still has one, because a View can have only one parent.
	 */
	public View getPersistentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResId) {
		if (orderView == null) {
			orderView = inflater.inflate(layoutResId, container, false);
        } else {
        	ViewGroup parent = (ViewGroup) orderView.getParent();
        	if (parent != null) {
        		parent.removeView(orderView);
        	}
        }
		return orderView;
	}


	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		center_title = (TextView) getActivity().findViewById(R.id.center_title);
		right_text = (TextView) getActivity().findViewById(R.id.right_text);
		// Because the view is reused, a returning fragment keeps its pager and radio group, and
		// the `null` adapter check in `initData` can tell a first visit from a later one.
		orderView = getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_order_list);
		rg_contract = (RadioGroup) orderView.findViewById(R.id.rg_contract);
		nvp_order = (LazyViewPager) orderView.findViewById(R.id.nvp_order);
		nvp_order.setOffscreenPageLimit(0);
		return orderView;
	}


	/**
	 * 更新各状态的订单数量
	 * @param bean
	 */
	private void setRadioButton(OrderListBean bean) {
		((RadioButton) orderView.findViewById(R.id.rbtn_all_order)).setText("全部\n(" + FormUtils.getNum(bean.databody.all_orders) + ")");
		((RadioButton) orderView.findViewById(R.id.rbtn_wait_upload_order)).setText("待装车\n(" + FormUtils.getNum(bean.databody.pending_load) + ")");
		((RadioButton) orderView.findViewById(R.id.rbtn_wait_download_order)).setText("待卸货\n(" + FormUtils.getNum(bean.databody.pending_unload) + ")");
		((RadioButton) orderView.findViewById(R.id.rbtn_bohui_order)).setText("已驳回\n(" + FormUtils.getNum(bean.databody.reject) + ")");
		((RadioButton) orderView.findViewById(R.id.rbtn_wait_check_order)).setText("待确认\n(" + FormUtils.getNum(bean.databody.pending_confirm) + ")");
		((RadioButton) orderView.findViewById(R.id.rbtn_wait_pay_order)).setText("待付款\n(" + FormUtils.getNum(bean.databody.pending_pay) + ")");
	}


	@Override
	public void initData(FragmentManager fragmentManager) {
		// The 650 ms delay defers adapter and listener setup, while the title is set at once
		// below. On a first visit the adapter is created. On a later visit the pages are rebuilt
		// only if the notify flag is set.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				instanceOrder = getOrderFactory();
				if (null == orderPagerAdapter) {
					orderPagerAdapter = new OrderPagerAdapter();
					nvp_order.setAdapter(orderPagerAdapter);
					nvp_order.setCurrentItem(stateType,false);
				}else if (((CommonActivity)mActivity).getNotifyOrderListState()) {
					// Setting the adapter again makes `getItemPosition` return `POSITION_NONE`, so
					// every page is re-created. The flag is cleared so the next return does not
					// reload.
					instanceOrder.setIsRefresh();
					nvp_order.setAdapter(orderPagerAdapter);
					nvp_order.setCurrentItem(stateType,false);
					((CommonActivity)mActivity).setNotifyOrderListState(false);
				}
				
				// Listeners are added only after the adapter and current page are set; the button
				// check that follows then moves the pager to the same page.
				rg_contract.setOnCheckedChangeListener(OrderListFragment.this);
				nvp_order.setOnPageChangeListener(OrderListFragment.this);
				((RadioButton)rg_contract.getChildAt(stateType)).setChecked(true);
			}
		}, 650);
		
		center_title.setText("合同订单");
		right_text.setText("");
	}


	public OrderListFactory getOrderFactory() {
		if (null == instanceOrder) {
			instanceOrder = new OrderListFactory();
		}
		return instanceOrder;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each button id maps to a fixed page index matching its position in `rg_contract`;
		// unknown ids are ignored.
		switch (checkedId) {
		case R.id.rbtn_all_order:
			nvp_order.setCurrentItem(0,false);
			break;
		case R.id.rbtn_wait_upload_order:
			nvp_order.setCurrentItem(1,false);
			break;
		case R.id.rbtn_wait_download_order:
			nvp_order.setCurrentItem(2,false);
			break;
		case R.id.rbtn_bohui_order:
			nvp_order.setCurrentItem(3,false);
			break;
		case R.id.rbtn_wait_check_order:
			nvp_order.setCurrentItem(4,false);
			break;
		case R.id.rbtn_wait_pay_order:
			nvp_order.setCurrentItem(5,false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {
		// Stores the page so a later rebuild returns to it, marks the factory for refresh and
		// checks the matching button to keep the tabs in step with swipes.
		stateType = position;
		if (null != instanceOrder) {
			((BaseActivity) mActivity).showProgress(false);
			instanceOrder.setIsRefresh();
		}
		((RadioButton)rg_contract.getChildAt(position)).setChecked(true);
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}


	@Override
	public void getOrderStateCount(OrderListBean bean) {
		// Called by each page with fresh counts so all six labels are updated together.
		setRadioButton(bean);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On request code 3001 with result 200, the pages are rebuilt at the current `stateType`,
		// as in `initData`, and the notify flag is cleared.
		if(requestCode == 3001 && resultCode == 200){       
			if (null != instanceOrder) {
				((BaseActivity) mActivity).showProgress(false);
				instanceOrder.setIsRefresh();
				nvp_order.setAdapter(orderPagerAdapter);
				nvp_order.setCurrentItem(stateType,false);
				((CommonActivity)mActivity).setNotifyOrderListState(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	protected class OrderPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count equals the number of radio buttons, so adding a button adds a page
			// and needs a matching case in `onCheckedChanged`.
			return rg_contract.getChildCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The factory builds the page for this status and contract. The fragment is registered
			// as its count callback so loaded counts reach the tab labels.
			OrderView orderView = instanceOrder.createView(position, mActivity, contract_id,OrderListFragment.this);
			container.addView(orderView);
			orderView.setStateCount(OrderListFragment.this);
			return orderView;
		}
		
		@Override
		public int getItemPosition(Object object) {
		    // 数据变化时让所有页面重新创建
		    return POSITION_NONE;
		}
		
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Dismisses the progress shown by `onPageSelected` or `onActivityResult` 600 ms after
			// each pager update, whether or not progress was shown.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					((BaseActivity) mActivity).dissmissProgress();
				}
			}, 600);
		}
	}
}
