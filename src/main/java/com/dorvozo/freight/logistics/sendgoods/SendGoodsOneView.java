/*
 * Implements the first page of a multi-step goods-sending form as a RelativeLayout shown inside a
 * NoScrollViewPager, backed by a SendGoodsBean that it both reads and writes. The constructor
 * inflates the layout, copies the bean into the views and only then attaches listeners. Taps open
 * popups (date picker, hour/minute pickers, car type and length pickers) or start map and contact
 * screens for a result. Confirm handlers write the picked values into views and the bean. "Next"
 * checks every field in a fixed order, copies the texts into the bean and moves the pager to item
 * 1.
 */
package com.dorvozo.freight.logistics.sendgoods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.bean.ConfigBean;
import com.dorvozo.freight.logistics.common.view.NoScrollViewPager;
import com.dorvozo.freight.logistics.map.SearchableMapActivity;
import com.dorvozo.freight.logistics.options.IntentForKey;
import com.dorvozo.freight.logistics.picker.DateTimePicker;
import com.dorvozo.freight.logistics.sendgoods.bean.SendGoodsBean;
import com.dorvozo.freight.logistics.utils.DateUtil;
import com.dorvozo.freight.logistics.utils.EditTextRuleUtil;
import com.dorvozo.freight.logistics.utils.NumberPickerUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ScreenUtils;
import com.dorvozo.freight.logistics.utils.SoftInputUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.List;

/**
 * Serves as the click listener for most rows and popup buttons and dispatches by view id in
 * onClick; the time-confirm and date-confirm buttons have their own listeners.
 */
public class SendGoodsOneView extends RelativeLayout implements View.OnClickListener {

	private Context context;

	private View fragment_send_goods;

	TextView right_text,  center_title;

	private TextView tv_message_sendgoods_zhuangche;// 装车地址
	private TextView tv_message_sendgoods_xieche ;// 卸车地址


	private Button btn_popwindow_time_queding, btn_diss;
	private Button btn_next_sendgoods,  btn_popwindow_car_queding ;

	private TextView tv_start_date, tv_end_date, tv_start_time, tv_end_time, tv_start_time_unload, tv_end_time_unload;
	private TextView tv_date;

	private EditText tv_message_sendgoods_jihuafache, tv_message_sendgoods_meirifache;// 计划发车数、每日发车数

	private RelativeLayout plan_num_car, day_num_car;

	/**
	 * Five section labels; their indices 0 to 4 are the section picker's range and also select the
	 * preset hour in the section picker's change listener.
	 */
	String[] time_sections = { "凌晨", "上午", "中午", "下午", "晚上" };
	
	/**
	 * Filled with zero-padded labels each time the time popup opens; timePopQueding indexes them
	 * with picker values, so the popup must have been shown first, which is always true because
	 * its confirm button lives in that popup.
	 */
	String[] hours = new String[24];
	String[] minutes = new String[60] ;
	private NumberPicker np_time_section_send;
	private NumberPicker np_hour_send;
	private NumberPicker np_minute_send;
	private TextView tv_car_length, tv_car_type;
	private NumberPicker np_type_send;
	private NumberPicker np_long_send;
	/**
	 * Display names of the car requirement entries in config order, so index i here and
	 * car_require.get(i) describe the same entry; rebuilt on every tap of the car row.
	 */
	private String[] car_types;
	
	private TextView tv_sender, tv_receiver;
	private ImageButton ibtn_fix_phone_sender, ibtn_mobile_phone_sender, btn_fix_phone_receiver, btn_mobile_phone_receiver;

	private CheckBox cb_all_day_load, cb_all_day_unload;
	/**
	 * While true, taps on the matching start and end time views are ignored in onClick; set by
	 * initShow and by the checkbox listeners.
	 */
	private boolean isLoadAllDay;
	private boolean isUnloadAllDay;
	private TextView tv_loadcolor, tv_unloadcolor;
	private NoScrollViewPager nvp_send_goods;
	private BaseActivity activity;
	/**
	 * Shared form state passed in by the caller; every view on this page is filled from it and
	 * validated values are written back into it.
	 */
	private SendGoodsBean sendGoodsBean;
	/**
	 * Copies each car_require name from the global config into car_types, so the type picker
	 * always matches the current config list.
	 */
	private void initCarRequest(){
		int size = BaseActivity.getConfigBean().databody.car_require.size();
		List<ConfigBean.CarRequire> car_require = BaseActivity.getConfigBean().databody.car_require;
		car_types = new String[size];
		for (int i = 0; i < size; i++) {
			car_types[i] = car_require.get(i).name;
		}
	}
	/**
	 * The context must be a BaseActivity, because it is cast to one here and again when car labels
	 * are looked up.
	 */
	public SendGoodsOneView(final Context context, NoScrollViewPager nvp_send_goods,SendGoodsBean sendGoodsBean) {
		super(context);
		this.nvp_send_goods = nvp_send_goods;
		activity = (BaseActivity) context;
		this.context = context;
		this.sendGoodsBean = sendGoodsBean;
		this.setVerticalScrollBarEnabled(false);// 隐去滑动条
		// initView must run first because initShow and initListener use the views it looks up.
		initView(context);

		// initShow runs before initListener, so its setChecked calls do not fire the checkbox
		// listeners; that is why initShow sets the all-day flags and texts itself.
		initShow();
		initListener();
	}
	/**
	 * Checks the fields in screen order and stops at the first failure with a toast. Fields that
	 * pass are already copied into sendGoodsBean before a later check fails. Only a fully valid
	 * form advances the pager.
	 */
	private void nextStop() {
		if (TextUtils.isEmpty(tv_message_sendgoods_zhuangche.getText().toString().trim())) {
			ToastUtils.showShortToast("请输入装车地址");
		} else if(TextUtils.isEmpty(tv_message_sendgoods_xieche.getText().toString().trim())){
			ToastUtils.showShortToast("请输入卸车地址");
		}else if(tv_message_sendgoods_zhuangche.getText().toString().trim().equals(tv_message_sendgoods_xieche.getText().toString().trim())){
			ToastUtils.showShortToast("装车地和卸车地不能重复");
		} else if (TextUtils.isEmpty(tv_start_date.getText().toString().trim())
				|| TextUtils.isEmpty(tv_end_date.getText().toString().trim())) {
			ToastUtils.showShortToast("请输入完整装车日期");
		} else {
			// The dates are stored as soon as both are present, even if the time checks below then
			// fail.
			sendGoodsBean.load_date_from = tv_start_date.getText().toString().trim();
			sendGoodsBean.load_date_to = tv_end_date.getText().toString().trim();
			if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())
					|| TextUtils.isEmpty(tv_end_time.getText().toString().trim())) {
				ToastUtils.showShortToast("请输入完整装车时间");
			} else if (TextUtils.isEmpty(tv_start_time_unload.getText().toString().trim())
					|| TextUtils.isEmpty(tv_end_time_unload.getText().toString().trim())) {
				ToastUtils.showShortToast("请输入完整卸车时间");
			} else {
			
				sendGoodsBean.load_start_time = tv_start_time.getText().toString().trim();
				sendGoodsBean.load_end_time = tv_end_time.getText().toString().trim();
				
				// A load window counts as all day either when it carries the marker text or when
				// isAllDay matches, e.g. "凌晨00:00" to "晚上24:00"; in both cases the bean keeps only
				// the marker and an empty end time.
				if("24小时装车".equals(sendGoodsBean.load_start_time)||isAllDay(sendGoodsBean.load_start_time,sendGoodsBean.load_end_time)){
					sendGoodsBean.load_start_time = "24小时装车";
					sendGoodsBean.load_end_time = "";
				}
				sendGoodsBean.unload_start_time = tv_start_time_unload.getText().toString().trim();
				sendGoodsBean.unload_end_time = tv_end_time_unload.getText().toString().trim();
				
				if("24小时卸车".equals(sendGoodsBean.unload_start_time)||isAllDay(sendGoodsBean.unload_start_time,sendGoodsBean.unload_end_time)){
					sendGoodsBean.unload_start_time = "24小时卸车";
					sendGoodsBean.unload_end_time = "";
				}
				
				if (TextUtils.isEmpty(tv_sender.getText().toString().trim())) {
					tv_sender.requestFocus();
					ToastUtils.showShortToast("请输入发货人信息");
				} else {
					sendGoodsBean.sender = tv_sender.getText().toString().trim();
					if (TextUtils.isEmpty(tv_receiver.getText().toString().trim())) {
						tv_receiver.requestFocus();
						ToastUtils.showShortToast("请输入收货人信息");
					} else {
						sendGoodsBean.receiver = tv_receiver.getText().toString().trim();
						// 判断车数 plan_orders
						String st_plan_num_car = tv_message_sendgoods_jihuafache.getText().toString().trim();
						// The planned count must be 1 to 999, and when editing an existing order
						// it may not drop below min_plan_order.
						if (TextUtils.isEmpty(st_plan_num_car)) {
							ToastUtils.showShortToast("请输入计划发车数");
						} else if (Integer.valueOf(st_plan_num_car) <= 0) {
							ToastUtils.showShortToast("计划发车数不能为0");
						} else if (sendGoodsBean.isChange&&Integer.valueOf(st_plan_num_car) < sendGoodsBean.min_plan_order) {
							ToastUtils.showShortToast("计划发车数不能小于已接单数");
						}else if(Integer.valueOf(st_plan_num_car) > 999) {
							ToastUtils.showShortToast("计划发车数不能大于999");
						} 
						else {
							sendGoodsBean.plan_orders = tv_message_sendgoods_jihuafache.getText().toString().trim();
							// 每日发车数 plan_per_orders
							String st_day_num_car = tv_message_sendgoods_meirifache.getText().toString().trim();
							if (TextUtils.isEmpty(st_day_num_car)) {
								tv_message_sendgoods_meirifache.requestFocus();
								ToastUtils.showShortToast("请输入每日发车数");
							} else if (Integer.valueOf(st_day_num_car) <= 0) {
								tv_message_sendgoods_meirifache.requestFocus();
								ToastUtils.showShortToast("每日发车数不能为0");
							} else if (Integer.valueOf(st_day_num_car) > Integer.valueOf(st_plan_num_car)) {
								tv_message_sendgoods_meirifache.requestFocus();
								ToastUtils.showShortToast("每日发车数不能大于计划发车数");
							} else {
								sendGoodsBean.plan_per_orders = tv_message_sendgoods_meirifache.getText().toString().trim();
								// Page 1 of the pager is the next step of the form; it is only
								// reached here.
								nvp_send_goods.setCurrentItem(1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the views from the bean. A stored all-day marker or a 00:00 to 24:00 window is shown
	 * as a ticked checkbox with fixed full-day texts instead of the stored strings.
	 */
	private void initShow() {
		tv_start_date.setText(sendGoodsBean.load_date_from);
		tv_end_date.setText(sendGoodsBean.load_date_to);
		if(!"24小时装车".equals(sendGoodsBean.load_start_time)&&!isAllDay(sendGoodsBean.load_start_time,sendGoodsBean.load_end_time)){
			tv_start_time.setText(sendGoodsBean.load_start_time);
			tv_end_time.setText(sendGoodsBean.load_end_time);
		}else{
			cb_all_day_load.setChecked(true);
			isLoadAllDay = true;
			tv_loadcolor.setTextColor(Color.BLACK);
			tv_start_time.setText("凌晨00:00");
			tv_end_time.setText("晚上24:00");
		}
		
		if(!"24小时卸车".equals(sendGoodsBean.unload_start_time)&&!isAllDay(sendGoodsBean.unload_start_time,sendGoodsBean.unload_end_time)){
			tv_end_time_unload.setText(sendGoodsBean.unload_end_time);
			tv_start_time_unload.setText(sendGoodsBean.unload_start_time);
		}else{
			cb_all_day_unload.setChecked(true);
			isUnloadAllDay = true;
			tv_unloadcolor.setTextColor(Color.BLACK);
			tv_start_time_unload.setText("凌晨00:00");
			tv_end_time_unload.setText("晚上24:00");
		}
		tv_message_sendgoods_jihuafache.setText(sendGoodsBean.plan_orders);
		tv_message_sendgoods_meirifache.setText(sendGoodsBean.plan_per_orders);
		
		// When no car type is set, the first config entry's id becomes the default and is written
		// into the bean, so it is submitted even if the picker is never opened.
		if(TextUtils.isEmpty(sendGoodsBean.car_type)){
			sendGoodsBean.car_type = BaseActivity.getConfigBean().databody.car_require.get(0).id;
		}
		tv_car_type.setText(((BaseActivity) context).getCarTypeByid(sendGoodsBean .car_type));
		
		if(TextUtils.isEmpty(sendGoodsBean.car_length)){
			sendGoodsBean.car_length = "不限"; 
		}
		tv_car_length.setText(((BaseActivity) context).getCarLength(sendGoodsBean .car_length));
	}

	/**
	 * Inflates the layout into this view, so the found children belong to this layout; the number
	 * fields get the same EditTextRuleUtil rule with 3.
	 */
	private void initView(Context context) {

		fragment_send_goods = View.inflate(context, R.layout.fragment_send_goodsyou, this);

		tv_message_sendgoods_zhuangche = (TextView) fragment_send_goods.findViewById(R.id.tv_message_sendgoods_zhuangche);// 装车地址
		tv_message_sendgoods_jihuafache = (EditText) fragment_send_goods.findViewById(R.id.tv_message_sendgoods_jihuafache);// 计划发车数
		plan_num_car = (RelativeLayout) fragment_send_goods.findViewById(R.id.plan_num_car);// 计划发车数
		EditTextRuleUtil.setTextLengthInt(tv_message_sendgoods_jihuafache, 3);
		day_num_car = (RelativeLayout) fragment_send_goods.findViewById(R.id.day_num_car);// 每日发车数
		tv_message_sendgoods_meirifache = (EditText) fragment_send_goods.findViewById(R.id.tv_message_sendgoods_meirifache);// 每日发车数
		EditTextRuleUtil.setTextLengthInt(tv_message_sendgoods_meirifache, 3);
		tv_message_sendgoods_xieche = (TextView) fragment_send_goods.findViewById(R.id.tv_message_sendgoods_xieche);// 卸车地址

		btn_next_sendgoods = (Button) fragment_send_goods.findViewById(R.id.btn_next_sendgoods);// 下一步
		
		tv_sender = (TextView) fragment_send_goods.findViewById(R.id.tv_sender);
		ibtn_fix_phone_sender = (ImageButton) fragment_send_goods.findViewById(R.id.ibtn_fix_phone);
		ibtn_mobile_phone_sender = (ImageButton) fragment_send_goods.findViewById(R.id.ibtn_mobile_phone);

		tv_receiver = (TextView) fragment_send_goods.findViewById(R.id.tv_receiver);
		btn_fix_phone_receiver = (ImageButton) fragment_send_goods.findViewById(R.id.btn_fix_phone);
		btn_mobile_phone_receiver = (ImageButton) fragment_send_goods.findViewById(R.id.btn_mobile_phone);

		tv_car_type = (TextView) fragment_send_goods.findViewById(R.id.tv_car_type);
		tv_car_length = (TextView) fragment_send_goods.findViewById(R.id.tv_car_length);

		tv_start_date = (TextView) fragment_send_goods.findViewById(R.id.tv_start_date);// 开始日期
		tv_end_date = (TextView) fragment_send_goods.findViewById(R.id.tv_end_date);// 结束日期

		tv_start_time = (TextView) fragment_send_goods.findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) fragment_send_goods.findViewById(R.id.tv_end_time);
		tv_start_time_unload = (TextView) fragment_send_goods.findViewById(R.id.tv_start_time_unload);
		tv_end_time_unload = (TextView) fragment_send_goods.findViewById(R.id.tv_end_time_unload);

		cb_all_day_load = (CheckBox) fragment_send_goods.findViewById(R.id.cb_all_day_load);
		cb_all_day_unload = (CheckBox) fragment_send_goods.findViewById(R.id.cb_all_day_unload);
		tv_loadcolor = (TextView) fragment_send_goods.findViewById(R.id.tv_loadcolor);
		tv_unloadcolor = (TextView) fragment_send_goods.findViewById(R.id.tv_unloadcolor);
	}

	/**
	 * Recreated on each date tap; OnAddClickListener reads the chosen time from whichever instance
	 * was created last.
	 */
	private DateTimePicker dateTimePicker;

	/**
	 * Checkbox changes go to the inner listeners; all other taps go to onClick.
	 */
	private void initListener() {
		btn_next_sendgoods.setOnClickListener(this);
		fragment_send_goods.findViewById(R.id.sgrl_car_as).setOnClickListener(this);
		fragment_send_goods.findViewById(R.id.sgll_sendgoods_zhuangche_address).setOnClickListener(this);
		fragment_send_goods.findViewById(R.id.sgll_sendgoods_xieche_address).setOnClickListener(this);

		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		tv_end_time_unload.setOnClickListener(this);
		tv_start_time_unload.setOnClickListener(this);

		tv_start_date.setOnClickListener(this);
		tv_end_date.setOnClickListener(this);
		
		plan_num_car.setOnClickListener(this);
		day_num_car.setOnClickListener(this);

		cb_all_day_load.setOnCheckedChangeListener(new loadOnCheckedChangeListener());
		cb_all_day_unload.setOnCheckedChangeListener(new unloadOnCheckedChangeListener());
		
		fragment_send_goods.findViewById(R.id.rl_sender_phone).setOnClickListener(this);
		fragment_send_goods.findViewById(R.id.rl_receiver_people).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Built on every click, but only the two contact cases use it.
		Intent intentGoodsPhone = new Intent(activity, GoodsPhoneActivity.class);
		switch (v.getId()) {
		case R.id.btn_diss:
			PopupWindowUtils.cancelPopup(activity);
			break;
		case R.id.btn_next_sendgoods:// 下一步
			SoftInputUtils.hideSoftKeyboard((Activity) context);
			nextStop();
			break;
		case R.id.sgll_sendgoods_zhuangche_address://地图
			// Address rows open the map only when this is not a repeated fast tap and the order is
			// not being changed, so load and unload addresses stay fixed while editing.
			if (!ScreenUtils.isFastClick()&&!sendGoodsBean.isChange) {
				Intent intent_load = new Intent(activity, SearchableMapActivity.class);
				intent_load.putExtra("jumpType", "load");
				intent_load.putExtra("latitude", sendGoodsBean.load_latitude);
				intent_load.putExtra("longitude", sendGoodsBean.load_longitute);
				intent_load.putExtra("province_location", sendGoodsBean.load_addr_province);
				intent_load.putExtra("city_location", sendGoodsBean.load_addr_city);
				intent_load.putExtra("detailedAddress", sendGoodsBean.load_addr);
				// The result comes back to the hosting activity under LOAD_RESULT_CODE; this view
				// shows the new address later from the bean in onWindowVisibilityChanged.
				activity.startActivityForResult(intent_load, IntentForKey.LOAD_RESULT_CODE);
			}
			break;
		case R.id.sgll_sendgoods_xieche_address://地图
			if (!ScreenUtils.isFastClick()&&!sendGoodsBean.isChange) {
				Intent intent_unload = new Intent(activity, SearchableMapActivity.class);
				intent_unload.putExtra("jumpType", "unload");
				intent_unload.putExtra("latitude", sendGoodsBean.unload_latitude);
				intent_unload.putExtra("longitude", sendGoodsBean.unload_longitute);
				intent_unload.putExtra("province_location", sendGoodsBean.unload_addr_province );
				intent_unload.putExtra("city_location", sendGoodsBean.unload_addr_city);
				intent_unload.putExtra("detailedAddress", sendGoodsBean.unload_addr);
				activity.startActivityForResult(intent_unload, IntentForKey.UNLOAD_RESULT_CODE);
			}
			break;
		case R.id.tv_start_date:// 开始日期
			initPopWindow(tv_start_date);
			// tv_date records which date field opened the picker; the confirm listener reads it at
			// tap time, so setting it after initPopWindow still works.
			tv_date = tv_start_date;
			break;
		case R.id.tv_end_date:// 结束日期
			tv_date = tv_end_date;
			initPopWindow(tv_end_date);
			break;
		case R.id.tv_start_time:
		case R.id.tv_end_time:
			// Start and end share one popup; the clicked id is passed on so the confirm button
			// knows which text view to fill.
			if(!isLoadAllDay){
				loadtimePop(v.getId(),v);
			}
			break;
		case R.id.tv_start_time_unload:
		case R.id.tv_end_time_unload:
			if(!isUnloadAllDay){
				loadtimePop(v.getId(),v);
			}
			break;
		// Both contact rows open GoodsPhoneActivity with the current name and numbers and differ
		// only in title, fields and request code.
		case R.id.rl_sender_phone:if(!ScreenUtils.isFastClick()){
			intentGoodsPhone.putExtra("showTitle", "发货人");
			intentGoodsPhone.putExtra("people", sendGoodsBean.sender);
			intentGoodsPhone.putExtra("people_mobile", sendGoodsBean.sender_mobile);
			intentGoodsPhone.putExtra("people_tele_phone", sendGoodsBean.sender_tele_phone);
			activity.startActivityForResult(intentGoodsPhone, IntentForKey.SENDER_CODE);
			} break;// 发货人信息
		case R.id.rl_receiver_people:if(!ScreenUtils.isFastClick()){
			intentGoodsPhone.putExtra("showTitle", "收货人");
			intentGoodsPhone.putExtra("people", sendGoodsBean.receiver);
			intentGoodsPhone.putExtra("people_mobile", sendGoodsBean.receiver_mobile);
			intentGoodsPhone.putExtra("people_tele_phone", sendGoodsBean.receiver_tele_phone);
			activity.startActivityForResult(intentGoodsPhone, IntentForKey.RECEIVER_CODE);}break;// 收货人信息
			
		case R.id.plan_num_car: // 计划发车数
			
			SoftInputUtils.showInput(tv_message_sendgoods_jihuafache);
			break;
		case R.id.day_num_car: // 每日发车数
			
			SoftInputUtils.showInput(tv_message_sendgoods_meirifache);
			break;

		// The type names are rebuilt before the popup is built, because loadcarPop uses car_types
		// for the picker range.
		case R.id.sgrl_car_as:
			initCarRequest();
			loadcarPop();
			break;

		case R.id.btn_popwindow_car_queding:// 确定车辆类型
			carPopQueding();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Reads both picker indices: the type index selects car_types and the config entry, whose
	 * dicts array gives the length string. For example, type index 1 and length index 2 store
	 * car_require.get(1).id and car_require.get(1).dicts[2].
	 */
	private void carPopQueding() {
		String car_type = car_types[np_type_send.getValue()];
		String car_long = BaseActivity.getConfigBean().databody.car_require.get(np_type_send.getValue()).dicts[np_long_send.getValue()];
		tv_car_length.setText(((BaseActivity) context).getCarLength(car_long));
		tv_car_type.setText(car_type);
		
		sendGoodsBean.car_type  = BaseActivity.getConfigBean().databody.car_require.get(np_type_send.getValue()).id;
		sendGoodsBean.car_length  = car_long;
		PopupWindowUtils.cancelPopup(context);
	}

	/**
	 * Shows the car popup and sets the type picker over all config entries. The length picker
	 * shows the dicts of the selected type. Both pickers then start from the bean's current type
	 * and length.
	 */
	private void loadcarPop() {
		
		View popwindow_car_type = PopupWindowUtils.showPopupWithLayout(R.layout.popwindow_car_type, context);
		
		np_type_send = (NumberPicker) popwindow_car_type.findViewById(R.id.np_type_send);
		((EditText) np_type_send.getChildAt(0)).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(np_type_send);
		
		np_long_send = (NumberPicker) popwindow_car_type.findViewById(R.id.np_long_send);
		NumberPickerUtil.setNumberPickerTextColor(np_long_send);
		
		btn_popwindow_car_queding = (Button) popwindow_car_type.findViewById(R.id.btn_popwindow_car_queding);

		popwindow_car_type.findViewById(R.id.btn_popwindow_car_quxiao).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowUtils.cancelPopup(context);
			}
		});
		
		
		np_type_send.setMinValue(0);
		// car_types.length - 1 is the last valid index; with three config entries the picker runs
		// 0 to 2.
		np_type_send.setMaxValue(car_types.length - 1);
		np_type_send.setDisplayedValues(car_types);
		np_type_send.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				
				// NumberPicker.setDisplayedValues throws when the array is shorter than the
				// current range, so the max is dropped to 0 first and set to the new array's last
				// index afterwards.
				np_long_send.setMaxValue(0);
				np_long_send.setDisplayedValues(BaseActivity.getConfigBean().databody.car_require.get(newVal).dicts);
				np_long_send.setMaxValue(BaseActivity.getConfigBean().databody.car_require.get(newVal).dicts.length - 1);
			}});
		
		np_long_send.setMinValue(0);

		np_long_send.setMaxValue(BaseActivity.getConfigBean().databody.car_require.get(0).dicts.length - 1);
		((EditText) np_long_send.getChildAt(0)).setFocusable(false);
		np_long_send.setDisplayedValues(BaseActivity.getConfigBean().databody.car_require.get(0).dicts);
		
		btn_popwindow_car_queding.setOnClickListener(this);
		
		// The stored type id is turned into its config position, and the length list is rebuilt
		// for that position before the length value is restored.
		int type = ((BaseActivity) context).getPostionByid(sendGoodsBean.car_type );

		np_type_send.setValue(type);
		
		np_long_send.setMaxValue(0);
		np_long_send.setDisplayedValues(BaseActivity.getConfigBean().databody.car_require.get(type).dicts);
		np_long_send.setMaxValue(BaseActivity.getConfigBean().databody.car_require.get(type).dicts.length - 1);
		np_long_send.setValue(NumberPickerUtil.getValueForString(sendGoodsBean.car_length ,BaseActivity.getConfigBean().databody.car_require.get(type).dicts));
		
	}
	/**
	 * Created once and reused; each popup only updates its target type.
	 */
	private OnTimeClick onTimeClick;

	/**
	 * Opens the hour/minute popup for the time view with id type. Its section, hour and minute
	 * pickers start from that view's current text, or from zero when the text is empty or an
	 * all-day label.
	 */
	private void loadtimePop(int type,View v) {
		
		
		View popwindow_hour_minute = PopupWindowUtils.showPopupWithLayout(R.layout.popwindow_hour_minute, context);
		
		np_time_section_send = (NumberPicker) popwindow_hour_minute.findViewById(R.id.np_time_section_send);
		np_time_section_send.getChildAt(0).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(np_time_section_send);
		
		np_hour_send = (NumberPicker) popwindow_hour_minute.findViewById(R.id.np_hour_send);
		np_hour_send.getChildAt(0).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(np_hour_send);
		
		np_minute_send = (NumberPicker) popwindow_hour_minute.findViewById(R.id.np_minute_send);
		np_minute_send.getChildAt(0).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(np_minute_send);
		
		btn_popwindow_time_queding = (Button) popwindow_hour_minute.findViewById(R.id.btn_popwindow_time_queding);
		btn_diss = (Button) popwindow_hour_minute.findViewById(R.id.btn_diss);

		np_time_section_send.setMinValue(0);
		np_time_section_send.setMaxValue(4);
		np_time_section_send.setDisplayedValues(time_sections);
		// Picking a section jumps the hour: 0 to 0, 1 to 7, 2 to 12, 3 to 13, 4 to 19.
		np_time_section_send.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				switch (newVal) {
				case 0:
					np_hour_send.setValue(0);
					break;
				case 1:
					np_hour_send.setValue(7);
					break;
				case 2:
					np_hour_send.setValue(12);
					break;
				case 3:
					np_hour_send.setValue(13);
					break;
				case 4:
					np_hour_send.setValue(19);
					break;
				}
			}
		});

		
		np_hour_send.setMinValue(0);
		np_hour_send.setMaxValue(23);
		// Pads single digits, so 5 becomes "05" and 15 stays "15"; the same is done for minutes
		// below.
		for (int i = 0; i < hours.length; i++) {
			if(i<10){
				hours[i] = "0"+i;
			}else{
				hours[i] = ""+i;
			}
		}
		np_hour_send.setDisplayedValues(hours);
		np_hour_send.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			// 小时逐格滚动，只在时段边界处切换时段
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Only hours 0, 6, 7, 11, 12, 13, 18, 19 and 23 move the section; scrolling from 8
				// to 9 leaves it unchanged, while 6 to 7 selects section 1.
				switch (newVal) {
				case 0:
				case 6:
					np_time_section_send.setValue(0);
					break;
				case 7:
				case 11:
					np_time_section_send.setValue(1);
					break;
				case 12:
					np_time_section_send.setValue(2);
					break;
				case 13:
				case 18:
					np_time_section_send.setValue(3);
					break;
				case 19:
				case 23:
					np_time_section_send.setValue(4);
					break;
				}
			}
		});
		np_minute_send.setMinValue(0);
		np_minute_send.setMaxValue(59);
		for (int i = 0; i < minutes.length; i++) {
			if(i<10){
				minutes[i] = "0"+i;
			}else{
				minutes[i] = ""+i;
			}
		}
		np_minute_send.setDisplayedValues(minutes);
		// Setting the type on the shared listener makes the confirm button write into the view
		// that opened this popup, not one from an earlier popup.
		if(onTimeClick==null){
			onTimeClick = new OnTimeClick(type);
		}else{
			onTimeClick.setType(type);
		}
		btn_diss.setOnClickListener(this);
		btn_popwindow_time_queding.setOnClickListener(onTimeClick);
		// Defaults of 0 are used unless the view holds non-empty text without the all-day marker.
		// Otherwise the whole text, the text minus its last three characters and its last four
		// characters are matched against sections, hours and minutes through
		// NumberPickerUtil.getValueForString.
		int timeValue=0;
		int hourValue=0;
		int minuteValue=0;
		if(((TextView)v).getText()!=null&& ((TextView)v).getText().toString()!=null&&!TextUtils.isEmpty(((TextView)v).getText().toString().trim())&&!(((TextView)v).getText().toString().contains("24小时"))){
			String s = ((TextView)v).getText().toString().trim();
			timeValue = NumberPickerUtil.getValueForString(s, time_sections);
			hourValue = NumberPickerUtil.getValueForString(s.substring(0, s.length()-3), hours);
			minuteValue = NumberPickerUtil.getValueForString(s.substring(s.length()-4, s.length()), minutes);
		}
		np_time_section_send.setValue(timeValue);
		np_hour_send.setValue(hourValue);
		np_minute_send.setValue(minuteValue);
	}

	/**
	 * Confirm handler for the time popup; type holds the id of the time view being edited, and any
	 * other id does nothing.
	 */
	public class OnTimeClick implements android.view.View.OnClickListener{
		int type ;
		public OnTimeClick(int type ) {
				this.type = type;
		}
		public void setType(int type){
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			
			switch (type) {
			case R.id.tv_start_time:
				timePopQueding(tv_start_time);
				break;
			case R.id.tv_end_time:
				timePopQueding(tv_end_time);
				break;
			case R.id.tv_start_time_unload:
				timePopQueding(tv_start_time_unload);
				break;
			case R.id.tv_end_time_unload:
				timePopQueding(tv_end_time_unload);
				break;
			}
		}
		
	}
	/**
	 * Writes section, space and zero-padded time, e.g. section 1, hour 7, minute 5 gives "上午
	 * 07:05", then closes the popup.
	 */
	private void timePopQueding(TextView timeView) {
		int hour = np_hour_send.getValue();
		int minute = np_minute_send.getValue();
		int time_section = np_time_section_send.getValue();
		
		timeView.setText(time_sections[time_section] + " " + hours[hour] + ":" + minutes[minute]);

		PopupWindowUtils.cancelPopup(context);
	}

	/**
	 * Builds a new date picker bound to the tapped view; its cancel button routes to onClick's
	 * btn_diss case and its add button to an OnAddClickListener for that view.
	 */
	private void initPopWindow(TextView tv_date) {
		dateTimePicker = new DateTimePicker(activity, tv_date);
		Button btn_add = (Button) dateTimePicker.findViewById(R.id.btn_add);
		Button btn_diss = (Button) dateTimePicker.findViewById(R.id.btn_diss);
		btn_diss.setOnClickListener(this);
		btn_add.setOnClickListener(new OnAddClickListener(tv_date));
		PopupWindowUtils.showPopupWithView(dateTimePicker, context);
		dateTimePicker.setFocusableInTouchMode(true);
		dateTimePicker.requestFocus();
	}

	/**
	 * Confirms a picked date. The start date must not be earlier than the current time and, on a
	 * different day, not after the end date. The end date is checked the same way against the
	 * start. Accepted values are stored in the bean's millis fields.
	 */
	private class OnAddClickListener implements android.view.View.OnClickListener {
		TextView tv;

		public OnAddClickListener(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add:
				if (dateTimePicker != null) {
					long mMillis = dateTimePicker.getSelectTime();
					// The branch is chosen by the tv_date field, set in onClick, while the text
					// written at the end goes to the view passed to the constructor.
					if (tv_date.getId() == R.id.tv_start_date) {
						if (DateUtil.getCurrentLongTime() > mMillis) {
							ToastUtils.showLongToast("装车起始日期不能小于当前日期!");
							return;
						}
						// Millis below 100 count as not yet set; then an existing end date text is
						// parsed so the comparison has a real bound.
						if(sendGoodsBean.load_end_Millis<100&&!TextUtils.isEmpty(tv_end_date.getText().toString().trim())){
							sendGoodsBean.load_end_Millis = DateUtil.getTimeInMillis(tv_end_date.getText().toString().trim());
						}
						// A pick on the same day as the end date is always accepted, even if its
						// time of day is later.
						if(DateUtil.isSameDayOfMillis(sendGoodsBean.load_end_Millis,mMillis)){//同一天
							sendGoodsBean.load_start_Millis =mMillis;
						}else{
							// Rejected only when an end date is set and the pick is after it; e.g.
							// end on the 10th and a pick on the 12th shows the toast and keeps the
							// popup open.
							if (sendGoodsBean.load_end_Millis>100&&mMillis > sendGoodsBean.load_end_Millis) {
								ToastUtils.showLongToast("装车起始日期不能大于结束日期!");
								return;
							}
							sendGoodsBean.load_start_Millis =mMillis;
						}
					}
					if (tv_date.getId() == R.id.tv_end_date) {
						if (DateUtil.getCurrentLongTime() > mMillis) {
							ToastUtils.showLongToast("装车结束日期不能小于当前日期!");
							return;
						}
						if(sendGoodsBean.load_start_Millis<100&&!TextUtils.isEmpty(tv_start_date.getText().toString().trim())){
							sendGoodsBean.load_start_Millis = DateUtil.getTimeInMillis(tv_start_date.getText().toString().trim());
						}
						if(DateUtil.isSameDayOfMillis(sendGoodsBean.load_start_Millis,mMillis)){//同一天
							sendGoodsBean.load_end_Millis =mMillis;
						}else{
							// The mirror check for the end date: with a start on the 10th, an end
							// pick on the 8th is rejected.
							if(sendGoodsBean.load_start_Millis>100&&mMillis < sendGoodsBean.load_start_Millis) {
								ToastUtils.showLongToast("装车结束日期不能小于起始日期!");
								return;
							}
							sendGoodsBean.load_end_Millis =mMillis;
						}
					}
					// Reached only when no check returned early; the popup closes only on success.
					tv.setText(dateTimePicker.getCurrentDate());
					PopupWindowUtils.cancelPopup(context);
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Refreshes contacts and both addresses from the bean whenever window visibility changes, so
	 * the views show whatever the bean holds at that moment.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		senderAndReceiver();
		if(!TextUtils.isEmpty(sendGoodsBean.load_addr)){
			// Province, city, district and detail are joined with no separator; an empty detail
			// address clears the field, even if the other parts are set.
			tv_message_sendgoods_zhuangche.setText(sendGoodsBean.load_addr_province + sendGoodsBean.load_addr_city + sendGoodsBean.load_addr_country + sendGoodsBean.load_addr);
		}else{
			tv_message_sendgoods_zhuangche.setText("");
		}
		if(!TextUtils.isEmpty(sendGoodsBean.unload_addr)){
			tv_message_sendgoods_xieche.setText(sendGoodsBean.unload_addr_province  + sendGoodsBean.unload_addr_city + sendGoodsBean.unload_addr_country + sendGoodsBean.unload_addr);
		}else{
			tv_message_sendgoods_xieche.setText("");
		}
	}

	/**
	 * Phone icons use INVISIBLE rather than GONE, so the row keeps its layout when a number is
	 * missing.
	 */
	private void senderAndReceiver() {
		tv_sender.setText(sendGoodsBean.sender);
		// 发货人电话： 固话 tele_phone 手机 mobile
		ibtn_fix_phone_sender.setVisibility(TextUtils.isEmpty(sendGoodsBean.sender_tele_phone) ? View.INVISIBLE : View.VISIBLE);
		ibtn_mobile_phone_sender.setVisibility(TextUtils.isEmpty(sendGoodsBean.sender_mobile) ? View.INVISIBLE : View.VISIBLE);
		tv_receiver.setText(sendGoodsBean.receiver);
		btn_fix_phone_receiver.setVisibility(TextUtils.isEmpty(sendGoodsBean.receiver_tele_phone) ? View.INVISIBLE : View.VISIBLE);
		btn_mobile_phone_receiver.setVisibility(!TextUtils.isEmpty(sendGoodsBean.receiver_mobile) ? View.VISIBLE : View.INVISIBLE);
	}
	
	
	/**
	 * Ticking fills the load times with the full-day texts, which isAllDay later recognises;
	 * unticking clears them so the user must pick both again. The flag update blocks or re-enables
	 * the time popups.
	 */
	public class loadOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		@SuppressLint("ResourceAsColor")
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				tv_loadcolor.setTextColor(Color.BLACK);
				tv_start_time.setText("凌晨00:00");
				tv_end_time.setText("晚上24:00");
			}else{
				tv_loadcolor.setTextColor(getResources().getColor(R.color.sendgoods_et_color));
				tv_start_time.setText("");
				tv_end_time.setText("");
			}
			tv_loadcolor.setText("24小时装车");
			isLoadAllDay = isChecked;
		}
	}
	/**
	 * Same behaviour as the load listener, applied to the unload times, label and flag.
	 */
	public class unloadOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		@SuppressLint("ResourceAsColor")
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				tv_unloadcolor.setTextColor(Color.BLACK);
				tv_start_time_unload.setText("凌晨00:00");
				tv_end_time_unload.setText("晚上24:00");
			}else{
				tv_unloadcolor.setTextColor(getResources().getColor(R.color.sendgoods_et_color));
				tv_start_time_unload.setText("");
				tv_end_time_unload.setText("");
			}
			tv_unloadcolor.setText("24小时卸车");
			isUnloadAllDay = isChecked;
		}
	}
	/**
	 * True only when both strings are non-empty, the start contains "00:00" and the end contains
	 * "24:00", so "凌晨00:00" and "晚上24:00" match while an empty end time does not.
	 */
	public boolean isAllDay(String startTime,String endTime){
		if(!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime)&&startTime.contains("00:00")&&endTime.contains("24:00")){
			return true;
		}
		return false;
	}
	
	
}
