/*
 * Shows the details of one freight order and runs the actions offered on it. initData waits 650 ms
 * and then calls initHttp, which posts the order id to the detail endpoint. On success, setData
 * fills the views that initView found, and setView picks button labels and visibility from the
 * numeric status. An OnButtonClick bound to that same status sends the three action buttons to
 * other screens or to insteadLoad. The loaded detail is kept in databody, with a trimmed copy in
 * orderItem; the click handlers read both, so they depend on a load having finished.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.dorvozo.freight.logistics.common.view.DragImageView;
import com.dorvozo.freight.logistics.contractmanager.bean.OrderDetailBean;
import com.dorvozo.freight.logistics.contractmanager.bean.OrderListBean;
import com.dorvozo.freight.logistics.map.MapActivity;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PictureUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 订单详情
 * 
 */
@SuppressLint("ValidFragment")
public class OrderDetailFragment extends BaseFragment implements
		View.OnClickListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Pound-slip image as last delivered by the image loader, replaced by the PictureUtil.toTurn
	 * copy when it was portrait; watchPopup shows it, and tapping the slip does nothing while it
	 * is null.
	 */
	protected Bitmap bitmap;
	/**
	 * Detail from the latest successful load; onClick reads its fields, so the handlers rely on
	 * initHttp having succeeded at least once.
	 */
	private OrderDetailBean.OrderInfor databody;
	private TextView contract_number_tv, create_time_tv, coal_type_tv,
			tv_state_order, place_load_tv, place_discharge_tv, load_date_tv,
			load_time_tv, discharge_time_tv, shipper_name_tv,
			detail_place_load_tv, detail_place_dischargr_tv,
			consignee_name_tv, coal_price_tv, transport_price_tv,
			rate_nutural_loss_tv, load_price_tv, discharge_price_tv,
			info_price_tv, pay_mode_tv, tv_name_driver_order,
			tv_plate_driver_order, mark_tv;
	private TextView tv_pound_id, tv_pound_creat_time, tv_load_weight,
			tv_unload_weight, tv_total_freight_fee, car_require_tv;
	private LinearLayout ll_pound_order;
	private ImageView iv_location_driver, cb_tel_driver_order, iv_pound,
			consignee_mobile_iv, shipper_mobile_iv, iv_place_load,
			iv_dischargr;
	private CheckBox cb_collect_driver_order;
	private Button left_btn, center_btn, right_btn;
	private TextView center_title, right_text;
	private View orderView;
	/**
	 * Five fields copied from the detail on each successful load (driver id, name, plate, order
	 * id, collect flag); it is handed to the evaluate screen and to the collect popup.
	 */
	OrderListBean.OrderItem orderItem;
	private String orderId;
	/**
	 * Display size read in watchPopup and reused by its layout listener to size the drag area.
	 */
	int window_height = 0;
	int window_width = 0;
	/**
	 * Status-bar height measured once per popup; 0 means not yet measured, which is why watchPopup
	 * resets it.
	 */
	private int state_height;
	/**
	 * Status of the shown order, parsed in setData; its int value drives both setView and the
	 * OnButtonClick built alongside it.
	 */
	private BigDecimal order_state;
	private boolean isTracing = false;// 是否跳转到TracingForOrderFragment，是则下次initHttp时不重新请求
	/**
	 * Container of the detail content; shown on a successful load and hidden when the failure
	 * placeholder is shown.
	 */
	ScrollView scroll;

	/**
	 * orderId is set here (and kept in the arguments) and is used for every request and child
	 * screen.
	 */
	public OrderDetailFragment(String orderId) {
		this.orderId = orderId;
		Bundle arguments = new Bundle();
		arguments.putString("orderId", orderId);
		setArguments(arguments);
	}

	/**
	 * No-argument constructor that Android needs to re-create the fragment; orderId then comes
	 * back from the arguments in onCreate.
	 */
	public OrderDetailFragment() {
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

	/**
	 * Looks up every child view on each call and returns the persistent root. The title and
	 * customer-service text belong to the host activity's layout, so they are searched on
	 * mActivity instead of the inflated view. setData, setView and initData all use the fields set
	 * here, so this must run before any of them.
	 */
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		center_title = (TextView) mActivity.findViewById(R.id.center_title);// 标题
		right_text = (TextView) mActivity.findViewById(R.id.right_text);// 联系客服
		orderView = getPersistentView(inflater, ll_pound_order,
				savedInstanceState,
				R.layout.fragment_order_detailinfo_order_list);

		scroll = (ScrollView) orderView.findViewById(R.id.scroll);
		cb_collect_driver_order = (CheckBox) orderView
				.findViewById(R.id.cb_collect_driver_order);
		// 物流详情
		contract_number_tv = (TextView) orderView
				.findViewById(R.id.contract_number_tv);
		create_time_tv = (TextView) orderView.findViewById(R.id.create_time_tv);
		coal_type_tv = (TextView) orderView.findViewById(R.id.coal_type_tv);
		tv_state_order = (TextView) orderView
				.findViewById(R.id.contract_status_tv);
		place_load_tv = (TextView) orderView.findViewById(R.id.place_load_tv);
		detail_place_load_tv = (TextView) orderView
				.findViewById(R.id.detail_place_load_tv);
		iv_place_load = (ImageView) orderView.findViewById(R.id.iv_place_load);
		place_discharge_tv = (TextView) orderView
				.findViewById(R.id.place_discharge_tv);
		detail_place_dischargr_tv = (TextView) orderView
				.findViewById(R.id.detail_place_dischargr_tv);
		iv_dischargr = (ImageView) orderView.findViewById(R.id.iv_dischargr);
		load_date_tv = (TextView) orderView.findViewById(R.id.load_date_tv);
		load_time_tv = (TextView) orderView.findViewById(R.id.load_time_tv);
		discharge_time_tv = (TextView) orderView
				.findViewById(R.id.discharge_time_tv);
		shipper_name_tv = (TextView) orderView
				.findViewById(R.id.shipper_name_tv);
		shipper_mobile_iv = (ImageView) orderView
				.findViewById(R.id.shipper_mobile_iv);
		consignee_mobile_iv = (ImageView) orderView
				.findViewById(R.id.consignee_mobile_iv);
		consignee_name_tv = (TextView) orderView
				.findViewById(R.id.consignee_name_tv);
		coal_price_tv = (TextView) orderView.findViewById(R.id.coal_price_tv);
		transport_price_tv = (TextView) orderView
				.findViewById(R.id.transport_price_tv);
		rate_nutural_loss_tv = (TextView) orderView
				.findViewById(R.id.rate_nutural_loss_tv);
		load_price_tv = (TextView) orderView.findViewById(R.id.load_price_tv);
		discharge_price_tv = (TextView) orderView
				.findViewById(R.id.discharge_price_tv);
		info_price_tv = (TextView) orderView.findViewById(R.id.info_price_tv);
		pay_mode_tv = (TextView) orderView.findViewById(R.id.pay_mode_tv);
		mark_tv = (TextView) orderView.findViewById(R.id.mark_tv);
		iv_location_driver = (ImageView) orderView
				.findViewById(R.id.iv_location_driver);
		cb_tel_driver_order = (ImageView) orderView
				.findViewById(R.id.cb_tel_driver_order);
		// 卸货凭单
		ll_pound_order = (LinearLayout) orderView
				.findViewById(R.id.ll_pound_order);
		iv_pound = (ImageView) orderView.findViewById(R.id.iv_pound);
		tv_name_driver_order = (TextView) orderView
				.findViewById(R.id.tv_name_driver_order);
		tv_plate_driver_order = (TextView) orderView
				.findViewById(R.id.tv_plate_driver_order);
		tv_pound_id = (TextView) orderView.findViewById(R.id.tv_pound_id);
		tv_pound_creat_time = (TextView) orderView
				.findViewById(R.id.tv_pound_creat_time);
		tv_load_weight = (TextView) orderView.findViewById(R.id.tv_load_weight);
		tv_unload_weight = (TextView) orderView
				.findViewById(R.id.tv_unload_weight);
		tv_total_freight_fee = (TextView) orderView
				.findViewById(R.id.tv_total_freight_fee);

		left_btn = (Button) orderView.findViewById(R.id.left_btn);
		center_btn = (Button) orderView.findViewById(R.id.center_btn);
		right_btn = (Button) orderView.findViewById(R.id.right_btn);
		car_require_tv = (TextView) orderView
				.findViewById(R.id.car_require_tv);

		return orderView;
	}

	/**
	 * Inflates the layout only once and keeps it in orderView. When the view is created again, the
	 * same view is detached from its old parent (if any) and returned, because a view that still has a
	 * parent cannot be attached to a new one.
	 */
	public View getPersistentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState, int layout) {
		if (orderView == null) {
			orderView = inflater.inflate(layout, container, false);
		} else {
			ViewGroup parent = (ViewGroup) orderView.getParent();
			if (parent != null) {
				parent.removeView(orderView);
			}
		}
		return orderView;
	}

	/**
	 * 设置显示数据
	 * 
	 * @param databody
	 */
	private void setData(OrderDetailBean.OrderInfor databody) {
		// Stores the detail for the click handlers and writes it into the views. Each call also
		// installs a fresh OnButtonClick bound to the new status, so the buttons act on the status
		// most recently shown.
		this.databody = databody;
		tv_name_driver_order.setText(databody.driver_name);
		tv_plate_driver_order.setText(databody.licence_plate);
		// order_status becomes a BigDecimal so it can be compared here and later turned into the
		// int that setView and OnButtonClick switch on.
		order_state = new BigDecimal(databody.order_status);
		// compareTo returns 1 only when the status is strictly above 4. Status 5 fills and shows
		// the pound-slip block; status 4 leaves it as the layout has it.
		if (order_state.compareTo(new BigDecimal(4)) == 1) {
			ll_pound_order.setVisibility(View.VISIBLE);
			tv_pound_id.setText("卸货磅单号 " + databody.pound_num);
			tv_pound_creat_time.setText(databody.pound_commit_time);
			tv_load_weight.setText(databody.load_weight + "吨");
			tv_unload_weight.setText(databody.unload_weight + "吨");
			tv_total_freight_fee.setText(FormUtils
					.getNum(databody.total_freight_fee) + "元");
		}

		contract_number_tv.setText("订单号：" + databody.order_id);
		create_time_tv.setText(databody.order_create_time);

		coal_type_tv.setText(databody.cargo_name);
		// The raw status is written first, but setView at the end of this method replaces it with
		// a label. For statuses it has no label for (8, 11 and any value outside 0–14) it writes
		// an empty string.
		tv_state_order.setText(databody.order_status + "");
		// 车辆需求
		if (TextUtils.isEmpty(databody.car_type)) {
			if (TextUtils.isEmpty(databody.car_length))
				car_require_tv.setText("车型：无限制" + "  车长：无限制");
			else
				car_require_tv.setText("车型：无限制" + "  车长：" + databody.car_length
						+ "米");
		} else {
			if (TextUtils.isEmpty(databody.car_length))
				car_require_tv.setText("车型：" + databody.car_type + "  车长：无限制");
			else
				car_require_tv.setText("车型：" + databody.car_type + "  车长："
						+ databody.car_length + "米");
		}
		// Joins province, city and load_addr_country with single spaces; the street detail goes
		// into its own view below.
		place_load_tv.setText(databody.load_addr_province + " "
				+ databody.load_addr_city + " " + databody.load_addr_country);
		detail_place_load_tv.setText(databody.load_addr_detail);
		place_discharge_tv.setText(databody.unload_addr_province + " "
				+ databody.unload_addr_city + " "
				+ databody.unload_addr_country);
		detail_place_dischargr_tv.setText(databody.unload_addr_detail);
		load_date_tv.setText(databody.load_date_from + "~"
				+ databody.load_date_to);
		// When the start field holds the 24-hour marker, it is shown alone instead of as a from~to
		// range; unloading below follows the same rule.
		if ("24小时装车".equals(databody.load_time_from))
			load_time_tv.setText(databody.load_time_from);
		else
			load_time_tv.setText(databody.load_time_from + "~"
					+ databody.load_time_to);

		if ("24小时卸车".equals(databody.unload_time_from))
			discharge_time_tv.setText(databody.unload_time_from);
		else
			discharge_time_tv.setText(databody.unload_time_from + "~"
					+ databody.unload_time_to);
		// 发货人
		shipper_name_tv.setText(databody.sender);
		// 收货人
		consignee_name_tv.setText(databody.receiver);
		// 货源信息
		coal_price_tv.setText(databody.cargo_unit_price + "元/吨");
		rate_nutural_loss_tv.setText(databody.loss_rate + "‰");
		// 费用信息
		discharge_price_tv.setText(databody.unload_fee + "元/车");
		info_price_tv.setText(databody.info_fee + "元");
		load_price_tv.setText(databody.load_fee + "元/车");
		transport_price_tv.setText(databody.freight_unit_price + "元/吨");

		pay_mode_tv.setText(databody.payment_type + "(油卡抵扣"
				+ FormUtils.getNum(databody.oil_card_fee) + "元)");

		mark_tv.setText(databody.desc);
		// 司机位置图标仅在待装车、待卸货时显示
		if (Integer.parseInt(FormUtils.getNum(databody.order_status)) == 3
				|| Integer.parseInt(FormUtils.getNum(databody.order_status)) == 4) {
			// This VISIBLE can still be undone: initHttp runs its coordinate check after setData
			// returns and hides the icon when the driver's position is missing or out of range.
			iv_location_driver.setVisibility(View.VISIBLE);
		} else {
			iv_location_driver.setVisibility(View.GONE);
		}
		// 磅单号仅在指定状态下显示
		if (Integer.parseInt(FormUtils.getNum(databody.order_status)) == 5
				|| Integer.parseInt(FormUtils.getNum(databody.order_status)) == 6
				|| Integer.parseInt(FormUtils.getNum(databody.order_status)) == 7
				|| Integer.parseInt(FormUtils.getNum(databody.order_status)) == 12
				|| Integer.parseInt(FormUtils.getNum(databody.order_status)) == 13
				|| Integer.parseInt(FormUtils.getNum(databody.order_status)) == 14) {
			tv_pound_id.setVisibility(View.VISIBLE);
		} else {
			tv_pound_id.setVisibility(View.GONE);
		}
		// 0 leaves the box unchecked and clickable; 1 checks it and blocks further clicks; any
		// other value leaves the box as it was.
		if (databody.driver_collect == 0) {
			cb_collect_driver_order.setChecked(false);
		} else if (databody.driver_collect == 1) {
			cb_collect_driver_order.setChecked(true);
			cb_collect_driver_order.setClickable(false);
		}

		// 加载磅单图片
		((BaseActivity) mActivity).getImageLoader().displayImage(
				databody.pound_url, iv_pound, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// 竖图旋转后显示
						if (loadedImage != null) {
							// bitmap is set only on a completed load with a non-null image. For a
							// portrait image (height greater than width, e.g. 1080×1920), both the
							// view and bitmap get the PictureUtil.toTurn copy.
							bitmap = loadedImage;
							if (loadedImage.getHeight() > loadedImage.getWidth()) {
								((ImageView) view).setImageBitmap(PictureUtil
										.toTurn(loadedImage));
								bitmap = PictureUtil.toTurn(loadedImage);
							}
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// The full-screen popup opens only after the loader has put an image into bitmap.
		iv_pound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap != null)
					watchPopup();
			}
		});
		// setView and the listener below use the int value of the same status, so button labels
		// and the actions behind them stay in step.
		setView(order_state.intValue());
		OnButtonClick onClick = new OnButtonClick(order_state.intValue());
		center_btn.setOnClickListener(onClick);
		right_btn.setOnClickListener(onClick);
		left_btn.setOnClickListener(onClick);
	}

	@Override
	public void initData(FragmentManager fragmentManager) {
		// Sets the shared title bar, then delays the first detail request by 650 ms through a
		// Handler on the calling thread. The listeners registered after it read databody, which is
		// filled only when that request succeeds.
		right_text.setText("");
		center_title.setText("订单详情");
		((CommonActivity) mActivity).setRightBtnImg(R.drawable.kefu);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initHttp();
			}
		}, 650);
		// 注册点击监听
		consignee_mobile_iv.setOnClickListener(this);
		shipper_mobile_iv.setOnClickListener(this);
		iv_location_driver.setOnClickListener(this);
		cb_collect_driver_order.setOnClickListener(this);
		cb_tel_driver_order.setOnClickListener(this);
		iv_dischargr.setOnClickListener(this);
		right_text.setOnClickListener(this);
		iv_place_load.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 方法注释： 订单状态
	 * 
	 * @param order_status
	 */
	private void setView(int order_status) {
		// Starts from an empty label and default left and center texts; each case then sets
		// visibility and clickability for the buttons it handles. Statuses with no case keep
		// whatever the buttons showed before.
		String text = "";
		left_btn.setText("订单跟踪");
		center_btn.setText("取消订单");
		switch (order_status) {
		// Statuses 0, 1 and 2 share the cancelled state, where only tracking stays available.
		case 0:
		case 1:
		case 2:
			text = "已取消";
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(false);
			right_btn.setVisibility(View.INVISIBLE);
			right_btn.setClickable(false);
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			break;
		case 3:// 待装车
			text = "待装车";
			center_btn.setText("取消订单");
			center_btn.setVisibility(View.VISIBLE);
			center_btn.setClickable(true);
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			// The right button offers loading in the driver's place; OnButtonClick case 3 turns
			// this into a confirm popup followed by insteadLoad.
			right_btn.setText("替装车");
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setClickable(true);
			break;
		case 4:// 待卸货

			text = "待卸货";
			center_btn.setText("取消订单");
			center_btn.setVisibility(View.VISIBLE);
			center_btn.setClickable(true);
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			right_btn.setText("替卸货");
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setClickable(true);
			break;
		case 5:// 待确认
			text = "待确认";
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(true);
			// The right button leads to the unload view, which is started for a result so that
			// onActivityResult can reload when it returns.
			right_btn.setText("查看卸货");
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setClickable(true);
			break;
		case 6:// 待付款
			text = "待付款";
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(false);
			right_btn.setText("付款");
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setClickable(true);
			break;
		case 7:// 已完成
			text = "已完成";
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(true);
			right_btn.setText("评价");
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setClickable(true);
			break;
		// Status 8 sets no label, so the status text ends up empty, and it hides both action
		// buttons.
		case 8:
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(false);
			right_btn.setText("评价");
			right_btn.setVisibility(View.INVISIBLE);
			right_btn.setClickable(false);
			break;
		case 9:// 已取消
			text = "已取消";
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(false);
			right_btn.setVisibility(View.INVISIBLE);
			right_btn.setClickable(false);
			break;
		case 10:// 已驳回
			text = "已驳回";
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(false);
			// Rejected orders offer unloading again; OnButtonClick routes 10 the same way as 4.
			right_btn.setText("替卸货");
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setClickable(true);
			break;
		// Status 11 also sets no label and leaves only tracking.
		case 11:

			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(false);
			right_btn.setVisibility(View.INVISIBLE);
			right_btn.setClickable(false);
			break;
		// 12 shows the evaluate button, which OnButtonClick handles like 7; 13 and 14 below keep
		// the same label but hide the button.
		case 12:// 已完成
			text = "已完成";
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(false);
			right_btn.setText("评价");
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setClickable(true);
			break;
		case 13:// 已完成
			text = "已完成";
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(false);
			right_btn.setText("评价");
			right_btn.setVisibility(View.INVISIBLE);
			right_btn.setClickable(false);
			break;
		case 14:// 已完成
			text = "已完成";
			left_btn.setText("订单跟踪");
			left_btn.setVisibility(View.VISIBLE);
			left_btn.setClickable(true);
			center_btn.setVisibility(View.INVISIBLE);
			center_btn.setClickable(false);
			right_btn.setText("评价");
			right_btn.setVisibility(View.INVISIBLE);
			right_btn.setClickable(false);
			break;
		default:
			break;
		}
		tv_state_order.setText(text);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3001 is the request code used when opening the unload view. When that screen returns
		// result code 200, the detail is reloaded and the host is told to refresh the order list.
		if (requestCode == 3001 && resultCode == 200) {
			initHttp();
			((CommonActivity) mActivity).setNotifyOrderListState(true);
		}
	}

	/**
	 * Confirms loading on the driver's behalf. On success the order list is told to refresh and the
	 * detail is reloaded so the new status and buttons appear. The progress dialog is dismissed on
	 * every outcome.
	 */
	public void insteadLoad(String order_id) {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", "" + order_id);
		RequestInfo requestInfo = ((BaseActivity) mActivity)
				.postRequestInfo(Constants.INSTEAD_LOAD, params);
		requestInfo
				.setRequestCallBack(new PResponseCallBack(
						KCBaseBean.class, false, mActivity) {

					@Override
					public void onSuccess(BaseBean bean) {
						((BaseActivity) mActivity).dissmissProgress();
						((CommonActivity) mActivity).setNotifyOrderListState(true);
						// This reload sends the full request unless isTracing is set, in which
						// case it only clears the flag.
						initHttp();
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
	 * 方法注释： 网络请求订单详情
	 */
	private void initHttp() {
		// A pending tracing flag turns this call into nothing but clearing the flag, so one
		// request is skipped after the tracing screen was opened.
		if (isTracing) {
			isTracing = false;
		} else {
			((BaseActivity) mActivity).showProgress(false);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("order_id", orderId);
			RequestInfo requestInfo = ((BaseActivity) mActivity)
					.postRequestInfo(Constants.ORDER_DETAIL, params);
			requestInfo
					.setRequestCallBack(new PResponseCallBack(
							OrderDetailBean.class, false, mActivity, this) {
						@Override
						public void onSuccess(BaseBean bean) {
							((BaseActivity) mActivity).dissmissProgress();
							// Success swaps the failure placeholder for the content before filling
							// it, so a reload after an earlier failure shows the data again.
							scroll.setVisibility(View.VISIBLE);
							((LinearLayout) orderView
									.findViewById(R.id.pull_scroll_no))
									.setVisibility(View.INVISIBLE);
							setData(((OrderDetailBean) bean).databody);
							// OrderItem is an inner class, so it is created through a new
							// OrderListBean instance; only the five fields below are copied into
							// it.
							orderItem = new OrderListBean().new OrderItem();
							orderItem.driver_id = ((OrderDetailBean) bean).databody.driver_id;
							orderItem.driver_name = ((OrderDetailBean) bean).databody.driver_name;
							orderItem.order_id = ((OrderDetailBean) bean).databody.order_id;
							orderItem.licence_plate = ((OrderDetailBean) bean).databody.licence_plate;
							orderItem.driver_collect = ((OrderDetailBean) bean).databody.driver_collect;
							// 坐标为空、非数字或超出国内范围时隐藏地图入口
							if (TextUtils
									.isEmpty(((OrderDetailBean) bean).databody.unload_lon)
									|| !FormUtils
											.isFloat(((OrderDetailBean) bean).databody.unload_lat)
									|| !FormUtils
											.isFloat(((OrderDetailBean) bean).databody.unload_lon)
									|| (TextUtils
											.isEmpty(((OrderDetailBean) bean).databody.unload_lat))
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.unload_lon) > 135.05)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.unload_lon) < 73.33)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.unload_lat) > 53.33)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.unload_lat) < 3.51)) {
								// Hides the unloading map icon when a coordinate is empty, not a
								// float, or outside longitude 73.33–135.05 or latitude 3.51–53.33.
								// Because || short-circuits, parseDouble is reached only after
								// both values pass isFloat. Example: 116.4 / 39.9 keeps the icon,
								// while a longitude of 150 hides it. This callback only ever hides
								// icons and never makes them visible again.
								iv_dischargr.setVisibility(View.GONE);
							}
							if (TextUtils
									.isEmpty(((OrderDetailBean) bean).databody.load_lon)
									|| (TextUtils
											.isEmpty(((OrderDetailBean) bean).databody.load_lat))
									|| !FormUtils
											.isFloat(((OrderDetailBean) bean).databody.load_lat)
									|| !FormUtils
											.isFloat(((OrderDetailBean) bean).databody.load_lon)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.load_lon) > 135.05)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.load_lon) < 73.33)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.load_lat) > 53.33)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.load_lat) < 3.51)) {
								// Same test for the loading coordinates, hiding the loading-place
								// map icon.
								iv_place_load.setVisibility(View.GONE);
							}
							if (TextUtils
									.isEmpty(((OrderDetailBean) bean).databody.driver_longitude)
									|| (TextUtils
											.isEmpty(((OrderDetailBean) bean).databody.driver_latitude))
									|| !FormUtils
											.isFloat(((OrderDetailBean) bean).databody.driver_longitude)
									|| !FormUtils
											.isFloat(((OrderDetailBean) bean).databody.driver_latitude)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.driver_longitude) > 135.05)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.driver_longitude) < 73.33)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.driver_latitude) > 53.33)
									|| (Double
											.parseDouble(((OrderDetailBean) bean).databody.driver_latitude) < 3.51)) {
								// Same test for the driver's last position. Because it runs after
								// setData, it overrides the VISIBLE set there for statuses 3 and
								// 4.
								iv_location_driver.setVisibility(View.GONE);
							}
						}

						@Override
						public void onError(String code, String message) {
							// Server-reported error: after the base handling, dismiss the progress
							// dialog, hide the content, and show the placeholder with the
							// load-failure image and a reload prompt.
							super.onError(code, message);
							((BaseActivity) mActivity).dissmissProgress();
							scroll.setVisibility(View.INVISIBLE);
							LinearLayout pull_scroll_no = (LinearLayout) orderView
									.findViewById(R.id.pull_scroll_no);
							pull_scroll_no.setVisibility(View.VISIBLE);
							((ImageView) pull_scroll_no.findViewById(R.id.show_iv))
									.setImageResource(R.drawable.load_faliture);
							((TextView) pull_scroll_no.findViewById(R.id.show_tv))
									.setText("加载失败，请重新加载!");

						}

						@Override
						public void onRequestFailure(String message) {
							// Transport failure uses the same placeholder, with the
							// network-failure image and text.
							super.onRequestFailure(message);
							((BaseActivity) mActivity).dissmissProgress();
							scroll.setVisibility(View.INVISIBLE);
							LinearLayout pull_scroll_no = (LinearLayout) orderView
									.findViewById(R.id.pull_scroll_no);
							pull_scroll_no.setVisibility(View.VISIBLE);
							((ImageView) pull_scroll_no.findViewById(R.id.show_iv))
									.setImageResource(R.drawable.network_faliture);
							((TextView) pull_scroll_no.findViewById(R.id.show_tv))
									.setText("网络故障，请设置您的网络!");
						}

						@Override
						public void setPopupWindowOnclick(TextView textView,
								Activity activity) {
							// Hands this fragment's activity to the base handler in place of the
							// activity argument it received.
							super.setPopupWindowOnclick(textView,
									OrderDetailFragment.this.mActivity);
						}
					});
			((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:// 拨打电话
			PopupWindowUtils.callMobile("400-000-0000", mActivity);
			break;
		// 查看司机位置
		case R.id.iv_location_driver:
			// Needs both driver coordinates to be non-empty. The map opens when the longitude lies
			// strictly between 73 and 136 or the latitude strictly between 3 and 53. Any parse
			// exception is caught and shows the same toast as a missing location.
			if (!TextUtils.isEmpty(databody.driver_longitude)
					&& (!TextUtils.isEmpty(databody.driver_latitude))) {
				try {
					if ((Double.parseDouble(databody.driver_longitude) < 136 && Double.parseDouble(databody.driver_longitude) > 73)
							|| (Double.parseDouble(databody.driver_latitude) > 3 && Double
									.parseDouble(databody.driver_latitude) < 53)) {
						Intent intent_driver = new Intent(mActivity,
								MapActivity.class);
						intent_driver.putExtra("longitude",
								databody.driver_longitude);
						intent_driver.putExtra("latitude",
								databody.driver_latitude);
						intent_driver.putExtra("showTitle", "车辆位置");
						mActivity.startActivity(intent_driver);
					} else
						ToastUtils.showLongToast("司机定位没有打开！");
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showLongToast("司机定位没有打开！");
				}
			} else
				ToastUtils.showLongToast("司机定位没有打开！");
			break;
		case R.id.cb_collect_driver_order:
			// 收藏司机
			if (orderItem != null) {
				// A CheckBox toggles itself before this listener runs, so isChecked already holds
				// the new state. Unchecking is undone at once, so a collected driver stays
				// collected. Checking is undone too, and the popup from showCollectDriverPop
				// decides the outcome. The branch is skipped while orderItem is null, i.e. before
				// the first successful load.
				if (!cb_collect_driver_order.isChecked()) {
					cb_collect_driver_order.setChecked(true);
				} else {
					cb_collect_driver_order.setChecked(false);
					showCollectDriverPop(orderItem, cb_collect_driver_order);

				}
			}
			break;
		case R.id.cb_tel_driver_order:
			// 联系司机
			PopupWindowUtils.callMobile(databody.driver_mobile, mActivity);
			break;
		case R.id.iv_place_load:// 装车地位置
			// Sends the coordinates and address parts as strings; initHttp hides this icon when
			// the loading coordinates fail its range test.
			Intent intent_load = new Intent(getActivity(), MapActivity.class);
			intent_load.putExtra("longitude", databody.load_lon);
			intent_load.putExtra("latitude", databody.load_lat);
			intent_load.putExtra("detailedAddress", databody.load_addr_detail);
			intent_load.putExtra("province_location",
					databody.load_addr_province);
			intent_load.putExtra("city_location", databody.load_addr_city);
			intent_load
					.putExtra("country_location", databody.load_addr_country);
			intent_load.putExtra("showTitle", "装车位置");
			getActivity().startActivity(intent_load);
			break;
		case R.id.iv_dischargr:// 卸车地位置
			Intent intent_dischargr = new Intent(getActivity(),
					MapActivity.class);
			intent_dischargr.putExtra("longitude", databody.unload_lon);
			intent_dischargr.putExtra("latitude", databody.unload_lat);
			intent_dischargr.putExtra("detailedAddress",
					databody.unload_addr_detail);
			intent_dischargr.putExtra("province_location",
					databody.unload_addr_province);
			intent_dischargr.putExtra("city_location",
					databody.unload_addr_city);
			intent_dischargr.putExtra("country_location",
					databody.unload_addr_country);
			intent_dischargr.putExtra("showTitle", "卸车位置");
			getActivity().startActivity(intent_dischargr);
			break;
		case R.id.shipper_mobile_iv:// 打电话给发货人
			// A landline that is empty or the literal text "null" is ignored, and only the mobile
			// is offered; otherwise call2Mobile offers both numbers. The consignee case below
			// follows the same rule.
			if (!TextUtils.isEmpty(databody.sender_tel)
					&& !databody.sender_tel.equals("null"))
				PopupWindowUtils.call2Mobile(databody.sender_mobile,
						databody.sender_tel, mActivity);
			else
				PopupWindowUtils.callMobile(databody.sender_mobile, mActivity);

			break;
		case R.id.consignee_mobile_iv:// 打电话给收货人
			if (!TextUtils.isEmpty(databody.receiver_tel)
					&& !databody.receiver_tel.equals("null"))
				PopupWindowUtils.call2Mobile(databody.receiver_mobile,
						databody.receiver_tel, mActivity);
			else
				PopupWindowUtils.callMobile(databody.receiver_mobile, mActivity);
			break;
		default:
			break;
		}
	}

	public void watchPopup() {
		// Reset so that the layout listener below measures the status bar once for this popup.
		state_height = 0;
		// 初始化 pop
		View view = PopupWindowUtils.showPopupWithLayout(
				R.layout.popup_watch_picture, mActivity);

		View outside = view.findViewById(R.id.outside);
		// Tapping the area outside the image closes the popup.
		outside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowUtils.cancelPopup(mActivity);
			}
		});
		final DragImageView dragImageView = (DragImageView) view
				.findViewById(R.id.div_main);

		dragImageView.setmActivity(mActivity);
		WindowManager wm = mActivity.getWindowManager();
		// Display size in pixels, used both to scale the bitmap and, minus the status bar, as the
		// drag bounds.
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();

		// 全屏显示
		dragImageView.setImageBitmap(PictureUtil.getZoomBitmap(bitmap,
				window_width, window_height));

		// 布局完成后按状态栏高度设置可拖动区域
		ViewTreeObserver vto = dragImageView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener stays registered and fires on every layout pass; the zero check
				// limits the work to the first pass. Example: a 1920-pixel-high display with
				// frame.top 72 gives a drag height of 1848.
				if (state_height == 0) {
					Rect frame = new Rect();
					mActivity.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					state_height = frame.top;
					dragImageView.setScreen_H(window_height - state_height);
					dragImageView.setScreen_W(window_width);

				}
			}
		});
	}

	/**
	 * Routes the three action buttons. type is the status captured when setData built this
	 * listener, so a new load replaces the listener rather than changing it.
	 */
	private class OnButtonClick implements View.OnClickListener {
		int type;

		public OnButtonClick(int orderStatus) {
			type = orderStatus;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_btn:// 订单跟踪
				// Set before leaving, so that the next initHttp call skips its request once and
				// only clears the flag.
				isTracing = true;
				((CommonActivity) mActivity)
						.replaceFragment(new TracingForOrderFragment(orderId));
				break;
			case R.id.right_btn:
				switch (type) {
				case 3:// 替装车
					PopupWindowUtils.showPopCheckWindow("确认装车",
							mActivity, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Starts the request, then closes the confirm popup; the
									// request brings its own progress dialog and, on success, a
									// reload.
									insteadLoad(orderId);
									PopupWindowUtils.cancelPopup(mActivity);
								}
							});
					break;
				case 7:// 评价
					((CommonActivity) mActivity)
							.replaceFragment(new EvaluateDriverFragment(
									orderItem));
					break;
				case 5:// 查看卸货
					Intent intent = new Intent(mActivity,
							OrderSecondActivity.class);
					intent.putExtra("Fragment",
							new WatchOfUnloadForOrderFragment(orderId));
					// 3001 matches the check in onActivityResult, which reloads on result code
					// 200.
					startActivityForResult(intent, 3001);
					break;
				case 6:// 付款
					((CommonActivity) mActivity)
							.replaceFragment(new PayForOrderFragment(orderId));
					break;
				case 12:// 评价
					((CommonActivity) mActivity)
							.replaceFragment(new EvaluateDriverFragment(
									orderItem));
					break;
				case 4:// 替卸货
				case 10:// 替卸货
					((CommonActivity) mActivity)
							.replaceFragment(new UnloadForOrderFragment(orderId));
					break;
				default:
					break;
				}
				break;
			// setView makes this button visible only for statuses 3 and 4.
			case R.id.center_btn:// 取消
				((CommonActivity) mActivity)
						.replaceFragment(new CancelOrderFragment(orderId));
				break;
			default:
				break;
			}
		}
	}

}
