/*
 * Shows a read-only preview of a shipment order held in a SendGoodsBean as a page of a
 * NoScrollViewPager, then submits it. The constructor inflates the layout, fills the fields from
 * the bean and wires the listeners, in that order, because the later steps use the views found
 * first. The same bean object is kept and changed here: end times are copied for all-day slots and
 * the payment code is rewritten before sending. Confirming the popup builds a form map and posts
 * it either as a new shipment or, when the bean is marked as a change, as a contract modification.
 * On success the hosting SendGoodsActivity is finished.
 */
package com.dorvozo.freight.logistics.sendgoods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.bean.ConfigBean;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.NoScrollViewPager;
import com.dorvozo.freight.logistics.contractmanager.ContractListFragment;
import com.dorvozo.freight.logistics.map.MapActivity;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.sendgoods.bean.SendGoodsBean;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class PreviewSendGoodsView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Must be the hosting Activity, since it is cast to Activity, to BaseActivity and, on the
	 * success path, to SendGoodsActivity.
	 */
	private Context context;
	private SendGoodsBean sendGoodsBean;
	/**
	 * Pager that holds this preview; the 修改 action jumps it back to page 0 without animation.
	 */
	NoScrollViewPager nvp_send_goods;
	private TextView center_title, right_text;
	private Button btn_preview_success;
	// 获取界面上的控件
	private ImageView iv_place_unload;
	private ImageView iv_place_load;
	int type;
	/**
	 * Only picks the success message and follow-up: true shows the modify toast and just finishes,
	 * false also opens the contract list. The endpoint is chosen by sendGoodsBean.isChange
	 * instead.
	 */
	private boolean isContract = false;

	private RelativeLayout rl_contract_num;

	/**
	 * Inflating with this as root attaches the layout to this view and returns this view itself.
	 * The title and right-hand text are looked up in the Activity's window, so they are the host's
	 * title bar, not part of this layout.
	 */
	private View initView() {
		View preView = View.inflate(context, R.layout.view_send_goods_preview,
				this);
		center_title = (TextView) ((Activity) context)
				.findViewById(R.id.center_title);
		right_text = (TextView) ((Activity) context)
				.findViewById(R.id.right_text);
		btn_preview_success = (Button) preView
				.findViewById(R.id.btn_preview_success);
		iv_place_load = (ImageView) preView.findViewById(R.id.iv_place_load);
		iv_place_unload = (ImageView) preView
				.findViewById(R.id.iv_place_unload);
		return preView;
	}

	/**
	 * Copies bean fields into the text views with unit suffixes; for example, a freight price of
	 * 80 shows as 80元/吨 and a loss rate of 2 as 2‰.
	 */
	private void initData(final SendGoodsBean sendGoodsBean, View preView) {
		center_title.setText("合同预览");
		right_text.setText("修改");

		// 将数据装载的视图中
		((TextView) preView.findViewById(R.id.coal_type_tv))
				.setText(sendGoodsBean.cargo_name);
		((TextView) preView.findViewById(R.id.price_unit_tv))
				.setText(sendGoodsBean.cargo_unit_price + "元/吨");
		((TextView) preView.findViewById(R.id.plane_send_order_tv))
				.setText(sendGoodsBean.plan_orders);
		((TextView) preView.findViewById(R.id.finish_send_order_tv))
				.setText(sendGoodsBean.plan_per_orders);
		((TextView) preView.findViewById(R.id.detail_place_load_tv))
				.setText(sendGoodsBean.load_addr);
		((TextView) preView.findViewById(R.id.place_load_tv)).setText(sendGoodsBean.load_addr_province + " "
				+ sendGoodsBean.load_addr_city + " "
				+ sendGoodsBean.load_addr_country);
		((TextView) preView.findViewById(R.id.place_discharge_tv)).setText(sendGoodsBean.unload_addr_province + " "
				+ sendGoodsBean.unload_addr_city + " "
				+ sendGoodsBean.unload_addr_country);
		((TextView) preView.findViewById(R.id.detail_place_dischargr_tv))
				.setText(sendGoodsBean.unload_addr);
		((TextView) preView.findViewById(R.id.load_date_tv)).setText(sendGoodsBean.load_date_from
						+ "至" + sendGoodsBean.load_date_to);
		// An all-day loading slot is shown on its own, and the end time is overwritten with the
		// same text so the submitted start and end match. Any other slot is shown as start~end.
		if ("24小时装车".equals(sendGoodsBean.load_start_time)) {
			((TextView) preView.findViewById(R.id.load_time_tv))
					.setText(sendGoodsBean.load_start_time);
			sendGoodsBean.load_end_time = sendGoodsBean.load_start_time;
		} else {
			((TextView) preView.findViewById(R.id.load_time_tv))
					.setText(sendGoodsBean.load_start_time + "~"
							+ sendGoodsBean.load_end_time);
		}
		// Same rule for the unloading slot, which also sets the unload end time that postContract
		// sends.
		if ("24小时卸车".equals(sendGoodsBean.unload_start_time)) {
			((TextView) preView.findViewById(R.id.discharge_time_tv))
					.setText(sendGoodsBean.unload_start_time);
			sendGoodsBean.unload_end_time = sendGoodsBean.unload_start_time;
		} else {

			((TextView) preView.findViewById(R.id.discharge_time_tv))
					.setText(sendGoodsBean.unload_start_time + "~"
							+ sendGoodsBean.unload_end_time);
		}
		((TextView) preView.findViewById(R.id.shipper_name_tv))
				.setText(sendGoodsBean.sender);
		((TextView) preView.findViewById(R.id.consignee_name_tv))
				.setText(sendGoodsBean.receiver);
		((TextView) preView.findViewById(R.id.coal_price_tv))
				.setText(sendGoodsBean.freight_unit_price + "元/吨");
		((TextView) preView.findViewById(R.id.rate_nutural_loss_tv))
				.setText(sendGoodsBean.loss_rate + "‰");
		((TextView) preView.findViewById(R.id.load_price_tv))
				.setText(sendGoodsBean.load_fee + "元/车");
		((TextView) preView.findViewById(R.id.discharge_price_tv))
				.setText(sendGoodsBean.unload_fee + "元/车");
		((TextView) preView.findViewById(R.id.info_price_tv))
				.setText(sendGoodsBean.info_fee + "元");

		((TextView) preView.findViewById(R.id.mark_tv))
				.setText(sendGoodsBean.desc);
		((TextView) preView.findViewById(R.id.shipper_telephone_iv))
				.setText(sendGoodsBean.sender_tele_phone);
		((TextView) preView.findViewById(R.id.shipper_mobile_iv))
				.setText(sendGoodsBean.sender_mobile);
		((TextView) preView.findViewById(R.id.consignee_telephone_iv))
				.setText(sendGoodsBean.receiver_tele_phone);
		((TextView) preView.findViewById(R.id.consignee_mobile_iv))
				.setText(sendGoodsBean.receiver_mobile);
		((TextView) preView.findViewById(R.id.wait_receive_order_tv))
				.setText("车型" + getCarTypeByid(sendGoodsBean.car_type));
		((TextView) preView.findViewById(R.id.finish_receive_order_tv))
				.setText("车长" + getCarLength(sendGoodsBean.car_length));
		// Only "1" shows offline payment; "0", any other value or null falls back to online.
		// postContract later rewrites these same codes in the bean.
		String payWay = "在线支付";
		if ("0".equals(sendGoodsBean.payment_way)) {
			payWay = "在线支付";
		} else {
			if ("1".equals(sendGoodsBean.payment_way)) {
				payWay = "线下支付";
			}
		}
		((TextView) preView.findViewById(R.id.pay_mode_tv)).setText(payWay
				+ "(油卡支付:" + sendGoodsBean.oil_card_fee + "元)");
		((TextView) preView.findViewById(R.id.mark_tv))
				.setText(sendGoodsBean.desc);
	}

	/**
	 * initView must run first because initData and initListener use the views it stores in fields.
	 */
	public PreviewSendGoodsView(Context context,
			NoScrollViewPager nvp_send_goods, SendGoodsBean sendGoodsBean,
			int type, boolean isContract) {
		super(context);
		this.isContract = isContract;
		this.context = context;
		this.sendGoodsBean = sendGoodsBean;
		this.nvp_send_goods = nvp_send_goods;
		setVerticalScrollBarEnabled(false);
		this.type = type;
		View initView = initView();
		initData(sendGoodsBean, initView);
		initListener(sendGoodsBean);

	}

	/**
	 * Each map icon is hidden when either coordinate is empty or falls outside the fixed longitude
	 * and latitude bounds below. Otherwise a tap opens MapActivity with the coordinates, the
	 * address parts and a title. The || chain stops at the first empty value, so parsing only
	 * happens when both strings are non-empty, and those must then parse as numbers because
	 * parseDouble throws otherwise.
	 */
	private void initListener(final SendGoodsBean sendGoodsBean) {
		right_text.setOnClickListener(this);
		btn_preview_success.setOnClickListener(this);
		// 卸货地址
		if (TextUtils.isEmpty(sendGoodsBean.unload_longitute)
				|| TextUtils.isEmpty(sendGoodsBean.unload_latitude)
				|| Double.parseDouble(sendGoodsBean.unload_longitute) > 135.05
				|| Double.parseDouble(sendGoodsBean.unload_longitute) < 73.33
				|| Double.parseDouble(sendGoodsBean.unload_latitude) > 53.33
				|| Double.parseDouble(sendGoodsBean.unload_latitude) < 3.51) {
			iv_place_unload.setVisibility(View.GONE);
		} else {
			// The listener reads the bean when tapped, so it sends the field values current at
			// that moment.
			iv_place_unload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent_dischargr = new Intent(context,
							MapActivity.class);
					intent_dischargr.putExtra("longitude",
							sendGoodsBean.unload_longitute);
					intent_dischargr.putExtra("latitude",
							sendGoodsBean.unload_latitude);
					intent_dischargr.putExtra("detailedAddress",
							sendGoodsBean.unload_addr);
					intent_dischargr.putExtra("province_location",
							sendGoodsBean.unload_addr_province);
					intent_dischargr.putExtra("city_location",
							sendGoodsBean.unload_addr_city);
					intent_dischargr.putExtra("country_location",
							  sendGoodsBean.unload_addr_country);
					intent_dischargr
							.putExtra("showTitle", "卸车位置");
					context.startActivity(intent_dischargr);
				}
			});

		}

		// 装车地址
		if (TextUtils.isEmpty(sendGoodsBean.load_longitute)
				|| TextUtils.isEmpty(sendGoodsBean.load_latitude)
				|| Double.parseDouble(sendGoodsBean.load_longitute) > 135.05
				|| Double.parseDouble(sendGoodsBean.load_longitute) < 73.33
				|| Double.parseDouble(sendGoodsBean.load_latitude) > 53.33
				|| Double.parseDouble(sendGoodsBean.load_latitude) < 3.51) {
			iv_place_load.setVisibility(View.GONE);
		} else {
			iv_place_load.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent_load = new Intent(context, MapActivity.class);
					intent_load
							.putExtra("longitude", sendGoodsBean.load_longitute);
					intent_load.putExtra("latitude", sendGoodsBean.load_latitude);
					intent_load.putExtra("detailedAddress",
							sendGoodsBean.load_addr);
					intent_load.putExtra("province_location",
							 sendGoodsBean.load_addr_province);
					intent_load.putExtra("city_location",
							sendGoodsBean.load_addr_city);
					intent_load.putExtra("country_location",
							 sendGoodsBean.load_addr_country);

					intent_load.putExtra("showTitle", "装车位置");
					context.startActivity(intent_load);

				}

			});
		}
	}

	// 监听点击效果
	@Override
	public void onClick(View v) {
		// The popup buttons only reach this switch after onSuccessPop registers this view as their
		// listener.
		switch (v.getId()) {
		// Goes back to the first pager page. The title reads 修改合同 when the bean edits an existing
		// contract and 修改发货 otherwise, and the right-hand text is cleared.
		case R.id.right_text:
			center_title.setText("修改发货");
			if (sendGoodsBean.isChange) {
				center_title.setText("修改合同");
			}
			right_text.setText("");
			nvp_send_goods.setCurrentItem(0, false);

			break;
		case R.id.popup_cancel:
			PopupWindowUtils.cancelPopup(context);
			break;
		// The popup is closed before the request is built and sent.
		case R.id.popup_sure:
			PopupWindowUtils.cancelPopup(context);
			postContract();
			break;
		case R.id.btn_preview_success:
			onSuccessPop();

			break;

		default:
			break;
		}
	}

	// 预览提交合同
	private void postContract() {
		// truck_type and car_type get the same value, as car_length and truck_length do below.
		Map<String, String> params = new HashMap<String, String>();
		params.put("truck_type", sendGoodsBean.car_type);
		params.put("car_type", sendGoodsBean.car_type);
		// When the length is 不限, both length keys are left out of the request.
		if (!"不限".equals(sendGoodsBean.car_length)) {
			params.put("car_length", sendGoodsBean.car_length);
			params.put("truck_length", sendGoodsBean.car_length);
		}
		// Rewrites the bean's code in place: "0" becomes ONLINEPAY and "1" becomes OFFLINEPAY. A
		// value already rewritten by an earlier submission matches neither check and is sent
		// unchanged.
		if ("0".equals(sendGoodsBean.payment_way)) {
			sendGoodsBean.payment_way = "ONLINEPAY";
		}
		if ("1".equals(sendGoodsBean.payment_way)) {
			sendGoodsBean.payment_way = "OFFLINEPAY";
		}
		// Spaces are stripped before comparing, so the province must be non-null. For the two
		// special-region names, the fixed region text is sent as both province and city, replacing
		// the bean's city value.
		if ("香港特別行政區".equals(sendGoodsBean.load_addr_province.replaceAll(
				" ", "").replaceAll(" ", ""))) {
			params.put("load_addr_province", "香港特別行政区");
			params.put("load_addr_city", "香港特別行政区");
		} else if ("澳門特別行政區".equals(sendGoodsBean.load_addr_province
				.replaceAll(" ", "").replaceAll(" ", ""))) {

			params.put("load_addr_province", "澳门特別行政区");
			params.put("load_addr_city", "澳门特別行政区");
		} else {
			params.put("load_addr_province",
					sendGoodsBean.load_addr_province);
			params.put("load_addr_city",
					sendGoodsBean.load_addr_city);
		}

		params.put("load_addr_county",
				sendGoodsBean.load_addr_country);
		params.put("load_addr_detail", sendGoodsBean.load_addr);
		params.put("load_longitute", sendGoodsBean.load_longitute);
		params.put("load_latitude", sendGoodsBean.load_latitude);
		params.put("load_date_from", sendGoodsBean.load_date_from);
		params.put("load_date_to", sendGoodsBean.load_date_to);
		params.put("load_time_start", sendGoodsBean.load_start_time);
		params.put("load_time_end", sendGoodsBean.load_end_time);
		// Same province and city mapping for the unloading address.
		if ("香港特別行政區".equals(sendGoodsBean.unload_addr_province.replaceAll(
				" ", "").replaceAll(" ", ""))) {
			params.put("unload_addr_province", "香港特別行政区");
			params.put("unload_addr_city", "香港特別行政区");
		} else if ("澳門特別行政區".equals(sendGoodsBean.unload_addr_province
				.replaceAll(" ", "").replaceAll(" ", ""))) {

			params.put("unload_addr_province", "澳门特別行政区");
			params.put("unload_addr_city", "澳门特別行政区");
		} else {
			params.put("unload_addr_province",
					sendGoodsBean.unload_addr_province);
			params.put("unload_addr_city",
					sendGoodsBean.unload_addr_city);
		}
		params.put("unload_addr_county",
				sendGoodsBean.unload_addr_country);
		params.put("unload_addr_detail", sendGoodsBean.unload_addr);
		params.put("unload_longitute", sendGoodsBean.unload_longitute);
		params.put("unload_latitude", sendGoodsBean.unload_latitude);
		params.put("unload_time_start", sendGoodsBean.unload_start_time);
		params.put("unload_time_end", sendGoodsBean.unload_end_time);
		params.put("sender", sendGoodsBean.sender);
		params.put("sender_mobile", sendGoodsBean.sender_mobile);
		params.put("sender_phone", sendGoodsBean.sender_tele_phone);
		params.put("receiver", sendGoodsBean.receiver);
		params.put("receiver_mobile", sendGoodsBean.receiver_mobile);
		params.put("receiver_phone", sendGoodsBean.receiver_tele_phone);
		params.put("plan_orders", sendGoodsBean.plan_orders);
		params.put("plan_per_orders", sendGoodsBean.plan_per_orders);
		params.put("cargo_name", sendGoodsBean.cargo_name);
		params.put("freight_unit_price", sendGoodsBean.freight_unit_price);
		params.put("loss_rate", sendGoodsBean.loss_rate);
		params.put("cargo_unit_price", sendGoodsBean.cargo_unit_price);

		params.put("info_fee", sendGoodsBean.info_fee);
		params.put("load_fee", sendGoodsBean.load_fee);
		params.put("unload_fee", sendGoodsBean.unload_fee);
		params.put("payment_way", sendGoodsBean.payment_way);
		// oil_card_fee is passed through FormUtils.getNum instead of being sent as the raw string.
		params.put("oil_card_fee", FormUtils.getNum(sendGoodsBean.oil_card_fee));
		params.put("desc", sendGoodsBean.desc);
		// A new-shipment request is always built first. For an edit, contract_id is added to the
		// same map and the request is rebuilt against MODIFY_CONTRACT, so only that second request
		// is sent.
		RequestInfo requestInfo = ((BaseActivity) context).postRequestInfo(
				Constants.SEND_GOODS, params);
		if (sendGoodsBean.isChange) {
			params.put("contract_id", sendGoodsBean.contract_id);
			// 修改合同
			requestInfo = ((BaseActivity) context).postRequestInfo(
					Constants.MODIFY_CONTRACT, params);
		}
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class,
				false, context) {

			// The success, error and failure handlers each hide the progress indicator shown after
			// sending. On success the host is finished with the forward transition; a new shipment
			// also opens CommonActivity with a ContractListFragment extra first.
			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) context).dissmissProgress();
				if (isContract) {
					ToastUtils.showShortToast("修改合同成功");
				} else {
					ToastUtils.showShortToast("发货成功");
					Intent intent = new Intent((Activity) context,
							CommonActivity.class);
					intent.putExtra("Fragment", new ContractListFragment());
					((Activity) context).startActivity(intent);
				}
				((SendGoodsActivity) context).finish();
				((SendGoodsActivity) context).overridePendingTransition(
						R.anim.tran_next_enter, R.anim.tran_next_exit);

			}

			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				((BaseActivity) context).dissmissProgress();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				((BaseActivity) context).dissmissProgress();
			}

			// For an edit, the callback's popup button is relabelled 返回; tapping it finishes the
			// host Activity and dismisses the popup. For a new shipment the button is left
			// untouched here.
			@Override
			public void setPopupWindowOnclick(TextView textView, Activity activity) {
				if (sendGoodsBean.isChange) {
					textView.setText("返回");
					textView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((Activity) context).finish();
							PopupWindowUtils.dismissPop();
						}
					});
				}
				
			}

		});
		// The request is queued before the progress indicator is shown.
		if (context != null) {
			((BaseActivity) context).sendVolleyRequest(requestInfo);
			((BaseActivity) context).showProgress(false);
		}

	}

	// 提交确认弹窗
	private void onSuccessPop() {
		// Its message depends on isChange, and this view handles both buttons, so confirming runs
		// postContract through onClick.
		View showPopup = PopupWindowUtils.showPopupWithLayout(
				R.layout.popupwindow_check, context);
		TextView popup_phone_number = (TextView) showPopup
				.findViewById(R.id.popup_phone_number);
		if (sendGoodsBean.isChange) {
			popup_phone_number.setText(R.string.change_contract_success);
		} else {
			popup_phone_number.setText(R.string.send_goods_success);
		}

		TextView popup_cancel = (TextView) showPopup
				.findViewById(R.id.popup_cancel);
		TextView popup_sure = (TextView) showPopup
				.findViewById(R.id.popup_sure);
		popup_cancel.setOnClickListener(this);
		popup_sure.setOnClickListener(this);
	}

	/**
	 * 根据id获取车型名称
	 */
	public String getCarTypeByid(String id) {
		String result = "不限";
		// The list is read from the config held by BaseActivity on every call.
		for (ConfigBean.CarRequire car : BaseActivity.getConfigBean().databody.car_require) {
			// The entry with exactly this id is named. With no match the result stays "不限". id
			// must be non-null.
			if (id.equals(car.id)) {
				result = car.name;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取车长
	 */
	public String getCarLength(String leng) {
		// Adds the metre suffix unless the length is 不限; for example, "9.6" gives "9.6米", and a
		// null value becomes "null米".
		if (!"不限".equals(leng)) {
			leng += "米";
		}
		return leng;
	}
}
