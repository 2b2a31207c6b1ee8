/*
 * Shows the payment breakdown of one order and submits the payment confirmation. initData
 * schedules initLookPay 650 ms later only while infoBean is null. On success the fetched bean is
 * stored in infoBean, the title bar's right text is wired to this listener, and showData fills the
 * widgets. The pay button opens a password popup, and its confirm button leads to surePayHttp.
 * surePayHttp posts the amounts held in infoBean together with the Base64 password, so the
 * breakdown must have loaded before a payment can be sent.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.contractmanager.order.bean.OrderPayInfoBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.EditTextRuleUtil;
import com.dorvozo.freight.logistics.utils.NetworkHelper;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.SoftInputUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

//支付
@SuppressLint("ValidFragment")
public class PayForOrderFragment extends BaseFragment implements View.OnClickListener {
	private static final long serialVersionUID = 1L;
	LinearLayout pull_scroll_no;//数据加载情况
	/**
	 * Sent as order_id by both requests and shown in the header as "订单号:" plus this value.
	 */
	private String orderId;
	/**
	 * Stays null until the fetch succeeds and is reset to null on either failure. While it is
	 * null, initData schedules a fetch, onResume skips redrawing and the right-text click does not
	 * open ChangePayModeFragment.
	 */
	private OrderPayInfoBean infoBean = null;

	/**
	 * Stores the id in the field and in the arguments, so the copy in the arguments survives when
	 * the system re-creates the fragment through the no-argument constructor.
	 */
	public PayForOrderFragment(String orderId) {
		this.orderId = orderId;
		this.infoBean = null;
		Bundle arguments = new Bundle();
		arguments.putString("orderId", orderId);
		setArguments(arguments);
	}

	/**
	 * Used on re-creation; orderId is then restored from the arguments in onCreate.
	 */
	public PayForOrderFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system re-creates has only its arguments. One passed in an Intent has
		// none and keeps its fields.
		if (getArguments() != null) {
			orderId = getArguments().getString("orderId");
		}
	}

	private Button sure_pay_bt;//确定支付
	private ImageView mobile;//点击拨打电话
	/**
	 * Replaced by driver_phone in showData. The dial click checks only for an empty value, so a
	 * null or empty driver_phone turns the dial button into a no-op.
	 */
	private String mobiles = "400-000-0000";
	TextView tv_contract_num_order;//订单号
	TextView driver_name;//司机名字
	TextView driver_car_plate;//车牌号
	/** 运费单价 */
	TextView unit_price_tv;
	/** 货品单价 */
	TextView goods_price_tv;
	/** 起点重量 */
	TextView primary_weight_tv;
	/** 卸货重量 */
	TextView real_weight_tv;
	/** 合理损耗 */
	TextView rate_loss_tv;
	/** 信息费 */
	TextView info_pay_tv;
	/** 总运费 */
	TextView total_price_tv;
	/** 油卡抵扣 */
	TextView oil_card_decuction_tv;
	/** 在线支付 */
	TextView online_pay_tv;
	/** 线下支付 */
	TextView offline_pay_tv;
	/** 修改原因 */
	TextView change_reason_price_tv;
	/** 备注 */
	TextView remark_tv;

	/**
	 * Shown only when pay_modify_reason is non-empty. Nothing in this class hides it again.
	 */
	LinearLayout reason_remark_ll;

	/**
	 * Kept across view re-creation, so the inflated layout and its current text outlive a
	 * destroyed view.
	 */
	View payForOrderViwe;

	/**
	 * Inflates only on the first call. Later calls detach the kept view from its old parent,
	 * because adding a view that still has a parent throws IllegalStateException.
	 */
	public View getPersistentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResId) {
		if (payForOrderViwe == null) {
			payForOrderViwe = inflater.inflate(layoutResId, container, false);
		} else {
			ViewGroup parent = (ViewGroup) payForOrderViwe.getParent();
			if (parent != null) {
				parent.removeView(payForOrderViwe);
			}
		}
		return payForOrderViwe;
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On repeat calls the same view comes back, so the lookups below find the same widgets
		// again.
		payForOrderViwe = getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_pay_order1);

		pull_scroll_no = (LinearLayout) payForOrderViwe.findViewById(R.id.pull_scroll_no);
		sure_pay_bt = (Button) payForOrderViwe.findViewById(R.id.sure_pay_bt);

		mobile = (ImageView) payForOrderViwe.findViewById(R.id.mobile);
		tv_contract_num_order = (TextView) payForOrderViwe.findViewById(R.id.tv_contract_num_order);
		driver_name = (TextView) payForOrderViwe.findViewById(R.id.driver_name);
		driver_car_plate = (TextView) payForOrderViwe.findViewById(R.id.driver_car_plate);
		unit_price_tv = (TextView) payForOrderViwe.findViewById(R.id.unit_price_tv);
		goods_price_tv = (TextView) payForOrderViwe.findViewById(R.id.goods_price_tv);
		primary_weight_tv = (TextView) payForOrderViwe.findViewById(R.id.primary_weight_tv);
		real_weight_tv = (TextView) payForOrderViwe.findViewById(R.id.real_weight_tv);
		rate_loss_tv = (TextView) payForOrderViwe.findViewById(R.id.rate_loss_tv);
		info_pay_tv = (TextView) payForOrderViwe.findViewById(R.id.info_pay_tv);
		total_price_tv = (TextView) payForOrderViwe.findViewById(R.id.total_price_tv);
		oil_card_decuction_tv = (TextView) payForOrderViwe.findViewById(R.id.oil_card_decuction_tv);
		online_pay_tv = (TextView) payForOrderViwe.findViewById(R.id.online_pay_tv);
		offline_pay_tv = (TextView) payForOrderViwe.findViewById(R.id.offline_pay_tv);
		reason_remark_ll = (LinearLayout) payForOrderViwe.findViewById(R.id.reason_remark_ll);
		change_reason_price_tv = (TextView) payForOrderViwe.findViewById(R.id.change_reason_price_tv);
		remark_tv = (TextView) payForOrderViwe.findViewById(R.id.remark_tv);

		return payForOrderViwe;
	}

	@Override
	public void initData(FragmentManager fragmentManager) {
		// The right-text click is registered only in the fetch's onSuccess, so "修改支付方式" does
		// nothing until data has loaded.
		sure_pay_bt.setOnClickListener(this);
		((CommonActivity) mActivity).center_title.setText("支付");
		((CommonActivity) mActivity).right_text.setText("修改支付方式");
		mobile.setOnClickListener(this);
		if (infoBean == null) {
			// new Handler() posts to the looper of the thread that calls initData. When a loaded
			// bean already exists, no request is made and onResume redraws from it.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					initLookPay();
				}
			}, 650);
		}
	}
	/**
	 * 请求数据
	 */
	private void initLookPay(){
		((BaseActivity) mActivity).showProgress(false);
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("order_id", orderId);
    	RequestInfo requestInfo=((BaseActivity) mActivity).postRequestInfo(Constants.GET_PAY_INFO, params);
    	// Each outcome below first closes the progress shown above.
    	requestInfo.setRequestCallBack(new PResponseCallBack(OrderPayInfoBean.class,false,mActivity,this) {
    		
    		@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				// Hides the failure placeholder, which may still be visible from an earlier failed
				// load.
				pull_scroll_no.setVisibility(View.INVISIBLE);
				
				infoBean=(OrderPayInfoBean)bean;
				((CommonActivity) mActivity).right_text.setOnClickListener(PayForOrderFragment.this);
				
				showData();
				
			}
    		
    		@Override
    		public void setPopupWindowOnclick(final TextView textView, Activity activity) {
    			// Forwards the fragment's mActivity rather than the activity argument it receives.
    			super.setPopupWindowOnclick(textView, mActivity);
    		}
    		
    		@Override
    		public void onError(String code, String message) {
    			super.onError(code, message);
    			// Cleared so a later initData fetches again and onResume does not redraw stale
    			// data.
    			infoBean=null;
    			((BaseActivity) mActivity).dissmissProgress();
    			// The server-error branch and the network-failure branch below show the same
    			// placeholder with different images and text.
    			pull_scroll_no.setVisibility(View.VISIBLE);
     			((ImageView)pull_scroll_no.findViewById(R.id.show_iv)).setImageResource(R.drawable.load_faliture);
     			((TextView)pull_scroll_no.findViewById(R.id.show_tv)).setText("加载失败，请重新加载!");
    		}
    		
    		@Override
    		public void onRequestFailure(String message) {
    			super.onRequestFailure(message);
    			infoBean=null;
    			((BaseActivity) mActivity).dissmissProgress();
    			pull_scroll_no.setVisibility(View.VISIBLE);
     			((ImageView)pull_scroll_no.findViewById(R.id.show_iv)).setImageResource(R.drawable.network_faliture);
     			((TextView)pull_scroll_no.findViewById(R.id.show_tv)).setText("网络故障，请设置您的网络!");
    		}
    	} );
    	((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	
	}
	@Override
	public void onResume() {
		super.onResume();
		// showData dereferences databody without checks, so both levels are tested here first.
		if (infoBean != null) {
			if (infoBean.databody != null) {
				showData();
			}
		}

	}

	/**
	 * Writes "0" into the bean itself for every empty amount, so an empty total_price is shown as
	 * "0元" and surePayHttp later sends "0" as well.
	 */
	private void showData() {
		if (TextUtils.isEmpty(infoBean.databody.freight_unit_price))
			infoBean.databody.freight_unit_price = "0";
		if (TextUtils.isEmpty(infoBean.databody.cargo_unit_price))
			infoBean.databody.cargo_unit_price = "0";
		if (TextUtils.isEmpty(infoBean.databody.load_weight))
			infoBean.databody.load_weight = "0";
		if (TextUtils.isEmpty(infoBean.databody.unload_weight))
			infoBean.databody.unload_weight = "0";
		if (TextUtils.isEmpty(infoBean.databody.loss_rate))
			infoBean.databody.loss_rate = "0";
		if (TextUtils.isEmpty(infoBean.databody.info_fee))
			infoBean.databody.info_fee = "0";
		if (TextUtils.isEmpty(infoBean.databody.total_price))
			infoBean.databody.total_price = "0";
		if (TextUtils.isEmpty(infoBean.databody.online_pay))
			infoBean.databody.online_pay = "0";
		if (TextUtils.isEmpty(infoBean.databody.offline_pay))
			infoBean.databody.offline_pay = "0";
		if (TextUtils.isEmpty(infoBean.databody.oil_card_fee))
			infoBean.databody.oil_card_fee = "0";

		tv_contract_num_order.setText("订单号:" + orderId);
		driver_name.setText(infoBean.databody.driver_name);
		driver_car_plate.setText(infoBean.databody.license_car);
		unit_price_tv.setText(infoBean.databody.freight_unit_price + "元/吨");
		goods_price_tv.setText(infoBean.databody.cargo_unit_price + "元/吨");
		primary_weight_tv.setText(infoBean.databody.load_weight + "吨");
		real_weight_tv.setText(infoBean.databody.unload_weight + "吨");
		info_pay_tv.setText(infoBean.databody.info_fee + "元");
		// Loss rate is shown per mille (‰), not as a percent.
		rate_loss_tv.setText(infoBean.databody.loss_rate + "‰");// 千分号
		total_price_tv.setText(infoBean.databody.total_price + "元");
		online_pay_tv.setText(infoBean.databody.online_pay + "元");
		offline_pay_tv.setText(infoBean.databody.offline_pay + "元");
		oil_card_decuction_tv.setText(infoBean.databody.oil_card_fee + "元");
		mobiles = infoBean.databody.driver_phone;

		// Reason and remark are filled only when non-empty. Otherwise the text from an earlier
		// call stays in place.
		if (!TextUtils.isEmpty(infoBean.databody.pay_modify_reason)) {
			reason_remark_ll.setVisibility(View.VISIBLE);
			change_reason_price_tv.setText(infoBean.databody.pay_modify_reason);

		}
		if (!TextUtils.isEmpty(infoBean.databody.pay_modify_desc)) {

			remark_tv.setText(infoBean.databody.pay_modify_desc);
		}
	}

	/**
	 * Message 1001 carries an EditText in obj and opens the soft keyboard on it. Every other
	 * message is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1001:

				InputMethodManager inputManager =
						(InputMethodManager)((EditText)msg.obj).getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flags 0 request no special show behaviour.
				inputManager.showSoftInput(((EditText)msg.obj), 0);
				break;

			default:
				break;
			
			}
		}
		
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Navigates only when online and a bean has loaded, and hands the same bean object to
		// ChangePayModeFragment.
		case R.id.right_text:
			if (NetworkHelper.isNetworkConnected(mActivity)) {
				if (infoBean != null)
					((CommonActivity) mActivity).replaceFragment(new ChangePayModeFragment(infoBean));
			}
			break;
		case R.id.mobile:
			if (!TextUtils.isEmpty(mobiles))
				PopupWindowUtils.callMobile(mobiles, mActivity);
			break;
		case R.id.sure_pay_bt:
			if (NetworkHelper.isNetworkConnected(mActivity)) {
				// Each pay click re-inflates the popup and reassigns pay_password_et, which the
				// confirm branch and surePayHttp then read.
				View popup_view = PopupWindowUtils.showPopupWithLayout(R.layout.popup_input_pay_password, mActivity);
				pay_password_et = (EditText) popup_view.findViewById(R.id.pay_password_et);
				EditTextRuleUtil.setTextLength(pay_password_et, 12);
				TextView popup_pay_password_cancel_tv = (TextView) popup_view.findViewById(R.id.popup_pay_password_cancel_tv);
				TextView popup_pay_password_sure_tv = (TextView) popup_view.findViewById(R.id.popup_pay_password_sure_tv);
				popup_pay_password_cancel_tv.setOnClickListener(this);
				popup_pay_password_sure_tv.setOnClickListener(this);
				
				// The keyboard request reaches mHandler 100 ms after the popup is shown.
				Message msg = new Message();
				msg.obj = pay_password_et;
				msg.what = 1001;
				mHandler.sendMessageDelayed(msg, 100);
			}
			break;
		case R.id.popup_pay_password_cancel_tv:
			PopupWindowUtils.cancelPopup(mActivity);
			break;
		case R.id.popup_pay_password_sure_tv:
			// Fewer than 6 characters shows a toast and returns, leaving the popup and keyboard
			// open.
			if (pay_password_et.getText().length() < 6) {
				ToastUtils.showShortToast("输入支付密码长度不能小于6");
				return;
			}
			// Hides the keyboard and closes the popup before the request reads pay_password_et's
			// text.
			SoftInputUtils.hintSoft(mActivity, pay_password_et);
			PopupWindowUtils.cancelPopup(mActivity);
			surePayHttp();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the password field of the most recently opened popup.
	 */
	private EditText pay_password_et;

	/**
	 * Sends order_id, the Base64 password and the amounts from infoBean.databody to
	 * PAYMENT_CONFIRM.
	 */
	private void surePayHttp() {
		((BaseActivity) mActivity).showProgress(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		// getBytes() uses the platform default charset. Base64.DEFAULT wraps lines and adds a
		// trailing newline, so "123456" is sent as "MTIzNDU2\n".
		byte[] base64Bytes = Base64.encode(pay_password_et.getText().toString().getBytes(), Base64.DEFAULT);

		params.put("password", new String(base64Bytes));
		params.put("online_pay", infoBean.databody.online_pay + "");
		params.put("offline_pay", infoBean.databody.offline_pay + "");
		// The reason and remark are added only when non-empty, so the request omits these keys
		// rather than sending empty values.
		if (!TextUtils.isEmpty(infoBean.databody.pay_modify_reason)) {
			params.put("pay_modify_reason", infoBean.databody.pay_modify_reason);
		}
		if (!TextUtils.isEmpty(infoBean.databody.pay_modify_desc)) {
			params.put("pay_modify_desc", infoBean.databody.pay_modify_desc);
		}
		params.put("total_price", infoBean.databody.total_price + "");
		params.put("oil_card_fee", infoBean.databody.oil_card_fee + "");

		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.PAYMENT_CONFIRM, params);
		// On success it sets the notify-order-list flag on the activity, toasts the server's
		// message and goes back. The error paths only close the progress and defer to the base
		// callback.
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class,false,mActivity) {
			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				((CommonActivity) mActivity).setNotifyOrderListState(true);
				ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
				((CommonActivity) mActivity).onBackPressed();
			}

			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				((BaseActivity) mActivity).dissmissProgress();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				((BaseActivity) mActivity).dissmissProgress();
			}
		});
		
		((BaseActivity) mActivity).sendHttpClientRequest(mActivity,	requestInfo);
	}
}
