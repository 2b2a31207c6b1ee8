/*
 * Shows a driver list that is fetched page by page, ten at a time, through the hosting
 * BaseActivity. Each page is merged into one DriverListBean whose driver_list backs the adapter.
 * currentPagerNum is the shared state. Pull-down and the placeholder refresh set it to 1, so the
 * next success replaces the list. Each non-empty response advances it, so pull-up fetches the
 * following page. When a first page comes back empty, or a request fails while no drivers are
 * held, the list is hidden and pull_scroll shows a refreshable placeholder instead.
 */
package com.dorvozo.freight.logistics.mycar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.mycar.bean.DriverListBean;
import com.dorvozo.freight.logistics.mycar.bean.DriverListBean.Driver;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ScreenUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

//司机管理管理
public class DriverListView extends LinearLayout implements AdapterView.OnItemClickListener,View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>,PullToRefreshBase.OnRefreshListener<ScrollView> {

	/**
	 * Root of the inflated layout, added as this view's only child.
	 */
	View inflateView;
	
	public Context context;
	PullToRefreshListView ptr_view;
	PullToRefreshScrollView pull_scroll;
	CommonAdapter<Driver> commonAdapter;	
	/**
	 * Page to request next; at 1 the next successful response replaces the list instead of
	 * appending to it.
	 */
	private int currentPagerNum = 1;
	/**
	 * Accumulates all pages. Its driver_list is the instance handed to the adapter, so it is
	 * cleared and filled in place, never replaced.
	 */
	DriverListBean driverListBean;	//司机列表数据
	View defaultView;
	TextView total_car_tv;	//总数
	ImageView call_mobile;
	/**
	 * The context must be a BaseActivity, because the request code and the adapter cast it to one.
	 */
	public DriverListView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	
	private void initView() {
		inflateView = View.inflate(context, R.layout.fragment_my_car_driver, null);
		((TextView) inflateView.findViewById(R.id.unit_tv)).setText("位司机");
		pull_scroll = (PullToRefreshScrollView) inflateView.findViewById(R.id.pull_scroll);
		// Stays hidden until a request comes back empty or fails.
		pull_scroll.setVisibility(View.INVISIBLE);
		ptr_view = (PullToRefreshListView) inflateView.findViewById(R.id.ptr_view);
		// BOTH allows pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		ptr_view.setMode(PullToRefreshBase.Mode.BOTH);
		
		// (false, true) selects only the end loading layout, so these labels apply to pull-up;
		// pull-down keeps its default labels.
		ILoadingLayout loadingLayout = ptr_view.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel("上拉加载更多...");
		loadingLayout.setReleaseLabel("放开以加载更多");
		total_car_tv = (TextView) inflateView.findViewById(R.id.total_car_tv);
		addView(inflateView);
		
		initData();
	}
	
	private void initData() {
		// An empty bean exists before any response, so the error callbacks can safely test
		// driver_list.size().
		driverListBean = new DriverListBean();
		driverListBean.databody = driverListBean.new DriverListResult();
		driverListBean.databody.driver_list = new ArrayList<Driver>();
		initDriverListHttp();
	}
	

	// 司机管理列表
	private void initDriverListHttp() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_index", "" + currentPagerNum);
		// With page_index 3, for example, this asks for drivers 21 to 30.
		params.put("page_size", "" + 10);

		RequestInfo requestInfo = ((BaseActivity)context).postRequestInfo(Constants.DRIVERMANAGERLIST, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(DriverListBean.class, false, context) {
			@Override
			public void onSuccess(BaseBean resultBean) {
				new FinishRefresh(ptr_view).execute();
				// A null or empty driver_list counts as no data.
				if ((((DriverListBean) resultBean).databody.driver_list != null && ((DriverListBean) resultBean).databody.driver_list.size() > 0)) {
					
					ptr_view.setVisibility(View.VISIBLE);
					pull_scroll.setVisibility(View.INVISIBLE);
					total_car_tv.setText(((DriverListBean) resultBean).databody.driver_total + "");
					
					// On page 1, clear and then addAll keep the list instance the adapter holds,
					// so notifyDataSetChanged is enough once the adapter exists.
					if (currentPagerNum == 1) {
						driverListBean.databody.driver_list.clear();
						driverListBean.databody.driver_total = (((DriverListBean) resultBean).databody.driver_total);
						driverListBean.databody.driver_list.addAll(((DriverListBean) resultBean).databody.driver_list);
						if (commonAdapter == null) {
							initListData(driverListBean, R.layout.platform_driver_manager_item);
						} else {
							commonAdapter.notifyDataSetChanged();
						}
						
					} else if (currentPagerNum > 1) {
						// commonAdapter is non-null here, because the counter only passes 1 after
						// a first-page success, which created it.
						driverListBean.databody.driver_total = (((DriverListBean) resultBean).databody.driver_total);
						driverListBean.databody.driver_list.addAll(((DriverListBean) resultBean).databody.driver_list);
						commonAdapter.notifyDataSetChanged();
					}
					// Advances only after a non-empty page, so an empty or failed pull-up retries
					// the same page.
					currentPagerNum += 1;
				} else {
					// An empty first page drops any old rows and switches to the placeholder.
					if (currentPagerNum == 1) {
						driverListBean.databody.driver_list.clear();
						if (commonAdapter != null) {
							commonAdapter.notifyDataSetChanged();
						}
						ptr_view.setVisibility(View.INVISIBLE);
						pull_scroll.setVisibility(View.VISIBLE);
						// The placeholder becomes the way to retry, through onRefresh.
						pull_scroll.setOnRefreshListener(DriverListView.this);
						((ImageView)pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.driver_manager_bg);
						((TextView)pull_scroll.findViewById(R.id.show_tv)).setText("您还没有添加司机信息");
					} else if (currentPagerNum > 1) {
						// An empty later page keeps both the rows and the counter.
						ToastUtils.showShortToast("没有最新数据");
					}
				}
			}
			@Override
			public void onError(String errcode, String errmsg) {
				super.onError(errcode, errmsg);
				new FinishRefresh(ptr_view).execute();
				// The placeholder replaces the list only when nothing is loaded, so a failed later
				// page keeps the current rows visible.
				if(driverListBean.databody.driver_list.size() <= 0){
					ptr_view.setVisibility(View.INVISIBLE);
					pull_scroll.setVisibility(View.VISIBLE);
					pull_scroll.setOnRefreshListener(DriverListView.this);
					((ImageView)pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.load_faliture);
					((TextView)pull_scroll.findViewById(R.id.show_tv)).setText("加载失败，请重新加载!");
				}
			}
			
			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				new FinishRefresh(ptr_view).execute();
				if(driverListBean.databody.driver_list.size() <= 0){
					ptr_view.setVisibility(View.INVISIBLE);
					pull_scroll.setVisibility(View.VISIBLE);
					pull_scroll.setOnRefreshListener(DriverListView.this);
					((ImageView)pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.network_faliture);
					((TextView)pull_scroll.findViewById(R.id.show_tv)).setText("网络故障，请设置您的网络!");
				}
			}
			
			@Override
			public void setPopupWindowOnclick(TextView text, Activity activity) {
				// Passes the view's context as the activity instead of the one it was given.
				super.setPopupWindowOnclick(text, (Activity) context);
			}
		});
		((BaseActivity)context).sendVolleyRequest(requestInfo);
	}

	
	// 司机跟车管理列表数据
		private void initListData(BaseBean resultBean, int layoutId) {
			/** 司机列表数据赋值 */
			commonAdapter = new CommonAdapter<DriverListBean.Driver>(
					(BaseActivity) context,
				   ((DriverListBean)resultBean).databody.driver_list, layoutId) {
				// Fills one row, which may be a recycled view, from a Driver.
				@Override
				public void convert(ViewHolder helper ,final Driver item) {
					//姓名
					helper.setText(R.id.driver_name, item.driver_name);
					
					//车牌
					helper.setText(R.id.car_plate, item.licence_plate);
					//车辆类型
					switch (Integer.parseInt(item.truck_type)) {
					// truck_type is parsed as an int; codes -1 to 2 get labels, and any other code
					// leaves car_type unchanged.
					case -1:
						helper.setText(R.id.car_type, "不限");
						break;
					case 0:
						helper.setText(R.id.car_type, "半挂车");
						break;
					case 1:
						helper.setText(R.id.car_type, "前四后八");
						break;
					case 2:
						helper.setText(R.id.car_type,"高危车");
						break;
					default:
						break;
					}
					//载重
					helper.setText(R.id.car_load, item.truck_capacity + " 吨");
					//车长
					helper.setText(R.id.car_length, item.truck_length + " 米");
					//常跑城市
					LinearLayout always_city_ll_all = (LinearLayout) helper.getView(R.id.always_city_ll_all);
					
					// Serves only as a template: its measured height becomes the fixed height of
					// every city row.
					TextView always_city = (TextView) helper.getView(R.id.always_city);
					//获得固定高度
					int height = getSize(always_city)[1];
					
					// ll is the current row and carries over between iterations, so later cities
					// can join it.
					LinearLayout ll = null;
					String frequent_city = item.driver_frequent_city;
					// driver_frequent_city is comma-separated, and each part becomes one TextView.
					String[] city = frequent_city.split(",");
					// Recycled rows still hold the previous driver's cities, so they are removed
					// before rebuilding.
					always_city_ll_all.removeAllViews();
					for (int i = 0; i < city.length; i++) {
						
						TextView textView = new TextView(context);
						textView.setTextSize(13);
						textView.setText(city[i]);
						textView.setTextColor(getResources().getColor(R.color.black));
						LinearLayout.LayoutParams lp_textView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						textView.setLayoutParams(lp_textView);
						
						/** 增加换行判断 */
						int totalWidth = 0;
						if (i != 0) {
							// Width if appended: current row + new text + 13dp margin on each side
							// + 1dp divider. E.g. with row 60dp and text 40dp, the result is
							// 127dp, which fits within the 155dp limit.
							totalWidth = (getSize(ll)[0]) + (getSize(textView)[0]) + ScreenUtils.dip2px(context, 13) * 2 + ScreenUtils.dip2px(context, 1);
						}
						
						//不同的element分隔 
						if (i != 0 && totalWidth <= ScreenUtils.dip2px(context,155)) {
							// The city fits, so a 1dp×13dp centred divider with 13dp side margins
							// goes before it in the same row.
							View view = new View(context);
							view.setBackgroundColor(getResources().getColor(R.color.always_city_line_color));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.dip2px(context,1), ScreenUtils.dip2px(context,13));
							lp.setMargins(ScreenUtils.dip2px(context,13), 0, ScreenUtils.dip2px(context,13), 0);
							lp.gravity = Gravity.CENTER;
							ll.addView(view,lp);
							ll.addView(textView);
						} else {
							
							/**固有样式: LinearLayout里面只有一个TextView*/
							ll = new LinearLayout(context);
							// Otherwise the city starts a new row of fixed height.
							LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
							// The first row gets no top margin; each later row gets 10dp.
							if (i == 0) {
								lp_ll.setMargins(0, 0, 0, 0);
							}else{
								lp_ll.setMargins(0, ScreenUtils.dip2px(context,10), 0, 0);
							}
							ll.addView(textView);
							always_city_ll_all.addView(ll,lp_ll);
						}
						
					}
					
					call_mobile = (ImageView) helper.getView(R.id.call_mobile);
					// The listener captures the final item, so each row dials its own driver even
					// though the call_mobile field is overwritten per row.
					call_mobile.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								PopupWindowUtils.callMobile(item.driver_mobile, context);
							}
					});
					
				}
				
			};
			// The listeners are attached only here, when the adapter is first built.
			ptr_view.setAdapter(commonAdapter);
			
			ptr_view.setOnRefreshListener(DriverListView.this);
			ptr_view.setOnItemClickListener(DriverListView.this);
			
		}
	
		
		 /** 测量View(控件)的宽/高,赋值给size[] */
		public int[] getSize(View v){
			// UNSPECIFIED lets the view take its natural wrap-content size; the result is {width,
			// height}.
			int w = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			v.measure(w, h);
			int height = v.getMeasuredHeight();
			int width = v.getMeasuredWidth();
			int[] size = {width,height};
			return size;
		}
	
	/**
	 * Row taps are received but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to 1 makes the response replace the accumulated list.
		currentPagerNum = 1;
		initDriverListHttp();//司机管理列表
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the counter as it stands, which points at the page after the last non-empty one.
		initDriverListHttp();//司机管理列表
	}


	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		currentPagerNum = 1;
		initDriverListHttp();//司机管理列表
		// The scroll indicator is closed as soon as the request is queued, not when it returns.
		pull_scroll.onRefreshComplete();
	}

}
