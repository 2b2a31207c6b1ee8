/*
 * Shows the unload details of one order and lets the user confirm or reject the unload. The order
 * id arrives through the constructor and its arguments. initView binds the views, and initData
 * loads the details over HTTP into infoBean, which showData copies into the views; a rebuilt view
 * reuses infoBean instead of loading again. Confirming posts the order id and, on success, ends
 * the host activity with result 200, while rejecting swaps in RefuseUnLoadFragment with the same
 * id. Both requests show the host's progress dialog and hide it in each of their three callbacks.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.contractmanager.order.bean.WatchUnLoadInfoBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;

/**
 * 查看卸货：确认卸货或驳回卸货。运行在OrderSecondActivity中，结果码200通知调用方刷新
 **/
@SuppressLint("ValidFragment")
public class WatchOfUnloadForOrderFragment extends BaseFragment implements View.OnClickListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Set by the one-argument constructor and, after the fragment is re-created, restored from the
	 * "order_id" argument in onCreate. It is the only parameter of both requests.
	 */
	String order_id;
	View watchView;
	TextView center_title;
	TextView driver_name_tv, car_plate_tv;
	ImageView upload_unload_weight_note_iv;
	TextView primary_weight_et, real_weight_et, loss_rate_et, load_unit_pice_et,
			goods_pice_et, et_info_fee, et_total_fee, et_remand;
	Button sure_unload_btn, refuse_unload_btn;
	/**
	 * Stays null until the first details request succeeds. Once set, it outlives the fragment's
	 * views, so a rebuilt view is filled without a new request.
	 */
	WatchUnLoadInfoBean infoBean;

	/**
	 * Writes the id to both the field and the arguments, so the value survives when the system
	 * re-creates the fragment through the no-argument constructor.
	 */
	public WatchOfUnloadForOrderFragment(String order_id) {
		this.order_id = order_id;
		Bundle arguments = new Bundle();
		arguments.putString("order_id", order_id);
		setArguments(arguments);
	}

	/**
	 * Used when the system re-creates the fragment; order_id then comes from the arguments in
	 * onCreate.
	 */
	public WatchOfUnloadForOrderFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system re-creates has only its arguments. One passed in an Intent has
		// none and keeps its fields.
		if (getArguments() != null) {
			order_id = getArguments().getString("order_id");
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {
		watchView = View.inflate(mActivity, R.layout.fragment_watch_unload_order, null);
		driver_name_tv = (TextView) watchView.findViewById(R.id.driver_name_tv);
		car_plate_tv = (TextView) watchView.findViewById(R.id.car_plate_tv);
		upload_unload_weight_note_iv = (ImageView) watchView.findViewById(R.id.upload_unload_weight_note_iv);
		primary_weight_et = (TextView) watchView.findViewById(R.id.primary_weight_et);
		real_weight_et = (TextView) watchView.findViewById(R.id.real_weight_et);
		loss_rate_et = (TextView) watchView.findViewById(R.id.loss_rate_et);
		load_unit_pice_et = (TextView) watchView.findViewById(R.id.load_unit_pice_et);
		goods_pice_et = (TextView) watchView.findViewById(R.id.goods_pice_et);
		et_info_fee = (TextView) watchView.findViewById(R.id.et_info_fee);
		et_total_fee = (TextView) watchView.findViewById(R.id.et_total_fee);
		et_remand = (TextView) watchView.findViewById(R.id.et_remand);
		sure_unload_btn = (Button) watchView.findViewById(R.id.sure_unload_btn);
		refuse_unload_btn = (Button) watchView.findViewById(R.id.refuse_unload_btn);
		// OrderSecondActivity不是CommonActivity，标题从Activity的布局中取
		center_title = (TextView) mActivity.findViewById(R.id.center_title);
		sure_unload_btn.setOnClickListener(this);
		refuse_unload_btn.setOnClickListener(this);
		return watchView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title view belongs to the activity, not to this fragment, so it is set again each
		// time this fragment resumes.
		center_title.setText("查看卸货");
	}

	@Override
	public void initData(FragmentManager fragmentManager) {
		super.initData(fragmentManager);
		// 从驳回页返回时视图重建，已有数据直接显示
		if (infoBean == null) {
			watchUnloadHttp();
		} else {
			showData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sure_unload_btn:// 确认卸货
				ensureUnloadHttp();
				break;
			case R.id.refuse_unload_btn:// 驳回卸货，驳回页成功后以200结束本Activity
				((OrderSecondActivity) mActivity).replaceFragment(new RefuseUnLoadFragment(order_id));
				break;
		}
	}

	/**
	 * 获取卸货信息
	 */
	private void watchUnloadHttp() {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		// The request carries only order_id, and its response is parsed as WatchUnLoadInfoBean.
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.WATCH_UNLOAD_INFO, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(WatchUnLoadInfoBean.class, false, mActivity, this) {
			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				// Cached before drawing, so a later view rebuild can call showData without another
				// request.
				infoBean = (WatchUnLoadInfoBean) bean;
				showData();
			}

			@Override
			public void onError(String code, String message) {
				// The base handling runs first and the progress dialog is hidden after it;
				// onRequestFailure below keeps the same order.
				super.onError(code, message);
				((BaseActivity) mActivity).dissmissProgress();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				((BaseActivity) mActivity).dissmissProgress();
			}
		});
		((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	}

	/**
	 * 显示卸货信息
	 */
	private void showData() {
		// A missing databody leaves the views as the layout defines them. Because infoBean is
		// already set, initData will not request again for this fragment.
		if (infoBean.databody == null) {
			return;
		}
		WatchUnLoadInfoBean.UnloadInfoBean databody = infoBean.databody;
		driver_name_tv.setText(databody.driver_name);
		car_plate_tv.setText(databody.license_car);
		primary_weight_et.setText(databody.primary_weight);
		real_weight_et.setText(databody.real_weight);
		loss_rate_et.setText(databody.loss_rate);
		load_unit_pice_et.setText(databody.freight_price);
		goods_pice_et.setText(databody.coal_price);
		et_info_fee.setText(databody.info_cost);
		et_total_fee.setText(databody.total_price);
		et_remand.setText(databody.extra_content);
		((BaseActivity) mActivity).getImageLoader().displayImage(databody.pic_url, upload_unload_weight_note_iv);
	}

	/**
	 * 确认卸货
	 */
	private void ensureUnloadHttp() {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.ENSURE_UNLOAD, params);
		// Parsed as a plain KCBaseBean because only its message is used on success.
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false, mActivity) {
			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
				// 结果码200通知订单列表/详情刷新
				mActivity.setResult(200);
				mActivity.finish();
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
		((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	}
}
