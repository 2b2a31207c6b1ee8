/*
 * Shows a paged list of platform drivers and their trucks, with a cached copy of page 1 as a
 * fallback. initData prepares an empty accumulator bean and sends the first request. The callback
 * in initPlatformCarHttp either replaces the rows in that shared bean (page 1) or appends to them
 * (later pages), and the adapter built by initListData reads the bean's driver_list directly.
 * currentPagerNum is the shared cursor: pull-down and the empty-state scroll view reset it to 1, a
 * non-empty page advances it, and pull-up reuses it. When page 1 comes back empty or fails, the
 * cached page 1 is shown, or an empty-state scroll view replaces the list.
 */
package com.dorvozo.freight.logistics.platformcar;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.StarLinear;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.platformcar.bean.PlatformCarListBean;
import com.dorvozo.freight.logistics.utils.FileUtils;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ScreenUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PlatformCarsFragment extends BaseFragment implements AdapterView.OnItemClickListener,
	 PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,PullToRefreshBase.OnRefreshListener<ScrollView>{
	
	private static final long serialVersionUID = -4476115997283368756L;
	TextView center_title,right_text,current_car_tv,yesterday_add_car_tv;
	View platform_car;
	PullToRefreshListView platform_car_list;
	PullToRefreshScrollView pull_scroll;
	/**
	 * Accumulator for every page loaded so far. Its driver_list is the same list object the
	 * adapter renders, so it is changed in place with clear and addAll, never replaced.
	 */
	PlatformCarListBean platformCarListBean;
	private int currentPagerNum = 1;//上拉加载更多从第一页开始刷新
	/**
	 * Null until the first non-empty or cached page 1 creates it, which is why each branch checks
	 * it before notifying.
	 */
	CommonAdapter<PlatformCarListBean.PlatformCar.PlatformCarBean> commonAdapter;
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The title bar belongs to the hosting activity, not to this fragment's layout, so it is
		// looked up on mActivity; initData then overwrites its texts.
		center_title = (TextView) mActivity.findViewById(R.id.center_title);
		right_text = (TextView) mActivity.findViewById(R.id.right_text);
		
		// The layout holds both the list and an empty-state scroll view, and the request callbacks
		// switch visibility between them.
		platform_car = View.inflate(mActivity, R.layout.platform_car, null);
		pull_scroll = (PullToRefreshScrollView) platform_car.findViewById(R.id.pull_scroll);
		// The list gets its own refresh listener only in initListData, after the first rows
		// arrive.
		pull_scroll.setOnRefreshListener(this);
		
		current_car_tv = (TextView) platform_car.findViewById(R.id.current_car_tv);
		yesterday_add_car_tv = (TextView) platform_car.findViewById(R.id.yesterday_add_car_tv);
		platform_car_list = (PullToRefreshListView) platform_car.findViewById(R.id.platform_car_list);
		
		return platform_car;
	}
	
	int width;
	
	@Override
	public void initData(FragmentManager fm) {
		center_title.setText("平台车辆");
		right_text.setText("");
		
		// BOTH enables pull-down (reload page 1) and pull-up (next page); only the bottom labels
		// are customised here.
		platform_car_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		ILoadingLayout endLabels = platform_car_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setReleaseLabel("放开以加载更多");
		
		platformCarListBean = new PlatformCarListBean();
		// PlatformCar is built through the outer bean instance, as an inner-class construction.
		// The list starts empty so later clear and addAll calls never meet a null list.
		platformCarListBean.databody = platformCarListBean.new PlatformCar();
		platformCarListBean.databody.driver_list = new ArrayList<PlatformCarListBean.PlatformCar.PlatformCarBean>();
		initPlatformCarHttp();
	}
	
	private void initPlatformCarHttp(){
		HashMap<String, String> map = new HashMap<String, String>();
		// The cursor is sent as is. For pull-up it already names the next page, because each
		// non-empty page increments it.
		map.put("page_index", currentPagerNum+"");
		map.put("page_size", "10");
		RequestInfo requestInfo = ((BaseActivity)mActivity).postRequestInfo(Constants.PLATFORMCAR, map);
		requestInfo.setRequestCallBack(new PResponseCallBack(PlatformCarListBean.class, false, mActivity) {
			@Override
			public void onSuccess(BaseBean data) {
				// Every callback first ends the list's pull animation, whatever the outcome.
				new FinishRefresh(platform_car_list).execute();
				
				platform_car.findViewById(R.id.top_info_ll).setVisibility(View.VISIBLE);
				platform_car_list.setVisibility(View.VISIBLE);
				pull_scroll.setVisibility(View.GONE);
				
				// If databody or its driver_list is null, only the visibility switch above takes
				// effect and the cursor stays put.
				if(((PlatformCarListBean)data).databody != null && ((PlatformCarListBean)data).databody.driver_list != null){
					if(((PlatformCarListBean)data).databody.driver_list.size() > 0){	
						// Only a non-empty page 1 is written to the cache file, the page it is read
						// back as. Later pages, empty pages and errors never touch it.
						if(currentPagerNum == 1){
						Gson gson = new Gson();
						String allInfo = gson.toJson((PlatformCarListBean)data);
						File platFormCarFile = FileUtils.getOrNewPlatformCarFile();
						FileUtils.write2PlatCarFile(platFormCarFile, allInfo);
						}
						// Page 1 replaces the accumulated rows; clear plus addAll keeps the list
						// object the adapter already holds.
						if(currentPagerNum == 1){
							platformCarListBean.databody.driver_list.clear();
							platformCarListBean.databody.driver_total = ((PlatformCarListBean)data).databody.driver_total;
							platformCarListBean.databody.driver_yesterday_add = ((PlatformCarListBean)data).databody.driver_yesterday_add;
							platformCarListBean.databody.driver_list.addAll(((PlatformCarListBean)data).databody.driver_list);
							if(commonAdapter == null){
								initListData(platformCarListBean,R.layout.platform_car_item);								
							}else{
								commonAdapter.notifyDataSetChanged();
							}
						}else if(currentPagerNum > 1){
							platformCarListBean.databody.driver_total = ((PlatformCarListBean)data).databody.driver_total;
							platformCarListBean.databody.driver_yesterday_add = ((PlatformCarListBean)data).databody.driver_yesterday_add;
							platformCarListBean.databody.driver_list.addAll(((PlatformCarListBean)data).databody.driver_list);
							commonAdapter.notifyDataSetChanged();
						}
						// Advances only after a non-empty page. For example, page 1 with rows
						// makes it 2, so the next pull-up asks for page 2; an empty or failed page
						// leaves it unchanged, so the same page is requested again.
						currentPagerNum = currentPagerNum+1;
					}else{
						// An empty page 1 falls back to the copy cached by an earlier non-empty
						// page 1. An empty cache file changes nothing beyond the visibility set
						// above.
						if(currentPagerNum == 1){
							Gson gson = new Gson();
							File platCarFile = FileUtils.getOrNewPlatformCarFile();
							String fileContent = FileUtils.getPlatFormCarFileContent(platCarFile);
							if(fileContent.length() > 0){
								PlatformCarListBean allInfo = gson.fromJson(fileContent,PlatformCarListBean.class);
								// Cache that parses to null switches to the maintenance empty
								// state. This branch hides v_shape, while the failure states below
								// hide top_info_ll.
								if(allInfo == null){
									platformCarListBean.databody.driver_list.clear();
									
									platform_car.findViewById(R.id.v_shape).setVisibility(View.GONE);
									platform_car_list.setVisibility(View.GONE);
									pull_scroll.setVisibility(View.VISIBLE);
									// Re-registered so that a pull on the empty-state view runs
									// onRefresh and retries page 1.
									pull_scroll.setOnRefreshListener(PlatformCarsFragment.this);
									((ImageView)pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.car_manager_bg);
									((TextView)pull_scroll.findViewById(R.id.show_tv)).setText("车辆平台维护中，请稍后再试!");									
								}else{
									platformCarListBean.databody.driver_list.clear();
									
									platformCarListBean.databody.driver_total = allInfo.databody.driver_total;
									platformCarListBean.databody.driver_yesterday_add = allInfo.databody.driver_yesterday_add;
									platformCarListBean.databody.driver_list.addAll(allInfo.databody.driver_list);
									if(commonAdapter == null){
										initListData(platformCarListBean,R.layout.platform_car_item);								
									}else{
										commonAdapter.notifyDataSetChanged();
									}
								}
							}
						}else if(currentPagerNum > 1){
							// A later page with no rows only shows a toast; rows already shown
							// stay.
							ToastUtils.showShortToast("没有最新数据");
						}
					}
				}
			}
		
			@Override
			public void onError(String errCode, String errMsg) {
				super.onError(errCode, errMsg);
				
				new FinishRefresh(platform_car_list).execute();
				
				// Only page 1 has a fallback. A failed later page keeps the rows and the cursor,
				// so the next pull-up retries that page.
				if(currentPagerNum == 1){
					Gson gson = new Gson();
					File platCarFile = FileUtils.getOrNewPlatformCarFile();
					String fileContent = FileUtils.getPlatFormCarFileContent(platCarFile);
					// With cached content, the cached page 1 is shown although the request failed;
					// an empty cache shows the load-failure state instead.
					if(fileContent.length() > 0){
						PlatformCarListBean allInfo = gson.fromJson(fileContent,PlatformCarListBean.class);
						if(allInfo != null){
							platformCarListBean.databody.driver_list.clear();
							
							platformCarListBean.databody.driver_total = allInfo.databody.driver_total;
							platformCarListBean.databody.driver_yesterday_add = allInfo.databody.driver_yesterday_add;
							
							platformCarListBean.databody.driver_list.addAll(allInfo.databody.driver_list);
							if(commonAdapter == null){
								initListData(platformCarListBean,R.layout.platform_car_item);								
							}else{
								commonAdapter.notifyDataSetChanged();
							}
						}
					}else{					
						platform_car.findViewById(R.id.top_info_ll).setVisibility(View.GONE);
						platform_car_list.setVisibility(View.GONE);
						pull_scroll.setVisibility(View.VISIBLE);
						pull_scroll.setOnRefreshListener(PlatformCarsFragment.this);
						((ImageView)pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.load_faliture);
						((TextView)pull_scroll.findViewById(R.id.show_tv)).setText("加载失败，请重新加载!");
					}
				}
			}
			
			@Override
			public void onRequestFailure(String errMsg) {
				super.onRequestFailure(errMsg);
				
				new FinishRefresh(platform_car_list).execute();
				
				// Same fallback as onError; only the image and text of the empty state differ.
				if(currentPagerNum == 1){
					Gson gson = new Gson();
					File platCarFile = FileUtils.getOrNewPlatformCarFile();
					String fileContent = FileUtils.getPlatFormCarFileContent(platCarFile);
					if(fileContent.length() > 0){
						PlatformCarListBean allInfo = gson.fromJson(fileContent,PlatformCarListBean.class);
						if(allInfo != null){
							platformCarListBean.databody.driver_list.clear();
							
							platformCarListBean.databody.driver_total = allInfo.databody.driver_total;
							platformCarListBean.databody.driver_yesterday_add = allInfo.databody.driver_yesterday_add;
							
							platformCarListBean.databody.driver_list.addAll(allInfo.databody.driver_list);
							if(commonAdapter == null){
								initListData(platformCarListBean,R.layout.platform_car_item);								
							}else{
								commonAdapter.notifyDataSetChanged();
							}
						}
					}else{
						
						platform_car.findViewById(R.id.top_info_ll).setVisibility(View.GONE);
						platform_car_list.setVisibility(View.GONE);
						pull_scroll.setVisibility(View.VISIBLE);
						pull_scroll.setOnRefreshListener(PlatformCarsFragment.this);
						((ImageView)pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.network_faliture);
						((TextView)pull_scroll.findViewById(R.id.show_tv)).setText("网络故障，请设置您的网络!");
					}
				}
			}
		});
		((BaseActivity)mActivity).sendVolleyRequest(requestInfo);
	}
	
	private void initListData(final BaseBean data,int layoutId){
		// The adapter is handed driver_list itself, so later clear and addAll calls on
		// platformCarListBean show up after notifyDataSetChanged.
		commonAdapter = new CommonAdapter<PlatformCarListBean.PlatformCar.PlatformCarBean>((BaseActivity) mActivity, ((PlatformCarListBean)data).databody.driver_list, layoutId) {
			 @Override
             public void convert(ViewHolder helper, PlatformCarListBean.PlatformCar.PlatformCarBean item)
             {
				 
				 // The header counts are refreshed from the accumulator on every row bind, not
				 // taken from the item.
				 current_car_tv.setText(platformCarListBean.databody.driver_total+"");
				 yesterday_add_car_tv.setText(platformCarListBean.databody.driver_yesterday_add+"");
				 
				 //司机姓名
                 helper.setText(R.id.driver_name, item.driver_name);
                 
                 //空载满载
                 if(Integer.parseInt(FormUtils.getNum(item.driver_truck_status)) == 0){
                	 ((ImageView)helper.getView(R.id.car_load_state)).setBackgroundResource(R.drawable.platformcar_empty_load);	
                 }else if(Integer.parseInt(FormUtils.getNum(item.driver_truck_status)) == 1){
                	 ((ImageView)helper.getView(R.id.car_load_state)).setBackgroundResource(R.drawable.platformcar_full_load);
                 }
                 
                 //是否认证
                 if(Integer.parseInt(FormUtils.getNum(item.driver_author_status)) == 1){
     				helper.getView(R.id.authentication_state).setVisibility(View.VISIBLE);
                 }else{
     				helper.getView(R.id.authentication_state).setVisibility(View.GONE);
                 }
                 
                 //用户星级
                 StarLinear sl_star_level = (StarLinear) helper.getView(R.id.sl_star_level);
                 // Like every numeric field here, driver_star is passed through FormUtils.getNum
                 // before parsing.
                 sl_star_level.setShowStarNumber(Integer.parseInt(FormUtils.getNum(item.driver_star)));
                 
                 //成交订单数
                 helper.setText(R.id.sucess_order_number, ""+item.driver_orders);
                 
                 //车牌号码
                 String licence_plate = item.licence_plate;
                 // Masks the plate, keeping the first two characters and those at indexes 5 and 6.
                 // For example, ABCDEFG is shown as AB***FG.
                 String platePrefix = licence_plate.substring(0,2);
                 String plateSuffix = licence_plate.substring(5,7);
                 helper.setText(R.id.car_plate,platePrefix+"***"+plateSuffix);
                 
                 //车型
                 switch (Integer.parseInt(FormUtils.getNum(item.truck_type))) {
					// Only -1 to 2 have labels; any other type leaves the text of car_type as it
					// was.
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
						helper.setText(R.id.car_type, "高危车");
						break;
					}
                 
                 //载重
                 helper.setText(R.id.car_load, item.truck_capacity+" 吨");
                 
                 //车长
                 helper.setText(R.id.car_length, item.truck_length+" 米");
                 
                 //常跑城市
                 LinearLayout always_city_ll_all = (LinearLayout) helper.getView(R.id.always_city_ll_all);
                 TextView always_city = (TextView) helper.getView(R.id.always_city);
                 // Every city row gets the natural height of the always_city template view.
                 int height = getSize(always_city)[1];
                 
                 String frequent_city = item.driver_frequent_city;
                 // Cities arrive comma-separated, and each one becomes its own TextView.
                 String[] city = frequent_city.split(",");
                 always_city_ll_all.removeAllViews();//先移除多余的
                 // ll is the row being filled. i == 0 always takes the else branch and sets it, so
                 // ll is non-null whenever i != 0.
                 LinearLayout ll = null;
                 for(int i = 0; i < city.length; i++){
                	 TextView textView = new TextView(mActivity);
                	 textView.setTextSize(15);
                	 textView.setText(city[i]);
                	 textView.setTextColor(getResources().getColor(R.color.black));
                	 ViewGroup.LayoutParams lp_textView = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                	 textView.setLayoutParams(lp_textView);
                	 int currentWidth = 0;
                	 // Width the current row would have with this city added: the row width, plus
                	 // the text width, plus the divider's 13dp margin on each side and its own 1dp
                	 // width.
                	 if(i != 0)
                		 currentWidth = getSize(ll)[0] + getSize(textView)[0]+ ScreenUtils.dip2px(mActivity, 13)*2+ ScreenUtils.dip2px(mActivity, 1);
          	
                	 // A city joins the current row if that total stays within 155dp. For example,
                	 // a 100dp row and a 30dp city give 100+30+26+1 = 157dp, so the city starts a
                	 // new row.
                	 if(i != 0 && currentWidth <= ScreenUtils.dip2px(mActivity, 155)){
                			View view = new View(mActivity);
                			view.setBackgroundColor(getResources().getColor(R.color.always_city_line_color));
                			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mActivity, 1),ScreenUtils.dip2px(mActivity, 15));
                			lp.setMargins(ScreenUtils.dip2px(mActivity, 13), 0, ScreenUtils.dip2px(mActivity, 13), 0);
                			lp.gravity = Gravity.CENTER;
                			ll.addView(view,lp);
                			ll.addView(textView);
                	 }else{
                		 // Starts a new row, with no top margin for the first row and 10dp above
                		 // each wrapped one.
                		 ll = new LinearLayout(mActivity);
                		 LinearLayout.LayoutParams lp_ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                		 if(i == 0){
                			 lp_ll.setMargins(0, 0, 0, 0);
                		 }else{
                			 lp_ll.setMargins(0, ScreenUtils.dip2px(mActivity, 10), 0, 0);
                		 }
                		 ll.addView(textView);
                		 always_city_ll_all.addView(ll,lp_ll);
                	 }
                 }   
                 
                 //拨打电话
                 ImageView call_mobile = (ImageView) helper.getView(R.id.call_mobile);
                 // The number rides on the view's tag so the single onClick handler can read it
                 // back.
                 call_mobile.setTag(item.driver_mobile);
                 call_mobile.setOnClickListener(PlatformCarsFragment.this);
             }
		};
		// Refresh and item listeners are attached to the list only here, that is, once page 1 data
		// or the cache is first shown.
		platform_car_list.setAdapter(commonAdapter);
		platform_car_list.setOnRefreshListener(this);
		platform_car_list.setOnItemClickListener(this);
	}
	
	/**
	 * Measures with UNSPECIFIED specs, so the result is the view's natural size with no parent
	 * limits, returned as {width, height} in pixels. It calls measure on the view itself,
	 * replacing its measured size.
	 */
	public int[] getSize(View v){
		int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		int height = v.getMeasuredHeight();	
		int width = v.getMeasuredWidth();
		int[] size = new int[2];
		size[0] = width;
		size[1] = height;
		return size;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	@Override
	public void onClick(View v) {
		// Only call_mobile is handled; the tag set in convert holds the driver's mobile number.
		switch (v.getId()) {
		case R.id.call_mobile:
			String mobile = (String) v.getTag();
			PopupWindowUtils.callMobile(mobile, mActivity);
			break;

		default:
			break;
		}		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset before requesting, so onSuccess takes the replace path.
		currentPagerNum = 1;
		initPlatformCarHttp();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// No reset: the cursor already points at the next page not yet loaded.
		initPlatformCarHttp();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		currentPagerNum = 1;
		initPlatformCarHttp();
		// Ends the scroll view's pull indicator right after sending, without waiting for the
		// response; the callbacks only finish the list's indicator.
		pull_scroll.onRefreshComplete();
	}
	
	
	
}
