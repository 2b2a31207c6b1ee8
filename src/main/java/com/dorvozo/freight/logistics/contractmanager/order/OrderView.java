/*
 * Shows one status-filtered, paged list of a contract's orders inside a LinearLayout, with
 * pull-down to reload and pull-up to fetch the next page. Construction inflates the layout and
 * posts the first list request at once, and each response is merged into one OrderListBean whose
 * order list is shared by the adapter and the item-click listener. Each successful response is
 * also passed whole to an optional OrderStateCount listener. Row buttons and the phone icon are
 * set up from each order's status, and taps open fragments, an activity or a confirm popup that
 * calls insteadLoad, which reloads page 1 on success. When no orders are held, a pull-to-refresh
 * placeholder with an image and message replaces the list.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.StarLinear;
import com.dorvozo.freight.logistics.contractmanager.bean.OrderListBean;
import com.dorvozo.freight.logistics.contractmanager.bean.OrderListBean.OrderItem;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderView extends LinearLayout implements OnRefreshListener2<ListView>, OnRefreshListener<ScrollView> {

	/**
	 * Order status filter sent as order_status; stays 0 when built through the AttributeSet
	 * constructors.
	 */
	private int type;
	Context context;
	private OrderStateCount mOrderStateCount;
	private CommonAdapter<OrderItem> commonAdapter;
	OrderListBean orderListBean;
	/**
	 * Next page to request. It starts at 1, is reset to 1 by pull-down, placeholder refresh and
	 * insteadLoad, and is only advanced after a non-empty page arrives.
	 */
	private int page_index = 1;
	private String contract_id;
	private View inflateView;
	/**
	 * The order list; pull_scroll is the placeholder shown in its place when nothing can be
	 * listed, and the two swap visibility.
	 */
	private PullToRefreshListView ptr_view;
	PullToRefreshScrollView pull_scroll;
	BaseFragment orderListFragment;

	/**
	 * Every constructor ends in initView, which sends a request, so context must be a BaseActivity
	 * or the cast in initHttp throws ClassCastException; taps also need it to be a CommonActivity.
	 */
	public OrderView(Context context,int type,String contract_id,BaseFragment orderListFragment) {
		super(context);
		this.context = context;
		this.type = type;
		this.contract_id = contract_id;
		this.orderListFragment = orderListFragment;
		initView();
	}

	/**
	 * type, contract_id and orderListFragment keep their defaults here, so the first request
	 * carries order_status 0.
	 */
	public OrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public OrderView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * The placeholder starts hidden and the list starts visible until the first response decides
	 * which one to show.
	 */
	private void initView() {
		inflateView = View.inflate(context, R.layout.view_pull_to_refresh,
				null);
		pull_scroll = (PullToRefreshScrollView) inflateView.findViewById(R.id.pull_scroll);
		pull_scroll.setVisibility(View.INVISIBLE);
		ptr_view = (PullToRefreshListView) inflateView.findViewById(R.id.ptr_view);
		// The (false, true) proxy affects only the pull-up end, so only the load-more labels
		// change and the pull-down labels keep the library defaults.
		ILoadingLayout loadingLayout = ptr_view.getLoadingLayoutProxy(false,
				true);
		loadingLayout.setPullLabel("上拉加载更多...");
		loadingLayout.setReleaseLabel("放开以加载更多");
		// BOTH enables both directions, routing gestures to onPullDownToRefresh and
		// onPullUpToRefresh.
		ptr_view.setMode(Mode.BOTH);
		// initData must run before initHttp, because every callback reads
		// orderListBean.databody.orders and would fail on a null list.
		initData();
		initHttp();
		addView(inflateView);
	}

	/**
	 * Builds an empty holder whose orders list is the one object later handed to the adapter and
	 * click listener, so it is cleared and appended in place, never replaced.
	 */
	public void initData() {
		orderListBean = new OrderListBean();
		orderListBean.databody = orderListBean.new Orders();
		orderListBean.databody.orders = new ArrayList<OrderItem>();
	}
	
	/**
	 * Counts reach only the listener set at the moment a response is handled; with none set they
	 * are dropped.
	 */
	public void setStateCount(OrderStateCount mOrderStateCount){
		this.mOrderStateCount = mOrderStateCount;
	}

	/**
	 * Requests page page_index with 10 orders per page. For example, after a first page of 10
	 * orders page_index becomes 2, so a pull-up asks for page 2; if that page is empty nothing
	 * changes and the next pull-up asks for page 2 again.
	 */
	private void initHttp() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contract_id", contract_id);
		params.put("order_status", "" + type);
		params.put("page_index", "" + page_index);
		params.put("page_size", "10");
		RequestInfo requestInfo = ((BaseActivity) context).postRequestInfo(Constants.ORDER_LIST, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(OrderListBean.class, false, context,orderListFragment) {
			
			@Override
			public void onSuccess(BaseBean bean) {
				
				// Each of the three outcomes hands ptr_view to FinishRefresh, so the list's pull
				// gesture is wrapped up however the request ends.
				new FinishRefresh(ptr_view).execute();
				List<OrderItem> orders = ((OrderListBean) bean).databody.orders;
				// Runs before the emptiness check, so the listener also receives counts from a
				// response with no orders.
				if(mOrderStateCount!=null){
					// 回传各订单状态的总数
					mOrderStateCount.getOrderStateCount((OrderListBean) bean);
				}
				if (orders != null&&orders.size()>0) {
					// Page 1 replaces the held orders and swaps the list back in; later pages only
					// append. The six status totals are copied in both branches.
					if (page_index == 1) {
						orderListBean.databody.orders.clear();
						ptr_view.setVisibility(View.VISIBLE);
						pull_scroll.setVisibility(View.INVISIBLE);
						orderListBean.databody.all_orders = ((OrderListBean) bean).databody.all_orders;
						orderListBean.databody.pending_load = ((OrderListBean) bean).databody.pending_load;
						orderListBean.databody.pending_unload = ((OrderListBean) bean).databody.pending_unload;
						orderListBean.databody.reject = ((OrderListBean) bean).databody.reject;
						orderListBean.databody.pending_confirm = ((OrderListBean) bean).databody.pending_confirm;
						orderListBean.databody.pending_pay = ((OrderListBean) bean).databody.pending_pay;
						orderListBean.databody.orders.addAll(((OrderListBean) bean).databody.orders);
						// The adapter is created on the first non-empty page 1, and page_index
						// only rises in this branch, so commonAdapter is always set whenever
						// page_index is above 1 and the call in the else branch is reached.
						if (commonAdapter == null) {
							initListData(orderListBean, R.layout.view_order_item);
						} else {
							commonAdapter.notifyDataSetChanged();
						}
					}else{
						orderListBean.databody.all_orders = ((OrderListBean) bean).databody.all_orders;
						orderListBean.databody.pending_load = ((OrderListBean) bean).databody.pending_load;
						orderListBean.databody.pending_unload = ((OrderListBean) bean).databody.pending_unload;
						orderListBean.databody.reject = ((OrderListBean) bean).databody.reject;
						orderListBean.databody.pending_confirm = ((OrderListBean) bean).databody.pending_confirm;
						orderListBean.databody.pending_pay = ((OrderListBean) bean).databody.pending_pay;
						orderListBean.databody.orders.addAll(((OrderListBean) bean).databody.orders);
						commonAdapter.notifyDataSetChanged();
					}
					page_index++;
				} else {
					// An empty later page is ignored so loaded rows stay. An empty page 1 clears
					// the list and shows the placeholder, whose pull reloads page 1 through
					// onRefresh.
					if(page_index == 1){
						orderListBean.databody.orders.clear();
						if (commonAdapter != null) {
							commonAdapter.notifyDataSetChanged();
						}
						ptr_view.setVisibility(View.INVISIBLE);
						pull_scroll.setVisibility(View.VISIBLE);
						pull_scroll.setOnRefreshListener(OrderView.this);
						ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
						show_iv.setImageResource(R.drawable.no_caozuo_order);
						TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
						show_tv.setText("暂无可操作订单");
					}
				}

			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				new FinishRefresh(ptr_view).execute();
				
				// The placeholder is shown only when no orders are held, so a failed load-more
				// keeps the current rows on screen.
				if(orderListBean.databody.orders.size()<=0){
					ptr_view.setVisibility(View.INVISIBLE);
					pull_scroll.setVisibility(View.VISIBLE);
					pull_scroll.setOnRefreshListener(OrderView.this);
					ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
					show_iv.setImageResource(R.drawable.network_faliture);
					TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
					show_tv.setText("网络故障，请设置您的网络!");
				}
			}

			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				new FinishRefresh(ptr_view).execute();
				if(orderListBean.databody.orders.size()<=0){
					// Unlike the failure path, this also hides R.id.v_shape before showing the
					// placeholder.
					inflateView.findViewById(R.id.v_shape).setVisibility(View.GONE);
					ptr_view.setVisibility(View.INVISIBLE);
					pull_scroll.setVisibility(View.VISIBLE);
					pull_scroll.setOnRefreshListener(OrderView.this);
					ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
					show_iv.setImageResource(R.drawable.load_faliture);
					TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
					show_tv.setText("加载失败，请重新加载!");
				}
			}

			@Override
			public void setPopupWindowOnclick(TextView v, Activity mActivity) {
				super.setPopupWindowOnclick(v, (Activity) OrderView.this.context);
			}
			
		});
		((BaseActivity) context).sendVolleyRequest(requestInfo);
	}

	/**
	 * Both the adapter and the click listener receive databody.orders itself, so rows appended
	 * later are both drawn and clickable by position.
	 */
	private void initListData(BaseBean bean, int res) {
		commonAdapter = new CommonAdapter<OrderItem>((BaseActivity)context,
				((OrderListBean) bean).databody.orders, res) {

			@Override
			public void convert(ViewHolder helper, OrderItem item) {
				helper.setText(R.id.tv_num_order, "订单号：" + item.order_id);
				helper.setText(R.id.order_create_date, item.order_create_date);
				StarLinear star = (StarLinear) helper
						.getView(R.id.rb_driver_contract);
				// The star count is parsed from the driver_star string with Integer.parseInt after
				// FormUtils.getNum.
				star.setShowStarNumber(Integer.parseInt(FormUtils
						.getNum(item.driver_star)));
				helper.setText(R.id.tv_driver_contract, item.driver_name);
				helper.setText(R.id.tv_plate_driver_contract,
						item.licence_plate);
				helper.setText(R.id.tv_way_pay_contract, item.payment_type);
				setOrderState(helper, item);

			}
		};

		ptr_view.setAdapter(commonAdapter);
		ptr_view.setOnRefreshListener(this);
		ptr_view.setOnItemClickListener(new OnOrderItemClickListener(((OrderListBean) bean).databody.orders));
	}

	/**
	 * Sets the status label and the three row buttons from order_status. Every case shows the left
	 * tracking button, and the right button's label matches the action chosen in OnButtonClick for
	 * the same status.
	 */
	private void setOrderState(ViewHolder helper, OrderItem item) {
		String state = "";
		TextView center_view = (TextView) helper.getView(R.id.tv_center_order_item);
		TextView lift_view = (TextView) helper.getView(R.id.tv_lift_order_item);
		TextView right_view = (TextView) helper.getView(R.id.tv_right_order_item);
		View iv_phone = helper.getView(R.id.iv_phone_order);
		
		// One listener per binding carries this row's item, so taps act on the order shown in the
		// row.
		OnButtonClick onButtonClick = new OnButtonClick(item);
		center_view.setOnClickListener(onButtonClick);
		lift_view.setOnClickListener(onButtonClick);
		right_view.setOnClickListener(onButtonClick);
		iv_phone.setOnClickListener(onButtonClick);
		// The tag holds the driver's number, which onClick reads back for the call.
		iv_phone.setTag(item.driver_mobile);
		
		// Default labels are written first; each case then sets its own visibility, so a row
		// reused for another status is redrawn fully.
		lift_view.setText("订单跟踪");
		center_view.setText("取消订单");
		// Statuses 0, 1 and 2 share the cancelled layout through fall-through.
		switch (Integer.parseInt(FormUtils.getNum(item.order_status))) {
		case 0:// 已取消
		case 1:
		case 2:
			state = "已取消";
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(false);
			right_view.setVisibility(View.INVISIBLE);
			right_view.setClickable(false);

			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			break;
		case 3:// 待装车
			state = "待装车";
			center_view.setText("取消订单");
			center_view.setVisibility(View.VISIBLE);
			center_view.setClickable(true);
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			right_view.setText("替装车");
			right_view.setVisibility(View.VISIBLE);
			right_view.setClickable(true);
			
			break;
		case 4:// 待卸货
			state = "待卸货";
			center_view.setText("取消订单");
			center_view.setVisibility(View.VISIBLE);
			center_view.setClickable(true);
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			right_view.setText("替卸货");
			right_view.setVisibility(View.VISIBLE);
			right_view.setClickable(true);
			
			break;
		case 5:// 待确认，查看卸货
			state = "待确认";
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(true);
			
			right_view.setText("查看卸货");
			right_view.setVisibility(View.VISIBLE);
			right_view.setClickable(true);
			
			break;
		case 6:// 待付款
			state = "待付款";
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(false);
			
			right_view.setText("付款");
			right_view.setVisibility(View.VISIBLE);
			right_view.setClickable(true);
			
			break;
		case 7:// 已完成
			
			state = "已完成";
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(true);
			
			right_view.setText("评价");
			right_view.setVisibility(View.VISIBLE);
			right_view.setClickable(true);
			
			break;
		// Statuses 8 and 11 never assign state, so the status label is shown empty for them.
		case 8:
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(false);
			
			right_view.setText("评价");
			right_view.setVisibility(View.INVISIBLE);
			right_view.setClickable(false);
			
			break;
		case 9:
			state = "已取消";
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(false);
			
			right_view.setVisibility(View.INVISIBLE);
			right_view.setClickable(false);

			break;

		case 10:// 已驳回
			state = "已驳回";
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(false);
			
			right_view.setText("替卸货");
			right_view.setVisibility(View.VISIBLE);
			right_view.setClickable(true);
			
			break;
		case 11:
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(false);
			
			right_view.setVisibility(View.INVISIBLE);
			right_view.setClickable(false);
			
			break;
		case 12:
			state = "已完成";
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(false);
			
			right_view.setText("评价");
			right_view.setVisibility(View.VISIBLE);
			right_view.setClickable(true);
			
			break;
		case 13:
			state = "已完成";
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(false);
			
			right_view.setText("评价");
			right_view.setVisibility(View.INVISIBLE);
			right_view.setClickable(false);
			
			break;
		case 14:// 已完成
			state = "已完成";
			
			lift_view.setText("订单跟踪");
			lift_view.setVisibility(View.VISIBLE);
			lift_view.setClickable(true);
			
			center_view.setVisibility(View.INVISIBLE);
			center_view.setClickable(false);
			
			right_view.setText("评价");
			right_view.setVisibility(View.INVISIBLE);
			right_view.setClickable(false);
			
			break;
		// Other values change no visibility, so the buttons keep whatever state the row view
		// already had, and the status label is set empty.
		default:
			break;
		}
		helper.setText(R.id.tv_state_order, state);

	}

	/**
	 * Holds the same list the adapter renders, so the positions it receives refer to current rows.
	 */
	private class OnOrderItemClickListener implements OnItemClickListener{
		List<OrderItem> orders; 
		public OnOrderItemClickListener(List<OrderItem> orders){
			this.orders = orders;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 从 1 开始（列表头占一位）
			((CommonActivity) context).replaceFragment(new OrderDetailFragment(orders.get(position-1).order_id));
		}
	}

	/**
	 * Status is read once, when the row is bound; a tap acts on that value even if the order's
	 * status changes later.
	 */
	private class OnButtonClick implements OnClickListener {
		int type;
		String order_id;
		OrderItem item;
		public OnButtonClick(OrderItem item) {
			this.type = Integer.parseInt(FormUtils.getNum(item.order_status));
			this.order_id = item.order_id;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_center_order_item:
				((CommonActivity) context).replaceFragment(new CancelOrderFragment(order_id));
				break;
			case R.id.tv_lift_order_item:// 订单跟踪
				((CommonActivity) context).replaceFragment(new TracingForOrderFragment(order_id));
				break;
			case R.id.tv_right_order_item:
				// Right-button actions by status: 3 asks for confirmation and then calls
				// insteadLoad, 4 and 10 open unloading, 5 opens OrderSecondActivity for a result,
				// 6 opens payment, and 7 and 12 open driver evaluation with the whole item. Other
				// statuses do nothing.
				switch (type) {
				case 3: //替装车，待装车状态
					PopupWindowUtils.showPopCheckWindow("确认装车", context, new OnClickListener() {
						@Override
						public void onClick(View v) {
							insteadLoad(order_id);
							PopupWindowUtils.cancelPopup(context);
						}
					});
					break;
				case 4:// 替卸货
					((CommonActivity) context).replaceFragment(new UnloadForOrderFragment(order_id));
					break;
				case 5:// 查看卸货
					Intent watchUnloadForOrderIntent = new Intent(context, OrderSecondActivity.class);
					watchUnloadForOrderIntent.putExtra("Fragment", new WatchOfUnloadForOrderFragment(order_id));
					((OrderListFragment) orderListFragment).startActivityForResult(watchUnloadForOrderIntent, 3001);
					break;
				case 6:// 付款
					((CommonActivity) context).replaceFragment(new PayForOrderFragment(order_id));
					break;
				case 7:// 评价
					((CommonActivity) context).replaceFragment(new EvaluateDriverFragment(item));
					break;
				case 10://  已驳回状态， 点击替卸货
					((CommonActivity) context).replaceFragment(new UnloadForOrderFragment(order_id));
					break;
				case 12:// 评价司机
					((CommonActivity) context).replaceFragment(new EvaluateDriverFragment(item));
					break;
				default:
					break;
				}
				break;
			case R.id.iv_phone_order:
				String phoneNum = (String) v.getTag();
				PopupWindowUtils.callMobile(phoneNum, context);
				break;
			}
		}
	}

	/**
	 * Receives every successful list response, letting the host show per-status totals such as
	 * all_orders and pending_pay.
	 */
	public interface OrderStateCount{
		public void getOrderStateCount(OrderListBean bean);
	}
	
	/**
	 * 替装车
	 */
	public void insteadLoad(String order_id) {
		((BaseActivity) context).showProgress(false);
		// Progress is shown first and dismissed on success, on error and on request failure.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", ""+order_id);
		RequestInfo requestInfo = ((BaseActivity) context).postRequestInfo(Constants.INSTEAD_LOAD, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false,context) {
			
			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) OrderView.this.context).dissmissProgress();
				ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
				// On success the list reloads from page 1 so the changed order shows its new
				// status.
				page_index = 1;
				initHttp();
			}
			
			@Override
			public void setPopupWindowOnclick(TextView v, Activity mActivity) {
				super.setPopupWindowOnclick(v, (Activity) OrderView.this.context);
			}
			
			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				((BaseActivity) OrderView.this.context).dissmissProgress();
			}
			
			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				((BaseActivity) OrderView.this.context).dissmissProgress();
			}
		});
		((BaseActivity) context).sendVolleyRequest(requestInfo);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down reloads from page 1 and replaces the held rows.
		page_index = 1;
		initHttp();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page_index is left as it is, so this asks for the page after the last non-empty one.
		initHttp();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		page_index = 1;
		initHttp();
		// The placeholder's refresh indicator is closed right after the request is sent, without
		// waiting for the response.
		pull_scroll.onRefreshComplete();
	}

}
