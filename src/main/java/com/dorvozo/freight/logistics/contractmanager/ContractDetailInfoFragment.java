/*
 * Shows one freight contract's details, loaded from the server by contract id, and offers order
 * lists, map views, calls and contract actions from that screen. initView binds the widgets. When
 * isRefresh is true, onResume posts the detail request. On success the response is stored, and
 * initContractDetailData fills the widgets, records contract_status and wires the map and call
 * icons. onClick dispatches every click registered with this fragment by view id, and which popup
 * entries are active depends on contract_status. The delete, republish, change-publish and
 * cancel-publish requests share one pattern: show progress, post contract_id, dismiss progress on
 * every outcome; on success delete goes back while the other three reload the detail.
 */
package com.dorvozo.freight.logistics.contractmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.contractmanager.bean.ContractDetailBean;
import com.dorvozo.freight.logistics.contractmanager.order.OrderListFragment;
import com.dorvozo.freight.logistics.map.MapActivity;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.sendgoods.SendGoodsActivity;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ScreenUtils;
import com.dorvozo.freight.logistics.utils.SoftInputUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;

/**
 * The lint check is suppressed because of the one-argument constructor; that constructor also
 * writes the id into the arguments bundle, so an instance the system re-creates through the
 * no-argument constructor can still read it in onCreate.
 */
@SuppressLint("ValidFragment")
public class ContractDetailInfoFragment extends BaseFragment implements OnClickListener {
	private static final long serialVersionUID = 1L;
	/**
	 * True means the next onResume reloads the detail. It starts true so the first resume loads.
	 * Handlers that open an order list, a map or a call set it false so that coming back keeps the
	 * shown data, and the edit-contract item sets it true so the return reloads the edited
	 * contract.
	 */
	private boolean isRefresh = true;
	////////////////////底部的一些控件///////////////////
	LinearLayout all_state_ll, wait_load_ll, wait_discharge_ll, wait_ensure_ll, wait_pay_ll;
	TextView all_state_number, wait_load_number_tv, wait_discharge_number_tv, wait_ensure_number_tv, wait_pay_number_lv, bohui_number_tv;
	////////////////////// 最上面的部分/////////////////////////
	TextView center_title, right_text;

	/**
	 * view is the fragment's root, kept across initView calls by getPersistentView; popup_view
	 * holds the content view of the last popup shown from onClick.
	 */
	View view, popup_view;
	ImageView consignee_mobile_iv,shipper_mobile_iv;
	TextView contract_status_tv, contract_number_tv,place_load_tv,place_discharge_tv,create_time_tv,wait_receive_order_tv,
	load_date_tv,load_time_tv,discharge_time_tv,shipper_name_tv,consignee_name_tv,load_type_labe_tv,load_length_labe_tv,rate_nutural_loss_tv,load_price_tv,
	finish_send_order_tv,tv_num_fache,plan_per_time,detail_place_load_tv,detail_place_dischargr_tv,pay_mode_tv,mark_tv;
	ImageView iv_place_load,iv_dischargr;
	TextView coal_type_tv, plane_send_order_tv, coal_price_tv, info_price_tv, discharge_price_tv, price_unit_tv;
	/**
	 * Assigned only when the change-publish popup is built; the popup's cancel and confirm
	 * branches and mHandler read it afterwards.
	 */
	EditText popoup_wait_order_et;
	/**
	 * Holds the last successful detail response; it stays null until the first load succeeds, and
	 * the popup branches in onClick read the counts from it.
	 */
	ContractDetailBean contractDetailBean;
	/**
	 * contract_status is the status string from the last load, parsed as an int in the switches
	 * below with the codes 0 to 4; it is null before the first success.
	 */
	String contract_id,contract_status;
	ScrollView scroll;

	/**
	 * Keeps the id both in the field and in the arguments, so onCreate can restore it when the
	 * system re-creates the fragment.
	 */
	public ContractDetailInfoFragment(String contract_id) {
		super();
		this.contract_id=contract_id;
		Bundle arguments = new Bundle();
		arguments.putString("contract_id", contract_id);
		setArguments(arguments);
	}

	/**
	 * Needed for system re-creation; contract_id then comes only from the arguments read in
	 * onCreate.
	 */
	public ContractDetailInfoFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system re-creates has only its arguments. One passed in an Intent has
		// none and keeps its fields.
		if (getArguments() != null) {
			contract_id = getArguments().getString("contract_id");
		}
	}

	/**
	 * The inflated view is kept and reused for later calls. On reuse it is first detached from its
	 * old parent when it still has one (the fragment manager has usually removed it already),
	 * because an Android view can have only one parent and adding it to the new container would
	 * throw otherwise.
	 */
	public View getPersistentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {
		if (view == null) {
			view = inflater.inflate(layout, container, false);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title and the right-hand action text belong to the hosting activity's layout, not to
		// this fragment's view, so they are looked up through mActivity.
		center_title = (TextView) mActivity.findViewById(R.id.center_title);
		right_text = (TextView) mActivity.findViewById(R.id.right_text);
		right_text.setOnClickListener(this);
		// On a repeated call the same root view and the same child widgets are returned, so the
		// lookups below find views that may already hold data from an earlier load.
		view = getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_contract_manager_detail_info);
		scroll = (ScrollView) view.findViewById(R.id.scroll);
		contract_status_tv = (TextView) view.findViewById(R.id.contract_status_tv);
		contract_number_tv = (TextView) view.findViewById(R.id.contract_number_tv);
		create_time_tv = (TextView) view.findViewById(R.id.create_time_tv);
		coal_type_tv = (TextView) view.findViewById(R.id.coal_type_tv);
		price_unit_tv = (TextView) view.findViewById(R.id.price_unit_tv);
		plane_send_order_tv = (TextView) view.findViewById(R.id.plane_send_order_tv);
		finish_send_order_tv = (TextView) view.findViewById(R.id.finish_send_order_tv);
		tv_num_fache = (TextView) view.findViewById(R.id.tv_num_fache);
		plan_per_time= (TextView) view.findViewById(R.id.plan_per_time);
		wait_receive_order_tv = (TextView) view.findViewById(R.id.wait_receive_order_tv);
		place_load_tv=(TextView) view.findViewById(R.id.place_load_tv);
		iv_place_load=(ImageView) view.findViewById(R.id.iv_place_load);
		detail_place_load_tv=(TextView) view.findViewById(R.id.detail_place_load_tv);
		place_discharge_tv=(TextView) view.findViewById(R.id.place_discharge_tv);
		iv_dischargr=(ImageView) view.findViewById(R.id.iv_dischargr);
		detail_place_dischargr_tv=(TextView) view.findViewById(R.id.detail_place_dischargr_tv);
		load_date_tv=(TextView) view.findViewById(R.id.load_date_tv);
		load_time_tv=(TextView) view.findViewById(R.id.load_time_tv);
		discharge_time_tv=(TextView) view.findViewById(R.id.discharge_time_tv);
		load_type_labe_tv=(TextView) view.findViewById(R.id.load_type_labe_tv);
		load_length_labe_tv=(TextView) view.findViewById(R.id.load_length_labe_tv);
		shipper_name_tv=(TextView) view.findViewById(R.id.shipper_name_tv);
		shipper_mobile_iv=(ImageView) view.findViewById(R.id.shipper_mobile_iv);
		consignee_name_tv=(TextView) view.findViewById(R.id.consignee_name_tv);
		consignee_mobile_iv=(ImageView) view.findViewById(R.id.consignee_mobile_iv);
		coal_price_tv=(TextView) view.findViewById(R.id.coal_price_tv);
		rate_nutural_loss_tv=(TextView) view.findViewById(R.id.rate_nutural_loss_tv);
		info_price_tv=(TextView) view.findViewById(R.id.info_price_tv);
		discharge_price_tv=(TextView) view.findViewById(R.id.discharge_price_tv);
		load_price_tv=(TextView) view.findViewById(R.id.load_price_tv);
		pay_mode_tv=(TextView) view.findViewById(R.id.pay_mode_tv);
		mark_tv=(TextView) view.findViewById(R.id.mark_tv);
		//整个订单有几种状态
		all_state_ll = (LinearLayout) view.findViewById(R.id.all_state_ll);
		all_state_number = (TextView) view.findViewById(R.id.all_state_number);
		bohui_number_tv = (TextView) view.findViewById(R.id.bohui_number_tv);

		wait_load_ll = (LinearLayout) view.findViewById(R.id.wait_load_ll);
		wait_load_number_tv = (TextView) view.findViewById(R.id.wait_load_number_tv);

		wait_discharge_ll = (LinearLayout) view.findViewById(R.id.wait_discharge_ll);
		wait_discharge_number_tv = (TextView) view.findViewById(R.id.wait_discharge_number_tv);

		wait_ensure_ll = (LinearLayout) view.findViewById(R.id.wait_ensure_ll);
		wait_ensure_number_tv = (TextView) view.findViewById(R.id.wait_ensure_number_tv);

		wait_pay_ll = (LinearLayout) view.findViewById(R.id.wait_pay_ll);
		wait_pay_number_lv = (TextView) view.findViewById(R.id.wait_pay_number_lv);

		// The rejected-orders row is not kept in a field; only its click matters, and it is
		// handled in onClick like the other bottom rows.
		view.findViewById(R.id.bohui_ll).setOnClickListener(this);
		all_state_ll.setOnClickListener(this);
		wait_load_ll.setOnClickListener(this);
		wait_discharge_ll.setOnClickListener(this);
		wait_ensure_ll.setOnClickListener(this);
		wait_pay_ll.setOnClickListener(this);
		return view;
	}


	@Override
	public void initData(FragmentManager fragmentManager) {
		super.initData(fragmentManager);
		// The cast assumes the host is a CommonActivity, the same assumption the order-list
		// branches in onClick make.
		center_title.setText("合同详情");
		((CommonActivity) mActivity).setRightBtnImg(R.drawable.operate_iv);
	}


	@Override
	public void onResume() {
		super.onResume();
		if(isRefresh){
			// The action text stays hidden until initContractDetailData sets its visibility from
			// the loaded status.
			right_text.setVisibility(View.INVISIBLE);
			// The load starts 650 ms after resume on a new Handler, not immediately.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					initContractDetailHttp();
				}
			}, 650);
		}else if(contract_status!=null){
			// Back from a page opened here: right_text is shown again as the loaded status wants it.
			right_text.setVisibility("2".equals(contract_status)?View.GONE:View.VISIBLE);
		}

	}

	/**
	 * Posts contract_id to the detail endpoint and has the response parsed into
	 * ContractDetailBean. Success shows the scroll content and hides the no-data panel; a server
	 * error or a network failure does the reverse, each with its own image and message in that
	 * panel.
	 */
	private void initContractDetailHttp() {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contract_id", contract_id);
		RequestInfo jsonRequestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.CONTRACTDETAIL, params);
		jsonRequestInfo.setRequestCallBack(new PResponseCallBack(ContractDetailBean.class, false, mActivity) {

			@Override
			public void onSuccess(BaseBean responseData) {
				((BaseActivity) mActivity).dissmissProgress();
				// Stored before the widgets are filled, because the popup branches in onClick
				// later read plan_orders, already_send_orders and order_pending from it.
				contractDetailBean=(ContractDetailBean) responseData;
				scroll.setVisibility(View.VISIBLE);
				LinearLayout loadNoData = (LinearLayout) view.findViewById(R.id.pull_scroll_no);
				loadNoData.setVisibility(View.INVISIBLE);
				initContractDetailData(responseData);
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				super.onError(errorCode, errorMsg);
				((BaseActivity) mActivity).dissmissProgress();
				scroll.setVisibility(View.INVISIBLE);
				LinearLayout loadNoData = (LinearLayout) view.findViewById(R.id.pull_scroll_no);
				loadNoData.setVisibility(View.VISIBLE);
				ImageView showImage = (ImageView) loadNoData.findViewById(R.id.show_iv);
				showImage.setImageResource(R.drawable.load_faliture);
				((TextView) loadNoData.findViewById(R.id.show_tv)).setText("加载失败，请重新加载!");
			}

			@Override
			public void onRequestFailure(String failureMsg) {
				super.onRequestFailure(failureMsg);
				((BaseActivity) mActivity).dissmissProgress();
				scroll.setVisibility(View.INVISIBLE);
				LinearLayout loadNoData = (LinearLayout) view.findViewById(R.id.pull_scroll_no);
				loadNoData.setVisibility(View.VISIBLE);
				ImageView showImage = (ImageView) loadNoData.findViewById(R.id.show_iv);
				showImage.setImageResource(R.drawable.network_faliture);
				((TextView) loadNoData.findViewById(R.id.show_tv)).setText("网络故障，请设置您的网络!");
			}

			@Override
			public void setPopupWindowOnclick(TextView tv, Activity activity) {
				// Passes the fragment's own activity to the base handler in place of the activity
				// it was given.
				super.setPopupWindowOnclick(tv, ContractDetailInfoFragment.this.mActivity);
			}

		});
		((BaseActivity) mActivity).sendVolleyRequest(jsonRequestInfo);

	}


	/**
	 * Fills every widget from the response's databody, then wires the map and call icons. Each run
	 * sets new listeners, so they always capture the contractInfo of the latest load.
	 */
	public void initContractDetailData(BaseBean baseBean) {
		// Declared final so the anonymous click listeners below can capture it.
		final ContractDetailBean.ContractInfo	contractInfo=((ContractDetailBean) baseBean).databody;
		//详情第一排数据
		contract_number_tv.setText("合同号:" + contractInfo.contract_id);
		// Saved for onClick, where it selects the popup entries, and for onResume, where it sets
		// the action text's visibility after returning from another page.
		contract_status=contractInfo.contract_status;
		// Status 2 hides the action text and the other four codes show it; a code outside 0 to 4
		// matches no case and leaves both the label and the visibility unchanged.
		switch (Integer.parseInt(contract_status)) {
		case 0:
			right_text.setVisibility(View.VISIBLE);
			contract_status_tv.setText("已发布");
			break;
		case 1:
			right_text.setVisibility(View.VISIBLE);
			contract_status_tv.setText("进行中");
			break;
		case 2:
			right_text.setVisibility(View.GONE);
			contract_status_tv.setText("已完成");
			break;
		case 3:
			right_text.setVisibility(View.VISIBLE);
			contract_status_tv.setText("已取消");
			break;
		case 4:
			right_text.setVisibility(View.VISIBLE);
			contract_status_tv.setText("已过期");
			break;
		}
		create_time_tv.setText(contractInfo.contract_create_time);
		coal_type_tv.setText(contractInfo.cargo_name);
		price_unit_tv.setText(FormUtils.getNum(contractInfo.freight_unit_price) + " 元/吨");
		plane_send_order_tv.setText(FormUtils.getNum(contractInfo.plan_orders) + " 辆");
		finish_send_order_tv.setText(FormUtils.getNum(contractInfo.already_send_orders) + " 辆");
		tv_num_fache.setText(FormUtils.getNum(contractInfo.plan_per_orders)+" 辆");
		plan_per_time.setText("(每日发车时间"+contractInfo.plan_per_time+")");
		wait_receive_order_tv.setText(FormUtils.getNum(contractInfo.order_pending) + " 辆");
		//运输路线,装车地多了一个地图定位的图片，卸车地多了一个地图定位的图片
		place_load_tv.setText(contractInfo.load_addr_province + " " + contractInfo.load_addr_city + " " + contractInfo.load_addr_country);
		detail_place_load_tv.setText(contractInfo.load_addr_detail);
		place_discharge_tv.setText(contractInfo.unload_addr_province + " " + contractInfo.unload_addr_city + " " + contractInfo.unload_addr_country);
		detail_place_dischargr_tv.setText(contractInfo.unload_addr_detail);
		load_date_tv.setText(contractInfo.load_start_date + "~" + contractInfo.load_end_date);
		// When load_start_time equals the fixed all-day label it is shown alone; otherwise the
		// range is joined with "~", so for example "08:00" and "18:00" become "08:00~18:00". The
		// unload times below follow the same rule.
		if("24小时装车".equals(contractInfo.load_start_time)){
			load_time_tv.setText(contractInfo.load_start_time);
		}else{
			load_time_tv.setText(contractInfo.load_start_time + "~" + contractInfo.load_end_time);
		}
		if("24小时卸车".equals(contractInfo.unload_start_time)){
			discharge_time_tv.setText(contractInfo.unload_start_time);
		}else{
			discharge_time_tv.setText(contractInfo.unload_start_time + "~" + contractInfo.unload_end_time);
		}
		// An empty or null truck model or length shows the no-limit label instead of a value.
		if (TextUtils.isEmpty(contractInfo.truck_model))
			load_type_labe_tv.setText("车型：无限制");
		else
			load_type_labe_tv.setText("车型："+contractInfo.truck_model);
		if (TextUtils.isEmpty(contractInfo.truck_length))
			load_length_labe_tv.setText("车长：无限制");
		else
			load_length_labe_tv.setText("车长："+contractInfo.truck_length+"米");
		//联系人
		shipper_name_tv.setText(contractInfo.sender);
		consignee_name_tv.setText(contractInfo.receiver);
		coal_price_tv.setText(FormUtils.getNum(contractInfo.cargo_unit_price) + " 元/吨");
		rate_nutural_loss_tv.setText(FormUtils.getNum(contractInfo.loss_rate) + " ‰");
		info_price_tv.setText(FormUtils.getNum(contractInfo.info_fee) + " 元");
		discharge_price_tv.setText(FormUtils.getNum(contractInfo.unload_fee) + " 元/车");
		//装车费用
		load_price_tv.setText(FormUtils.getNum(contractInfo.load_fee) + " 元/车");
		// Joins payment_type with the oil-card amount in parentheses.
		pay_mode_tv.setText(contractInfo.payment_type + "(" + "油卡支付" + FormUtils.getNum(contractInfo.oil_card_fee) + "元)");
		mark_tv.setText(contractInfo.desc);
		/////////////////////////////底部的数据/////////////////////////////////////////////
		all_state_number.setText("(" + FormUtils.getNum(contractInfo.all_orders)+")");
		wait_load_number_tv.setText("(" + FormUtils.getNum(contractInfo.pending_load)+")");
		wait_discharge_number_tv.setText("(" + FormUtils.getNum(contractInfo.pending_unload)+")");
		bohui_number_tv.setText("(" + FormUtils.getNum(contractInfo.reject)+")");
		wait_ensure_number_tv.setText("(" + FormUtils.getNum(contractInfo.pending_confirm)+")");
		wait_pay_number_lv.setText("(" + FormUtils.getNum(contractInfo.pending_pay)+")");
		
		//卸车地定位
		if (TextUtils.isEmpty(contractInfo.unload_longitude) || TextUtils.isEmpty(contractInfo.unload_latitude)||
				Double.parseDouble(contractInfo.unload_longitude)>135.05||Double.parseDouble(contractInfo.unload_longitude)<73.33||
				Double.parseDouble(contractInfo.unload_latitude)>53.33||Double.parseDouble(contractInfo.unload_latitude)<3.51) {
			iv_dischargr.setVisibility(View.GONE);
		}else{
			iv_dischargr.setVisibility(View.VISIBLE);
			iv_dischargr.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps that ScreenUtils.isFastClick reports are ignored. isRefresh is cleared
					// so returning from the map keeps the current data.
					if(!ScreenUtils.isFastClick()){
					    isRefresh=false;
						Intent intent_dischargr=new Intent(mActivity,MapActivity.class);
						intent_dischargr.putExtra("longitude", contractInfo.unload_longitude);
						intent_dischargr.putExtra("latitude", contractInfo.unload_latitude);
						intent_dischargr.putExtra("detailedAddress", contractInfo.unload_addr_detail);
						intent_dischargr.putExtra("province_location", contractInfo.unload_addr_province);
						intent_dischargr.putExtra("city_location", contractInfo.unload_addr_city);
						intent_dischargr.putExtra("country_location", contractInfo.unload_addr_country);
						intent_dischargr.putExtra("showTitle", "卸车位置");
						mActivity.startActivity(intent_dischargr);
					}
				}
			});
		}
		
		//装车地定位
		if (TextUtils.isEmpty(contractInfo.load_longitude) || TextUtils.isEmpty(contractInfo.load_latitude)||
				Double.parseDouble(contractInfo.load_longitude)>135.05||Double.parseDouble(contractInfo.load_longitude)<73.33||
				Double.parseDouble(contractInfo.load_latitude)>53.33||Double.parseDouble(contractInfo.load_latitude)<3.51) {
			iv_place_load.setVisibility(View.GONE);
		}else{
			iv_place_load.setVisibility(View.VISIBLE);
			iv_place_load.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ScreenUtils.isFastClick()){
						isRefresh=false;
						Intent intent_load=new Intent(mActivity,MapActivity.class);
						intent_load.putExtra("longitude", contractInfo.load_longitude);
						intent_load.putExtra("latitude", contractInfo.load_latitude);
						intent_load.putExtra("detailedAddress", contractInfo.load_addr_detail);
						intent_load.putExtra("province_location", contractInfo.load_addr_province);
						intent_load.putExtra("city_location", contractInfo.load_addr_city);
						intent_load.putExtra("country_location", contractInfo.load_addr_country);
						intent_load.putExtra("showTitle", "装车位置");
						mActivity.startActivity(intent_load);
					}
				}
			});
		}
		
		//联系人拨打电话
		shipper_mobile_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Call taps skip the fast-click check but still clear isRefresh so the return does
				// not reload.
				isRefresh=false;
				// With no second number only the mobile is offered; otherwise both numbers are
				// passed to the two-number call popup. The receiver button below follows the same
				// rule.
				if (TextUtils.isEmpty(contractInfo.sender_phone)) {
					PopupWindowUtils.callMobile(contractInfo.sender_mobile, mActivity);
				} else {
					PopupWindowUtils.call2Mobile(contractInfo.sender_mobile, contractInfo.sender_phone, mActivity);
				}
			}
		});
		
		//联系人拨打电话
		consignee_mobile_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isRefresh=false;
				if (TextUtils.isEmpty(contractInfo.receiver_phone)) {
					PopupWindowUtils.callMobile(contractInfo.receiver_mobile, mActivity);
				} else {
					PopupWindowUtils.call2Mobile(contractInfo.receiver_mobile, contractInfo.receiver_phone, mActivity);
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// The whole dispatch is skipped on a fast click, and the soft keyboard is hidden before
		// any branch runs.
		if(!ScreenUtils.isFastClick()){
		SoftInputUtils.hideSoftKeyboard(mActivity);
		switch (v.getId()) {
		case R.id.right_text:
			// The action popup is built again on every tap. Its entries respond only where the
			// status case below attaches this fragment as their listener.
			popup_view = PopupWindowUtils.showContractPopup(R.layout.popup_contract_detail_change, right_text, mActivity);
			TextView popup_change_contract_tv = (TextView) popup_view.findViewById(R.id.popup_change_contract_tv);
			View popup_change_publish_top_line = (View) popup_view.findViewById(R.id.popup_change_publish_top_line);
			TextView popup_change_publish_tv = (TextView) popup_view.findViewById(R.id.popup_change_publish_tv);
			View popup_cancel_publish_top_line = (View) popup_view.findViewById(R.id.popup_cancel_publish_top_line);
			final TextView popup_cancel_publish_tv = (TextView) popup_view.findViewById(R.id.popup_cancel_publish_tv);
			// Status 0 enables all three entries; 1 hides cancel; 3 relabels the entries as delete
			// and republish and enables all three; 4 leaves only change-contract. Status 2 has no
			// case, but the action text is hidden in that state.
			switch (Integer.parseInt(contract_status)) {
			case 0:
				popup_change_contract_tv.setOnClickListener(this);
				popup_change_publish_tv.setOnClickListener(this);
				popup_cancel_publish_tv.setOnClickListener(this);
				break;
			case 1:
				popup_change_contract_tv.setOnClickListener(this);
				popup_change_publish_tv.setOnClickListener(this);
				popup_cancel_publish_top_line.setVisibility(View.GONE);
				popup_cancel_publish_tv.setVisibility(View.GONE);
				break;
			case 3:
				popup_cancel_publish_tv.setText("删除合同");
				popup_change_publish_tv.setText("重新发布");
				popup_change_contract_tv.setOnClickListener(this);
				popup_change_publish_tv.setOnClickListener(this);
				popup_cancel_publish_tv.setOnClickListener(this);
				break;
			case 4://已过期
				popup_change_contract_tv.setOnClickListener(this);
				popup_change_publish_top_line.setVisibility(View.GONE);
				popup_change_publish_tv.setVisibility(View.GONE);
				popup_cancel_publish_top_line.setVisibility(View.GONE);
				popup_cancel_publish_tv.setVisibility(View.GONE);
				break;
			}
			break;
			
		// The bottom rows open OrderListFragment with indexes 0 to 5 in the order all, wait-load,
		// wait-unload, rejected, wait-confirm and wait-pay, and clear isRefresh so coming back
		// does not reload.
		case R.id.all_state_ll:
			isRefresh=false;
			((CommonActivity) mActivity).replaceFragment(new OrderListFragment(0,contract_id));
			break;
		case R.id.wait_load_ll:
			isRefresh=false;
			((CommonActivity) mActivity).replaceFragment(new OrderListFragment(1,contract_id));
			break;
		case R.id.wait_discharge_ll:
			isRefresh=false;
			((CommonActivity) mActivity).replaceFragment(new OrderListFragment(2,contract_id));
			break;
		case R.id.bohui_ll:
			isRefresh=false;
			((CommonActivity) mActivity).replaceFragment(new OrderListFragment(3,contract_id));
			break;
		case R.id.wait_ensure_ll:
			isRefresh=false;
			((CommonActivity) mActivity).replaceFragment(new OrderListFragment(4,contract_id));
			break;
		case R.id.wait_pay_ll:
			isRefresh=false;
			((CommonActivity) mActivity).replaceFragment(new OrderListFragment(5,contract_id));
			break;
		// Cancel in the count popup hides the keyboard for the count field and closes the popup
		// without sending anything.
		case R.id.popup_change_publish_cancel_tv:
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(popoup_wait_order_et.getWindowToken(), 0);
			PopupWindowUtils.cancelPopup(mActivity);
			break;
		case R.id.popup_change_publish_sure_tv:
			// An empty count only shows a toast and keeps the popup open.
			if (popoup_wait_order_et.getText().toString().trim().length() <= 0) {
				ToastUtils.showShortToast("待配车数不能为空");
			}else {
				// The limit is plan_orders minus already_send_orders. For example, with 20 planned
				// and 12 sent the limit is 8: entering 9 shows a toast and entering 8 sends the
				// request.
				int plane_send_order = Integer.parseInt(FormUtils.getNum(contractDetailBean.databody.plan_orders));
				int finish_send_order = Integer.parseInt(FormUtils.getNum(contractDetailBean.databody.already_send_orders));
				if (Integer.parseInt(popoup_wait_order_et.getText().toString().trim()) > (plane_send_order-finish_send_order)){
					ToastUtils.showShortToast("待配车数不能大于"+(plane_send_order-finish_send_order));
				}else {
					// The request is sent and the popup closed at once; the detail reloads in the
					// request's success callback.
					changePublishHttp(popoup_wait_order_et.getText().toString().trim());
					SoftInputUtils.hideSoftKeyboard(mActivity);
					InputMethodManager imm1 = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm1.hideSoftInputFromWindow(popoup_wait_order_et.getWindowToken(), 0);
					PopupWindowUtils.cancelPopup(mActivity);
				}
			}
			break;
		case R.id.popup_change_contract_tv:
			// Set true so the return from the edit screen reloads the possibly changed contract.
			isRefresh=true;
			PopupWindowUtils.clearPopupWindow();
			Intent intent=new Intent(mActivity,SendGoodsActivity.class);
			// The fragment's contract_id is written into the bean before it is handed over, so the
			// edit screen receives it inside send_goods_bean.
			contractDetailBean.databody.contract_id=contract_id;
			intent.putExtra("send_goods_bean", contractDetailBean.databody);
			intent.putExtra("changeContractTitle", "确定要取消修改吗");
			startActivity(intent);
			break;
		case R.id.popup_change_publish_tv:
			// For a cancelled contract (status 3) this entry means republish behind a
			// confirmation; for other statuses it opens the count-entry popup.
			if (Integer.parseInt(contract_status) == 3) {
				PopupWindowUtils.showPopCheckWindow("确定重新发布合同？", mActivity, new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupWindowUtils.cancelPopup(mActivity);
						publishAgain();
					}
				});
			} else {
				PopupWindowUtils.cancelPopup(mActivity);
				popup_view = PopupWindowUtils.showPopupWithLayout(R.layout.popup_change_publish, mActivity);
				popoup_wait_order_et = (EditText) popup_view.findViewById(R.id.popoup_wait_order_et);
				//获取输入框中已有的待配车数
				popoup_wait_order_et.setText(contractDetailBean.databody.order_pending);
				popoup_wait_order_et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3)});
				popoup_wait_order_et.setInputType(InputType.TYPE_CLASS_NUMBER);
				//获取可输入车数目的
				int plane_send_order = Integer.parseInt(FormUtils.getNum(contractDetailBean.databody.plan_orders));
				int finish_send_order = Integer.parseInt(FormUtils.getNum(contractDetailBean.databody.already_send_orders));
				((TextView) popup_view.findViewById(R.id.max_num_tv)).setText("输入的待配车数量不能大于"+(plane_send_order-finish_send_order)+"辆");
				TextView popup_change_publish_cancel_tv = (TextView) popup_view.findViewById(R.id.popup_change_publish_cancel_tv);
				popoup_wait_order_et.requestFocus();
				TextView popup_change_publish_sure_tv = (TextView) popup_view.findViewById(R.id.popup_change_publish_sure_tv);
				popup_change_publish_cancel_tv.setOnClickListener(this);
				popup_change_publish_sure_tv.setOnClickListener(this);
				// Moves the cursor to the end of the prefilled text.
				popoup_wait_order_et.setSelection(popoup_wait_order_et.getText().length());
				// Message 1001 reaches mHandler 600 ms later, and its handler then shows the
				// keyboard for the count field.
				mHandler.sendEmptyMessageDelayed(1001, 600);
			}
			break;
		// The action popup is closed first. For status 3 this entry deletes the contract behind a
		// confirmation; for the other statuses it cancels publishing behind a confirmation.
		case R.id.popup_cancel_publish_tv:
			PopupWindowUtils.cancelPopup(mActivity);
			if(Integer.parseInt(contract_status)==3){
				PopupWindowUtils.showPopCheckWindow("确定删除合同？", mActivity, new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupWindowUtils.cancelPopup(mActivity);
						deleteContract();						
					}
				});
			}else{
				PopupWindowUtils.showPopCheckWindow("确定取消发布？", mActivity, new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupWindowUtils.cancelPopup(mActivity);
						cancelPublishHttp();
					}
				});
			}
			break;
		}
		}
	}
	
	/**
	 * Posts contract_id to the delete endpoint. On success it shows the server's message and
	 * leaves the page through onBackPressed instead of reloading; errors and failures only dismiss
	 * the progress indicator on top of the base handling.
	 */
	public void deleteContract() {
		((BaseActivity)mActivity).showProgress(false);
		HashMap<String,String> params=new HashMap<String, String>();
		params.put("contract_id", contract_id);
		RequestInfo jsonRequestInfo=((BaseActivity)mActivity).postRequestInfo(Constants.DELETE_CONTRACT,params);
		jsonRequestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class,false,mActivity) {

			public void onSuccess(BaseBean responseData) {
				((BaseActivity)mActivity).dissmissProgress();
				ToastUtils.showShortToast(((KCBaseBean)responseData).getMessage());
				((BaseActivity)mActivity).onBackPressed();
			}

			public void onError(String errorCode, String errorMsg) {
				super.onError(errorCode, errorMsg);
				((BaseActivity)mActivity).dissmissProgress();
			}

			public void onRequestFailure(String failureMsg) {
				super.onRequestFailure(failureMsg);
				((BaseActivity)mActivity).dissmissProgress();
			}
			
		});
		((BaseActivity)mActivity).sendVolleyRequest(jsonRequestInfo);
	}
	
	/**
	 * Posts contract_id to the republish endpoint. On success it shows the server's message and
	 * reloads the detail, so the status label and the popup options follow the new state.
	 */
	public void publishAgain() {
		((BaseActivity)mActivity).showProgress(false);
		HashMap<String,String> params=new HashMap<String, String>();
		params.put("contract_id", contract_id);
		RequestInfo jsonRequestInfo=((BaseActivity)mActivity).postRequestInfo(Constants.REPUBLISH_CONTRACT,params);
		jsonRequestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class,false,mActivity) {

			public void onSuccess(BaseBean responseData) {
				((BaseActivity)mActivity).dissmissProgress();
				ToastUtils.showShortToast(((KCBaseBean)responseData).getMessage());
				initContractDetailHttp();
			}

			public void onError(String errorCode, String errorMsg) {
				super.onError(errorCode, errorMsg);
				((BaseActivity)mActivity).dissmissProgress();
			}

			public void onRequestFailure(String failureMsg) {
				super.onRequestFailure(failureMsg);
				((BaseActivity)mActivity).dissmissProgress();
			}
			
		});
		((BaseActivity)mActivity).sendVolleyRequest(jsonRequestInfo);
	}
	
	
	/**
	 * Sends the entered count as car_amount, the trimmed text already checked against the limit in
	 * onClick, then reloads the detail on success.
	 */
	public void changePublishHttp(String car_amount) {
		((BaseActivity)mActivity).showProgress(false);
		HashMap<String,String> params=new HashMap<String, String>();
		params.put("contract_id", contract_id);
		params.put("car_amount", car_amount);
		RequestInfo jsonRequestInfo=((BaseActivity)mActivity).postRequestInfo(Constants.CAHNGE_PUBLISH,params);
		jsonRequestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class,false,mActivity) {

			public void onSuccess(BaseBean responseData) {
				((BaseActivity)mActivity).dissmissProgress();
				ToastUtils.showShortToast(((KCBaseBean)responseData).getMessage());
				initContractDetailHttp();
			}

			public void onError(String errorCode, String errorMsg) {
				super.onError(errorCode, errorMsg);
				((BaseActivity)mActivity).dissmissProgress();
			}

			public void onRequestFailure(String failureMsg) {
				super.onRequestFailure(failureMsg);
				((BaseActivity)mActivity).dissmissProgress();
			}
			
		});
		((BaseActivity)mActivity).sendVolleyRequest(jsonRequestInfo);
	}

	/**
	 * Posts contract_id to the cancel-publish endpoint and reloads the detail on success; errors
	 * and failures only dismiss the progress indicator.
	 */
	public void cancelPublishHttp() {
		((BaseActivity)mActivity).showProgress(false);
		HashMap<String,String> params=new HashMap<String, String>();
		params.put("contract_id", contract_id);
		RequestInfo jsonRequestInfo=((BaseActivity)mActivity).postRequestInfo(Constants.CANCEL_PUBLISH,params);
		jsonRequestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class,false,mActivity) {

			public void onSuccess(BaseBean responseData) {
				((BaseActivity)mActivity).dissmissProgress();
				ToastUtils.showShortToast(((KCBaseBean)responseData).getMessage());
				initContractDetailHttp();
			}

			public void onError(String errorCode, String errorMsg) {
				super.onError(errorCode, errorMsg);
				((BaseActivity)mActivity).dissmissProgress();
			}

			public void onRequestFailure(String failureMsg) {
				super.onRequestFailure(failureMsg);
				((BaseActivity)mActivity).dissmissProgress();
			}
			
		});
		((BaseActivity)mActivity).sendVolleyRequest(jsonRequestInfo);
	}

	
	
	/**
	 * The override calls super first and then handles message 1001, which this class only sends
	 * from the count popup branch, by showing the soft keyboard for popoup_wait_order_et.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1001:
				InputMethodManager inputManager = (InputMethodManager) popoup_wait_order_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(popoup_wait_order_et, 0);
				break;
			}
		}

	};
}
