/*
 * Shows the tracking history of one order and pops up detail windows for single tracking steps.
 * After a 650 ms delay, and on each pull-to-refresh, getOrderTrackingInfo posts order_id and hands
 * the parsed list to a new MyAdapter, which builds one row per tracking entry. Tapping a row's
 * underlined description or its operator text creates an OnOperatorClickLIstener; it calls
 * setPopView, which chooses a popup layout from operator_type, shows it and starts one of six
 * detail requests whose success callbacks fill that popup. Each request shows the progress
 * indicator first, and each of its success, error and failure callbacks dismisses it. The two
 * unload popups also load an image into the shared bitmap field, which watchPopup opens in a
 * full-screen viewer.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.DragImageView;
import com.dorvozo.freight.logistics.common.view.StarLinear;
import com.dorvozo.freight.logistics.contractmanager.order.bean.GetCancelOrderInfoBean;
import com.dorvozo.freight.logistics.contractmanager.order.bean.GetEvaluateInfoBean;
import com.dorvozo.freight.logistics.contractmanager.order.bean.GetOrderEnsureUnLoadInfoBean;
import com.dorvozo.freight.logistics.contractmanager.order.bean.GetOrderPayInfoBean;
import com.dorvozo.freight.logistics.contractmanager.order.bean.GetOrderUnLoadInfoBean;
import com.dorvozo.freight.logistics.contractmanager.order.bean.GetRefuseUnLoadInfoBean;
import com.dorvozo.freight.logistics.contractmanager.order.bean.TrackingOrderListBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PictureUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

/**
 * 订单跟踪
 */
@SuppressLint("ValidFragment")
public class TracingForOrderFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * This list is the fragment's whole view. Each successful tracking response gives it a new
	 * adapter.
	 */
	private PullToRefreshListView tracingListView;
	/**
	 * Both title views belong to the host activity's layout, not to this fragment's view, so the
	 * host must contain these ids.
	 */
	private TextView center_title, right_text;
	/**
	 * Assigned at the end of initData. Only the unload and ensure-unload success callbacks use it,
	 * and those run after a user tap.
	 */
	private ImageLoader imageLoader;
	/**
	 * Holds the last image loaded by an unload or ensure-unload popup, turned first if it is
	 * portrait. Both image callbacks overwrite it and watchPopup reads it, so the viewer shows
	 * whichever load finished last. That can be an image from an earlier popup.
	 */
	private Bitmap bitmap = null;
	/**
	 * watchPopup resets it to 0. The first layout pass with a nonzero frame top then sets it, and
	 * that stops later passes from setting the viewer size again.
	 */
	private int state_height;// 状态栏高度
	/**
	 * Display size read in watchPopup. It is used to scale the bitmap and, less the status bar
	 * height, as the viewer's screen size.
	 */
	int window_height, window_width;// 窗口宽高
	/**
	 * Sent as the only parameter of the tracking request. Null if neither constructor nor
	 * arguments supplied it.
	 */
	String order_id;

	/**
	 * order_id comes through this constructor (and is kept in the arguments), and it is the sole
	 * parameter of the tracking request.
	 */
	public TracingForOrderFragment(String order_id) {
		// Keeping the id in the arguments lets onCreate read it back after the system re-creates
		// the fragment through the no-argument constructor.
		this.order_id = order_id;
		Bundle arguments = new Bundle();
		arguments.putString("order_id", order_id);
		setArguments(arguments);
	}

	/**
	 * Android re-creates fragments through this public no-argument constructor, so order_id then
	 * comes only from the arguments that onCreate reads.
	 */
	public TracingForOrderFragment() {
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
		// The list is built in code with no layout. Returning it makes it the fragment's root
		// view.
		tracingListView = new PullToRefreshListView(mActivity);
		// mActivity.findViewById searches the activity's views, so these lookups work before this
		// fragment's view is attached.
		center_title = (TextView) mActivity.findViewById(R.id.center_title);
		right_text = (TextView) mActivity.findViewById(R.id.right_text);
		return tracingListView;
	}

	@Override
	public void initData(FragmentManager fragmentManager) {
		// Pull-to-refresh gestures call onRefresh below, which reloads the list.
		tracingListView.setOnRefreshListener(this);
		// Tracking rows draw their own timeline images, so the list divider and fading edges are
		// turned off.
		tracingListView.getRefreshableView().setDivider(null);
		tracingListView.setFadingEdgeLength(0);
		// The first load runs 650 ms later on a Handler created on the calling thread. The title
		// and imageLoader lines below run before that request starts.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getOrderTrackingInfo();
				
			}
		}, 650);
		// Sets the shared activity title and clears the right-side text, because both views belong
		// to the host and not to this fragment.
		center_title.setText("订单跟踪");
		right_text.setText("");
 
		// The cast requires the host to be a BaseActivity. Every request method below makes the
		// same cast.
		imageLoader = ((BaseActivity) mActivity).getImageLoader();
	}

	@Override
	public void onClick(View v) {
		// setPopView registers this fragment as the click listener of each popup's root view, so a
		// tap on the popup body closes it through PopupWindowUtils.
		PopupWindowUtils.cancelPopup(mActivity);
	}

	/**
	 * Finds the layout for the entry's operator_type; 0 means unknown, and then nothing happens.
	 * For example, "3" inflates the confirm-unload layout, starts getOrderEnsureUnloadInfo with
	 * that view and shows the popup. The popup appears right away with the layout's own text, and
	 * the response fills it in later.
	 */
	private void setPopView(TrackingOrderListBean.TrackingOrderBean trackingOrderBean) {
		if (getLayoutId(trackingOrderBean.operator_type) != 0) {
			View showPopup = PopupWindowUtils.showPopupWithLayout(
					getLayoutId(trackingOrderBean.operator_type),
					mActivity);
			// The six values differ, so at most one of these checks starts a request. getLayoutId
			// returns nonzero only for these same six values.
			if ("1".equals(trackingOrderBean.operator_type))
				getCancelOrderInfo(trackingOrderBean, showPopup);
			if ("2".equals(trackingOrderBean.operator_type))
				getOrderUnloadInfo(trackingOrderBean, showPopup);
			if ("3".equals(trackingOrderBean.operator_type))
				getOrderEnsureUnloadInfo(trackingOrderBean, showPopup);
			if ("4".equals(trackingOrderBean.operator_type))
				getRefuseUnloadInfo(trackingOrderBean, showPopup);
			if ("5".equals(trackingOrderBean.operator_type))
				getOrderPayInfo(trackingOrderBean, showPopup);
			if ("6".equals(trackingOrderBean.operator_type))
				getEvaluateInfo(trackingOrderBean, showPopup);
			// The popup is shown right after its request is queued, so if the request fails the
			// popup keeps the layout's default content.
			PopupWindowUtils.showPopupWithView(showPopup, mActivity);
			showPopup.setOnClickListener(this);
		}
	}
	//获取订单跟踪信息
	public void getOrderTrackingInfo() {
		((BaseActivity) mActivity).showProgress(false);
		// Builds the list request. Its single parameter is order_id. The callback is attached
		// before sendVolleyRequest queues the request at the end of the method.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity)
				.postRequestInfo(Constants.ORDER_TRACKING_LIST,
						params);
 
		// Only this callback also receives the fragment itself. The response is parsed into
		// TrackingOrderListBean, and onSuccess casts to that type.
		requestInfo.setRequestCallBack(new PResponseCallBack(
				TrackingOrderListBean.class, false, mActivity,TracingForOrderFragment.this) {

			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				TrackingOrderListBean trackingOrderListBean = (TrackingOrderListBean) bean;
		 
				// A new adapter replaces the whole list on each success, so a refresh never merges
				// old and new entries.
				tracingListView.setAdapter(new MyAdapter(trackingOrderListBean));
			}

			@Override
			public void onError(String code, String message) {
				// The base class handles the error first, and then the progress indicator is
				// closed.
				super.onError(code, message);
				((BaseActivity) mActivity).dissmissProgress();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				((BaseActivity) mActivity).dissmissProgress();
			}

			@Override
			public void setPopupWindowOnclick(TextView btn,
					Activity activity) {
				// Passes the fragment's mActivity to the base class instead of the activity
				// argument it received.
				super.setPopupWindowOnclick(btn, mActivity);
			}

		});
		((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	}
	
	
	//获取订单充磅信息
	private void getOrderUnloadInfo( final TrackingOrderListBean.TrackingOrderBean trackingBean,
			final View showPopup) {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		// All six detail requests send only the clicked entry's order_track_id, each to its own
		// endpoint constant.
		params.put("order_track_id", trackingBean.order_track_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity)
				.postRequestInfo(Constants.ORDER_UNLOAD_INFO, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(
				GetOrderUnLoadInfoBean.class, false, mActivity) {

			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				// The status, operator and time lines come from the list entry that was tapped.
				// The weight, fee and price fields come from this response's databody. The oil
				// card fee goes through FormUtils.getNum with the 元 unit.
				final GetOrderUnLoadInfoBean getOrderUnLoadInfoBean = (GetOrderUnLoadInfoBean) bean;
				((TextView) showPopup.findViewById(R.id.order_status))
				.setText(trackingBean.order_status);
				((TextView) showPopup.findViewById(R.id.tv_caozuoren))
				.setText("操作人:" + trackingBean.operator);
				((TextView) showPopup.findViewById(R.id.tv_riqi))
				.setText(trackingBean.operate_time);
				((TextView) showPopup.findViewById(R.id.tv_num_order_doc))
				.setText(getOrderUnLoadInfoBean.databody.pound_id);
				((TextView) showPopup.findViewById(R.id.tv_load_weight_doc))
				.setText(getOrderUnLoadInfoBean.databody.primary_weight);
				((TextView) showPopup.findViewById(R.id.tv_unload_weight_doc))
				.setText(getOrderUnLoadInfoBean.databody.real_weight);
				((TextView) showPopup.findViewById(R.id.tv_rate_loss_doc))
				.setText(getOrderUnLoadInfoBean.databody.loss_rate);
				((TextView) showPopup.findViewById(R.id.tv_info_fee_doc))
				.setText(getOrderUnLoadInfoBean.databody.info_cost);
				((TextView) showPopup.findViewById(R.id.tv_coal_price_doc))
				.setText(getOrderUnLoadInfoBean.databody.coal_price);
				((TextView) showPopup.findViewById(R.id.tv_freight_price_doc))
				.setText(getOrderUnLoadInfoBean.databody.freight_price);
				((TextView) showPopup.findViewById(R.id.tv_oil_card_fee_doc))
				.setText(FormUtils.getNum(
						getOrderUnLoadInfoBean.databody.oil_card_fee, "元"));
				((TextView) showPopup.findViewById(R.id.tv_total_price_doc))
				.setText(getOrderUnLoadInfoBean.databody.total_price);
				
				// An empty remark and the literal text "null" both show 无, so a null value
				// serialized as a string is not printed.
				if (TextUtils.isEmpty(getOrderUnLoadInfoBean.databody.extra_content)
						|| "null".equals(getOrderUnLoadInfoBean.databody.extra_content)) {
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
					.setText("无");
				} else {
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
					.setText(getOrderUnLoadInfoBean.databody.extra_content);
				}
				
				
			 
				// Loads the image into the popup's iv_bound_order. The listener acts only on
				// completion. Failure and cancellation leave the view as the loader left it and
				// add no click handler.
				imageLoader.displayImage(
						getOrderUnLoadInfoBean.databody.pic_url,
						((ImageView) showPopup.findViewById(R.id.iv_bound_order)),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Portrait images (height greater than width, for example 600×800)
								// are turned with PictureUtil.toTurn before display. The displayed
								// bitmap and the stored one come from two separate toTurn calls.
								if (loadedImage.getHeight() > loadedImage
										.getWidth()) {
									((ImageView) view)
											.setImageBitmap(PictureUtil
													.toTurn(loadedImage));
									bitmap = PictureUtil.toTurn(loadedImage);
								} else {
									// Landscape or square images are stored as loaded. The
									// ImageView keeps what the loader itself set.
									bitmap = loadedImage;
								}
								((ImageView) view)
										.setOnClickListener(new View.OnClickListener() {

											// The tap handler is attached only when a load
											// completes, so the image can open the viewer only
											// after its own load has succeeded.
											@Override
											public void onClick(View v) {
												if (bitmap != null) {
													watchPopup();
												}
											}
										});
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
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
//取消订单
	private void getCancelOrderInfo( final TrackingOrderListBean.TrackingOrderBean trackingBean,final View showPopup) {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		// The cancel popup uses the shared reject/cancel layout, whose reason and remark fields it
		// fills below.
		params.put("order_track_id", trackingBean.order_track_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity)
				.postRequestInfo(Constants.CANCEL_ORDER_INFO,
						params);
		requestInfo.setRequestCallBack(new PResponseCallBack(
				GetCancelOrderInfoBean.class, false,  mActivity) {

			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				// The status line is fixed text, and the operator and time come from the response,
				// not from the list entry. The time is operate_date and operate_time joined by one
				// space.
				final GetCancelOrderInfoBean cancelOrderInfoBean = (GetCancelOrderInfoBean) bean;
				((TextView) showPopup.findViewById(R.id.order_status))
						.setText("取消订单");
				((TextView) showPopup.findViewById(R.id.tv_caozuoren))
						.setText(cancelOrderInfoBean.databody.operator);
				((TextView) showPopup.findViewById(R.id.tv_riqi)).setText( cancelOrderInfoBean.databody.operate_date
						+ " "
						+ cancelOrderInfoBean.databody.operate_time);

				// The reason and remark fields each fall back to 无 when the value is empty or the
				// text "null".
				if (TextUtils.isEmpty(cancelOrderInfoBean.databody.cancel_reason)
						|| "null".equals(cancelOrderInfoBean.databody.cancel_reason))
					((TextView) showPopup.findViewById(R.id.tv_reson_doc))
							.setText("无");
				else
					((TextView) showPopup.findViewById(R.id.tv_reson_doc))
							.setText(cancelOrderInfoBean.databody.cancel_reason);
				if (TextUtils.isEmpty(cancelOrderInfoBean.databody.extra_content)
						|| "null".equals(cancelOrderInfoBean.databody.extra_content))
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText("无");
				else
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText(cancelOrderInfoBean.databody.extra_content);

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
//拒绝卸货
	private void getRefuseUnloadInfo(final  TrackingOrderListBean.TrackingOrderBean trackingBean,final View showPopup) {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_track_id", trackingBean.order_track_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity)
				.postRequestInfo(Constants.REFUSE_UNLOAD_INFO,
						params);
		requestInfo.setRequestCallBack(new PResponseCallBack(
				GetRefuseUnLoadInfoBean.class, false, mActivity) {

			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				// Unlike the unload popups, every header field here (status, operator, date) comes
				// from the response.
				final GetRefuseUnLoadInfoBean refuseUnLoadInfoBean = (GetRefuseUnLoadInfoBean) bean;
				((TextView) showPopup.findViewById(R.id.order_status))
						.setText(refuseUnLoadInfoBean.databody.order_status);
				((TextView) showPopup.findViewById(R.id.tv_caozuoren))
						.setText(refuseUnLoadInfoBean.databody.refuse_operator);
				((TextView) showPopup.findViewById(R.id.tv_riqi)).setText(refuseUnLoadInfoBean.databody.refuse_date);

				if (TextUtils.isEmpty(refuseUnLoadInfoBean.databody.refuse_reason)
						|| "null".equals(refuseUnLoadInfoBean.databody.refuse_reason))
					((TextView) showPopup.findViewById(R.id.tv_reson_doc))
							.setText("无");
				else
					((TextView) showPopup.findViewById(R.id.tv_reson_doc))
							.setText(refuseUnLoadInfoBean.databody.refuse_reason);
				if (TextUtils.isEmpty(refuseUnLoadInfoBean.databody.extra_content)
						|| "null".equals(refuseUnLoadInfoBean.databody.extra_content))
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText("无");
				else
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText(refuseUnLoadInfoBean.databody.extra_content);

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
//确认卸货
	private void getOrderEnsureUnloadInfo(final  TrackingOrderListBean.TrackingOrderBean trackingBean,final View showPopup) {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_track_id", trackingBean.order_track_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity)
				.postRequestInfo(Constants.ENSURE_UNLOAD_INFO,
						params);
		requestInfo.setRequestCallBack(new PResponseCallBack(
				GetOrderEnsureUnLoadInfoBean.class, false,  mActivity) {

			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				// Fills the same view ids as getOrderUnloadInfo, because getLayoutId gives types 2
				// and 3 the same layout. Here the number field shows unload_order_id, and the
				// image comes from unload_url.
				final GetOrderEnsureUnLoadInfoBean getOrderEnsureUnLoadInfoBean = (GetOrderEnsureUnLoadInfoBean) bean;
				((TextView) showPopup.findViewById(R.id.order_status))
						.setText(trackingBean.order_status);
				((TextView) showPopup.findViewById(R.id.tv_caozuoren))
						.setText("操作人:" + trackingBean.operator);
				((TextView) showPopup.findViewById(R.id.tv_riqi))
						.setText(trackingBean.operate_time);
				((TextView) showPopup.findViewById(R.id.tv_num_order_doc))
						.setText(getOrderEnsureUnLoadInfoBean.databody.unload_order_id);
				((TextView) showPopup.findViewById(R.id.tv_load_weight_doc))
						.setText(getOrderEnsureUnLoadInfoBean.databody.primary_weight);
				((TextView) showPopup.findViewById(R.id.tv_unload_weight_doc))
						.setText(getOrderEnsureUnLoadInfoBean.databody.real_weight);
				((TextView) showPopup.findViewById(R.id.tv_rate_loss_doc))
						.setText(getOrderEnsureUnLoadInfoBean.databody.loss_rate);
				((TextView) showPopup.findViewById(R.id.tv_info_fee_doc))
						.setText(getOrderEnsureUnLoadInfoBean.databody.info_cost);
				((TextView) showPopup.findViewById(R.id.tv_coal_price_doc))
						.setText(getOrderEnsureUnLoadInfoBean.databody.coal_price);
				((TextView) showPopup.findViewById(R.id.tv_freight_price_doc))
						.setText(getOrderEnsureUnLoadInfoBean.databody.freight_price);
				((TextView) showPopup.findViewById(R.id.tv_oil_card_fee_doc))
						.setText(FormUtils.getNum(getOrderEnsureUnLoadInfoBean.databody.oil_card_fee,"元"));
				((TextView) showPopup.findViewById(R.id.tv_total_price_doc))
						.setText(getOrderEnsureUnLoadInfoBean.databody.total_price);
				// The empty or "null" check gives 无 here as in the other popups.
				if (TextUtils
						.isEmpty(getOrderEnsureUnLoadInfoBean.databody.extra_content)
						|| "null"
								.equals(getOrderEnsureUnLoadInfoBean.databody.extra_content))
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText("无");
				else
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText(getOrderEnsureUnLoadInfoBean.databody.extra_content);
				// Same loading and turning logic as the unload popup. Both write the shared bitmap
				// field.
				imageLoader.displayImage(getOrderEnsureUnLoadInfoBean.databody.unload_url,
						((ImageView) showPopup.findViewById(R.id.iv_bound_order)),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage.getHeight() > loadedImage
										.getWidth()) {
									((ImageView) view)
											.setImageBitmap(PictureUtil
													.toTurn(loadedImage));
									bitmap = PictureUtil.toTurn(loadedImage);
								} else {
									bitmap = loadedImage;
								}
								((ImageView) view)
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (bitmap != null) {
													watchPopup();
												}
											}
										});
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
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

	
	private void getOrderPayInfo( final TrackingOrderListBean.TrackingOrderBean trackingBean,
			final View showPopup) {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_track_id", trackingBean.order_track_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity)
				.postRequestInfo(Constants.GET_ORDER_PAY_INFO,
						params);
		requestInfo.setRequestCallBack(new PResponseCallBack(
				GetOrderPayInfoBean.class, false,  mActivity) {

			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				// The header comes from the list entry. The four amount fields are shown as
				// returned, without the 元 formatting used for oil fees in the unload popups.
				final GetOrderPayInfoBean getOrderPayInfoBean = (GetOrderPayInfoBean) bean;

				((TextView) showPopup.findViewById(R.id.order_status))
						.setText(trackingBean.order_status);
				((TextView) showPopup.findViewById(R.id.tv_caozuoren))
						.setText("操作人:" + trackingBean.operator);
				((TextView) showPopup.findViewById(R.id.tv_riqi))
						.setText(trackingBean.operate_time);
				((TextView) showPopup.findViewById(R.id.tv_freight_doc))
						.setText(getOrderPayInfoBean.databody.total_fee);
				((TextView) showPopup.findViewById(R.id.tv_oil_fee_doc))
						.setText(getOrderPayInfoBean.databody.oil_card_fee);
				((TextView) showPopup.findViewById(R.id.tv_on_line_doc))
						.setText(getOrderPayInfoBean.databody.online_payment);
				((TextView) showPopup.findViewById(R.id.tv_off_line_doc))
						.setText(getOrderPayInfoBean.databody.offline_payment);
				// The reason field shows payment_modify, or 无 when it is empty or "null".
				if (TextUtils
						.isEmpty(getOrderPayInfoBean.databody.payment_modify)
						|| "null"
								.equals(getOrderPayInfoBean.databody.payment_modify))
					((TextView) showPopup.findViewById(R.id.tv_reson_doc))
							.setText("无");
				else
					((TextView) showPopup.findViewById(R.id.tv_reson_doc))
							.setText(getOrderPayInfoBean.databody.payment_modify);
				if (TextUtils
						.isEmpty(getOrderPayInfoBean.databody.extra_content)
						|| "null"
								.equals(getOrderPayInfoBean.databody.extra_content))
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText("无");
				else
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText(getOrderPayInfoBean.databody.extra_content);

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

	private void getEvaluateInfo(final  TrackingOrderListBean.TrackingOrderBean tracingBean,final View showPopup) {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_track_id", tracingBean.order_track_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity)
				.postRequestInfo(Constants.GET_EVALUATE_INFO,
						params);
		requestInfo.setRequestCallBack(new PResponseCallBack(
				GetEvaluateInfoBean.class, false, mActivity) {

			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				final GetEvaluateInfoBean getEvaluateInfoBean = (GetEvaluateInfoBean) bean;
				// A missing databody is replaced by a placeholder with status 已评价, empty strings
				// and "0" stars, so the view lookups below have an object to read from.
				if (getEvaluateInfoBean.databody == null) {
					getEvaluateInfoBean.databody = getEvaluateInfoBean.new EvaluateInfoBean();
					getEvaluateInfoBean.databody.order_status = "已评价";
					getEvaluateInfoBean.databody.driver_name = "";
					getEvaluateInfoBean.databody.driver_id = "";
					getEvaluateInfoBean.databody.eval_date = "";
					getEvaluateInfoBean.databody.eval_date = "";
					getEvaluateInfoBean.databody.driver_stars = "0";
					getEvaluateInfoBean.databody.driver_name = "";
				}
				((TextView) showPopup.findViewById(R.id.order_status))
						.setText(getEvaluateInfoBean.databody.order_status);
				((TextView) showPopup.findViewById(R.id.tv_caozuoren))
						.setText(getEvaluateInfoBean.databody.eval_operator);
				((TextView) showPopup.findViewById(R.id.tv_riqi))
						.setText(getEvaluateInfoBean.databody.eval_date);
				((TextView) showPopup.findViewById(R.id.tv_diver))
						.setText(getEvaluateInfoBean.databody.driver_name);
				if (TextUtils
						.isEmpty(getEvaluateInfoBean.databody.eval_reason)
						|| "null"
								.equals(getEvaluateInfoBean.databody.eval_reason))
					((TextView) showPopup.findViewById(R.id.tv_reson_doc))
							.setText("无");
				else
					((TextView) showPopup.findViewById(R.id.tv_reson_doc))
							.setText(getEvaluateInfoBean.databody.eval_reason);
				if (TextUtils
						.isEmpty(getEvaluateInfoBean.databody.eval_content)
						|| "null"
								.equals(getEvaluateInfoBean.databody.eval_content))
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText("无");
				else
					((TextView) showPopup.findViewById(R.id.tv_remark_doc))
							.setText(getEvaluateInfoBean.databody.eval_content);
				// Only a value that passes isNumeric reaches Integer.parseInt. Anything else shows
				// 0 stars. The catch covers numeric strings that Integer.parseInt still rejects; in
				// that case the star view keeps whatever it already shows.
				if(FormUtils.isNumeric(getEvaluateInfoBean.databody.driver_stars)){
					if (TextUtils
							.isEmpty(getEvaluateInfoBean.databody.driver_stars)) {
						((StarLinear) showPopup.findViewById(R.id.rb_driver_contract))
								.setShowStarNumber(0);
					} else {
						try {
							((StarLinear) showPopup.findViewById(R.id.rb_driver_contract))
									.setShowStarNumber(Integer
											.parseInt(getEvaluateInfoBean.databody.driver_stars));
						} catch (Exception e) {
							// A parse failure is only logged, so the star view keeps its earlier
							// state.
							e.printStackTrace();
						}
					}
				}else
					((StarLinear) showPopup.findViewById(R.id.rb_driver_contract))
					.setShowStarNumber(0);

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

	/**
	 * 获取pop布局id
	 * 
	 * @param operator_type
	 * @return
	 */
	private int getLayoutId(String operator_type) {
		// Maps operator_type to a popup layout. Any other value, such as "7", stays 0, and
		// setPopView then shows nothing. Types 1 and 4 share the reject/cancel layout, and types 2
		// and 3 share the confirm-unload layout.
		int layout = 0;
		if (operator_type.equals("4") || operator_type.equals("1")) {
			layout = R.layout.pop_bohui_unload_tracing;
		}
		if (operator_type.equals("6")) {// 已评价
			layout = R.layout.pop_comment_unload_tracing;
		}
		if (operator_type.equals("3")) {// 已同意卸货
			layout = R.layout.popupwindow_confirm_unload_oreder;
		}
		if (operator_type.equals("2")) {// 已充磅
			layout = R.layout.popupwindow_confirm_unload_oreder;
		}
		if (operator_type.equals("5")) {// 已付款(查看账单)
			layout = R.layout.pop_check_paying;
		}
		return layout;
	}

	/**
	 * 显示查看图片的popupWindow
	 */
	public void watchPopup() {
		// Reset so that the layout listener added below measures the status bar again for this new
		// viewer.
		state_height = 0;
		/** 查看图片的布局 */
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.popup_watch_picture, null);
		/** 创建窗口 */
		final PopupWindow popWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A tap on the outside view closes the viewer. The same view is also the anchor passed to
		// showAtLocation.
		final View outside = (View) view.findViewById(R.id.outside);
		outside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// The drag view is given the activity and, once the first layout pass has run, its usable
		// screen size.
		final DragImageView dragImageView = (DragImageView) view.findViewById(R.id.div_main);
		dragImageView.setmActivity(mActivity);
		WindowManager wm = mActivity.getWindowManager();
		// Width and height come from the default display and are used both to scale the bitmap and
		// as the drag view's bounds.
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();

		// Scales the shared bitmap to the window size. Callers open the viewer only when bitmap is
		// not null.
		dragImageView.setImageBitmap(PictureUtil.getZoomBitmap(bitmap,
				window_width, window_height));
		ViewTreeObserver vto = dragImageView.getViewTreeObserver();// 获取状态栏高度
		// The listener is never removed. The state_height check keeps later layout passes from
		// changing the size again once a nonzero top has been measured.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (state_height == 0) {
					Rect frame = new Rect();
					mActivity.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					// The visible frame's top is taken as the status bar height. For example, a
					// 1920 px display with a 72 px top gives the drag view a height of 1848 px.
					state_height = frame.top;
					dragImageView.setScreen_H(window_height - state_height);
					dragImageView.setScreen_W(window_width);
				}
			}
		});
		/** 设置窗口弹出方式 */
		popWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		// The viewer gets a background drawable before it is shown at the bottom center over the
		// outside view.
		popWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 在底部显示
		popWindow.showAtLocation(outside, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reloads the list, and separately runs FinishRefresh on the list view, so ending the
		// refresh animation does not wait for the response.
		getOrderTrackingInfo();
		new FinishRefresh(tracingListView).execute();
	}

	
	/**
	 * 适配器
	 */
	public class MyAdapter extends BaseAdapter {

		/**
		 * Holds the response whose databody list supplies both the row count and each row's
		 * fields.
		 */
		public TrackingOrderListBean trackingOrderListBean;

		public MyAdapter(TrackingOrderListBean trackingOrderListBean) {
			this.trackingOrderListBean = trackingOrderListBean;
		}

		@Override
		public int getCount() {
			// One row for each tracking entry in the response.
			return trackingOrderListBean.databody.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read databody by position directly, so nothing in this fragment uses getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused. Because of
			// that, the first-row and last-row styling below never has to be undone on other rows.
			View view = View.inflate(mActivity,
					R.layout.item_order_trace, null);

			TextView order_status = (TextView) view
					.findViewById(R.id.order_status);

			// Statuses longer than five characters are split after the fifth character. For
			// example, "ABCDEFG" shows as "ABCDE", a line break, then "FG". A null status leaves
			// the layout's own text.
			if (trackingOrderListBean.databody.get(position).order_status != null) {
				if (trackingOrderListBean.databody.get(position).order_status
						.length() > 5)
					order_status
							.setText(trackingOrderListBean.databody
									.get(position).order_status
									.substring(0, 5)
									+ "\n"
									+ trackingOrderListBean.databody
											.get(position).order_status
											.substring(
													5,
													trackingOrderListBean.databody
															.get(position).order_status
															.length()));
				else
					order_status
							.setText(trackingOrderListBean.databody.get(
									position).order_status);
			}
			TextView tv_caozuoren = (TextView) view
					.findViewById(R.id.tv_caozuoren);
			// With no operator name the line shows only the mobile number. Otherwise it shows the
			// name and the mobile on two lines.
			if (TextUtils.isEmpty(trackingOrderListBean.databody.get(position).operator ))
				tv_caozuoren.setText("操作: "
						+ trackingOrderListBean.databody.get(position).operator_mobile);
			else
				tv_caozuoren.setText("操作: "
						+ trackingOrderListBean.databody.get(position).operator
						+ "\n"
						+ trackingOrderListBean.databody.get(position).operator_mobile);
			TextView tv_riqi = (TextView) view.findViewById(R.id.tv_riqi);
			tv_riqi.setText(trackingOrderListBean.databody.get(position).operate_time);
			TextView tv_operator_description = (TextView) view
					.findViewById(R.id.tv_operator_description);
			// Cleared first. Only types "1" to "6" get the 查看信息 link text, and any other type
			// stays empty, which later means the row gets no click handlers.
			tv_operator_description.setText("");
			if ("1".equals(trackingOrderListBean.databody.get(position).operator_type)) {
				tv_operator_description.setText("查看信息");
			} else if ("2".equals(trackingOrderListBean.databody.get(position).operator_type)) {
				tv_operator_description.setText("查看信息");
			} else if ("3".equals(trackingOrderListBean.databody.get(position).operator_type)) {
				tv_operator_description.setText("查看信息");
			} else if ("4".equals(trackingOrderListBean.databody.get(position).operator_type)) {
				tv_operator_description.setText("查看信息");
			}else if ("5".equals(trackingOrderListBean.databody.get(position).operator_type)) {
				tv_operator_description.setText("查看信息");
			}else if ("6".equals(trackingOrderListBean.databody.get(position).operator_type)) {
				tv_operator_description.setText("查看信息");
			}
				
			// setFlags replaces every paint flag with the underline flag, which drops
			// anti-aliasing, so the next line turns anti-aliasing back on.
			tv_operator_description.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			tv_operator_description.getPaint().setAntiAlias(true);
			// The first entry gets the top timeline image, a 15 dp top padding and a green status
			// color.
			if (position == 0) {
				ImageView iv_lift_img = (ImageView) view
						.findViewById(R.id.iv_left_img);
				iv_lift_img.setImageResource(R.drawable.tracing_top);
				iv_lift_img.setPadding(
						0,
						DensityUtil.dip2px(mActivity, 15), 0, 0);
				order_status.setTextColor(getResources().getColor(
						R.color.tracing_order_green));
			}
			// The last entry gets the bottom timeline image at 40 dp height. A list with one entry
			// counts only as first, so it gets only the top styling.
			if (position != 0 && position == trackingOrderListBean.databody.size() - 1) {
				ImageView iv_lift_img = (ImageView) view
						.findViewById(R.id.iv_left_img);
				iv_lift_img.setImageResource(R.drawable.tracing_bottom);
				ViewGroup.LayoutParams layoutParams = iv_lift_img
						.getLayoutParams();
				layoutParams.height = DensityUtil.dip2px(mActivity, 40);
				iv_lift_img.setLayoutParams(layoutParams);
			}
			// Only rows with link text become clickable. The description and the operator text
			// share one listener that opens this entry's popup.
			if (!TextUtils.isEmpty(tv_operator_description.getText().toString()))
			{
				OnOperatorClickLIstener onOperatorClickLIstener = new OnOperatorClickLIstener( trackingOrderListBean, position);
				tv_operator_description.setOnClickListener( onOperatorClickLIstener);
				tv_caozuoren.setOnClickListener( onOperatorClickLIstener);
			}
			return view;
		}

	}

	/**
	 * Stores the response and the row position, so the click looks up the entry in that response
	 * when it happens.
	 */
	private class OnOperatorClickLIstener implements View.OnClickListener {
		private int position;
		private TrackingOrderListBean trackingOrderListBean;

		protected OnOperatorClickLIstener(TrackingOrderListBean trackingOrderListBean, int position) {
			this.position = position;
			this.trackingOrderListBean = trackingOrderListBean;
		}

		@Override
		public void onClick(View v) {
			// Opens the popup for the stored entry. setPopView checks its operator_type against
			// the known layouts.
			setPopView(trackingOrderListBean.databody.get(position));
		}

	}
}
