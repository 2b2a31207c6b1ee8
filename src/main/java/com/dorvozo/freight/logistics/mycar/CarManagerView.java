/*
 * Shows the user's cars as a LinearLayout that inflates one layout and loads car pages from the
 * server through the hosting BaseActivity. Results go to a pull-to-refresh list. When nothing is
 * loaded, or loading fails with nothing shown, a pull-to-refresh scroll view shows an image and a
 * message instead. carManagerBean holds the accumulated car list, which the adapter shares.
 * currentPagerNum is the next page to request: pulling down on the list, or refreshing the empty
 * view, resets it to 1, and that response replaces the list. Pulling up requests the next page,
 * which is appended. The context passed in must be a BaseActivity, because requests are built and
 * sent through it and it is also cast to Activity for popups.
 */
package com.dorvozo.freight.logistics.mycar;

import android.app.Activity;
import android.content.Context;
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
import com.dorvozo.freight.logistics.mycar.bean.CarManagerBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.ScreenUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description :车辆管理布局
 */
public class CarManagerView extends LinearLayout implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>,PullToRefreshBase.OnRefreshListener<ScrollView>{

	/**
	 * Cast to BaseActivity whenever a request is built or the adapter is created, so any other
	 * Context fails at the first request.
	 */
	public Context context;
    PullToRefreshListView ptr_view;
    PullToRefreshScrollView pull_scroll;
    TextView total_car_tv;

    CarManagerBean carManagerBean;
    CommonAdapter<CarManagerBean.CarManager> commonAdapter;
    View defaultView;
    View inflateView;
    /**
     * One-based page index. It advances only after a non-empty page arrives, so an empty or failed
     * response leaves the same page to be asked for again.
     */
    private int currentPagerNum=1;

    public CarManagerView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Inflated without a parent and attached by addView below, so this view's only child is
        // the whole layout.
        inflateView = View.inflate(context,R.layout.fragment_my_car_driver, null);
        pull_scroll= (PullToRefreshScrollView) inflateView.findViewById(R.id.pull_scroll);
        // The scroll view serves only as the empty or error screen and starts hidden until a
        // callback needs it.
        pull_scroll.setVisibility(View.INVISIBLE);
        ptr_view = (PullToRefreshListView) inflateView.findViewById(R.id.ptr_view);
        // BOTH enables pulling down to reload and pulling up to load more. The labels that follow
        // are set only on the end-side loading layout, since the proxy is requested with start
        // false and end true.
        ptr_view.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout loadingLayout = ptr_view.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("上拉加载更多...");
        loadingLayout.setReleaseLabel("放开以加载更多");
        total_car_tv= (TextView) inflateView.findViewById(R.id.total_car_tv);
        addView(inflateView);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A local bean with an empty list exists before any response, so the error callbacks can
        // test its size, and the adapter binds to this very list.
        carManagerBean=new CarManagerBean();
        carManagerBean.databody=carManagerBean.new CarManagerResult();
        carManagerBean.databody.car_list=new ArrayList<CarManagerBean.CarManager>();
        initCarListHttp();
    }

    /**
     * 获取车辆列表信息
     */
    private void initCarListHttp() {
        HashMap<String, String> params = new HashMap<String, String>();
        // With page_size 10, after two successful loads currentPagerNum is 3, so the next pull-up
        // sends page_index "3".
        params.put("page_index",currentPagerNum+"");
        params.put("page_size", "10");
        RequestInfo postRequestInfo = ((BaseActivity)context).postRequestInfo(Constants.CARMANAGERLIST, params);
        postRequestInfo.setRequestCallBack(new PResponseCallBack(CarManagerBean.class, false, context) {
            @Override
            public void onSuccess(BaseBean baseBean) {
                new FinishRefresh(ptr_view).execute();
                // A non-empty page switches from the empty screen to the list and shows the
                // server's truck total.
                if (((CarManagerBean) baseBean).databody.car_list!=null && ((CarManagerBean) baseBean).databody.car_list.size()>0) {
                    ptr_view.setVisibility(View.VISIBLE);
                    pull_scroll.setVisibility(View.INVISIBLE);
                    inflateView.findViewById(R.id.total_car_ll).setVisibility(View.VISIBLE);
                    total_car_tv.setText(((CarManagerBean) baseBean).databody.truck_total+"");

                    // Page 1 replaces the old rows. The adapter is created lazily on the first
                    // such success and afterwards only notified, because it already holds this
                    // same list object.
                    if (currentPagerNum == 1) {
                        carManagerBean.databody.car_list.clear();
                        carManagerBean.databody.truck_total=((CarManagerBean) baseBean).databody.truck_total;
                        carManagerBean.databody.car_list.addAll(((CarManagerBean) baseBean).databody.car_list);
                        if (commonAdapter==null) {
                            initListData(carManagerBean,R.layout.fragment_carmanager_list_item2);
                        }else{
                            commonAdapter.notifyDataSetChanged();
                        }
                    }else if(currentPagerNum > 1){
                        carManagerBean.databody.truck_total=((CarManagerBean) baseBean).databody.truck_total;
                        carManagerBean.databody.car_list.addAll(((CarManagerBean) baseBean).databody.car_list);
                        commonAdapter.notifyDataSetChanged();
                    }
                    // For example, page 1 returning 10 cars moves the counter to 2, ready for the
                    // next pull-up.
                    currentPagerNum++;
                }else if(currentPagerNum==1){
                    carManagerBean.databody.car_list.clear();
                    if (commonAdapter != null) {
                        commonAdapter.notifyDataSetChanged();
                    }
                    ptr_view.setVisibility(View.INVISIBLE);
                    pull_scroll.setVisibility(View.VISIBLE);
                    inflateView.findViewById(R.id.total_car_ll).setVisibility(View.INVISIBLE);
                    pull_scroll.setOnRefreshListener(CarManagerView.this);
                    ((ImageView) pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.car_manager_bg);
                    ((TextView) pull_scroll.findViewById(R.id.show_tv)).setText("您还没有添加车辆信息\n遇到喜欢的司机就赶紧收藏吧！");
                }else if(currentPagerNum>1){
                    ToastUtils.showShortToast("没有最新数据");
                }
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                new FinishRefresh(ptr_view).execute();
                // The error screen replaces the view only when nothing is loaded. Otherwise the
                // rows already shown stay visible.
                if (carManagerBean.databody.car_list.size() <= 0) {
                    ptr_view.setVisibility(View.INVISIBLE);
                    pull_scroll.setVisibility(View.VISIBLE);
                    inflateView.findViewById(R.id.total_car_ll).setVisibility(View.INVISIBLE);
                    pull_scroll.setOnRefreshListener(CarManagerView.this);
                    ((ImageView) pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.load_faliture);
                    ((TextView) pull_scroll.findViewById(R.id.show_tv)).setText("加载失败，请重新加载!");
                }
            }

            @Override
            public void onRequestFailure(String fail) {
                // Same handling as onError, but with the network-failure image and message.
                super.onRequestFailure(fail);
                new FinishRefresh(ptr_view).execute();
                if (carManagerBean.databody.car_list.size() <= 0) {
                    ptr_view.setVisibility(View.INVISIBLE);
                    pull_scroll.setVisibility(View.VISIBLE);
                    inflateView.findViewById(R.id.total_car_ll).setVisibility(View.INVISIBLE);
                    pull_scroll.setOnRefreshListener(CarManagerView.this);
                    ((ImageView) pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.network_faliture);
                    ((TextView) pull_scroll.findViewById(R.id.show_tv)).setText("网络故障，请设置您的网络!");
                }
            }

            @Override
            public void setPopupWindowOnclick(TextView textView, Activity activity) {
                // Passes the hosting context as the activity instead of the argument received.
                super.setPopupWindowOnclick(textView, (Activity) CarManagerView.this.context);
            }
        });
        ((BaseActivity)context).sendVolleyRequest(postRequestInfo);
    }

    /**
     * 设置车辆列表信息
     *
     * @param baseBean
     */
    private void initListData(final BaseBean baseBean, final int layoutId) {
        // The adapter receives carManagerBean's own list, so clear/addAll followed by
        // notifyDataSetChanged is how rows change.
        commonAdapter = new CommonAdapter<CarManagerBean.CarManager>((BaseActivity) context, ((CarManagerBean) baseBean).databody.car_list, layoutId) {
            @Override
            public void convert(ViewHolder helper, final CarManagerBean.CarManager item) {
                helper.setText(R.id.tv_car_number,item.licence_plate);
                helper.setText(R.id.sucess_order_number,item.truck_orders+"");

                // truck_relationship must be an integer string. The codes 0, 2 and 1 each pick an
                // icon, and any other value passes -1 as the resource.
                if (Integer.parseInt(item.truck_relationship)==0) {
                    ((ImageView)helper.getView(R.id.car_relationship)).setImageResource(R.drawable.carmanager_self);
                }else if (Integer.parseInt(item.truck_relationship)==2) {
                    ((ImageView)helper.getView(R.id.car_relationship)).setImageResource(R.drawable.carmanager_relationship);
                }else if (Integer.parseInt(item.truck_relationship)==1) {
                    ((ImageView)helper.getView(R.id.car_relationship)).setImageResource(R.drawable.carmanager_attach);
                }else{
                    ((ImageView)helper.getView(R.id.car_relationship)).setImageResource(-1);
                }

                // truck_type codes -1 to 2 map to labels. Other codes set no text on car_type.
                switch (Integer.parseInt(item.truck_type)) {
                    case -1:
                        helper.setText(R.id.car_type,"不限");
                        break;
                    case 0:
                        helper.setText(R.id.car_type,"半挂车");
                        break;
                    case 1:
                        helper.setText(R.id.car_type, "前四后八");
                        break;
                    case 2:
                        helper.setText(R.id.car_type,"高危车");
                        break;
                }
                helper.setText(R.id.car_load,item.truck_capacity+" 吨");
                helper.setText(R.id.car_length,item.truck_length+" 米");

                // Each item needs a non-null driver_info list, since its size is read below.
                List<CarManagerBean.DriverInfo> driver_info=item.driver_info;

                LinearLayout driver_info_ll= (LinearLayout)helper.getView(R.id.driver_info_ll);
                // Rows are reused by the list, so old driver lines are removed before adding this
                // item's. Without this, lines from earlier items would pile up.
                driver_info_ll.removeAllViews();
                for (int i=0;i<driver_info.size();i++) {
                    LinearLayout ll=new LinearLayout(CarManagerView.this.context);
                    LinearLayout.LayoutParams ll_lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The first driver line has no top margin, and each later one sits 10dp below
                    // the previous.
                    if (i==0) {
                        ll_lp.setMargins(0, 0, 0, 0);
                    }else{
                        ll_lp.setMargins(0, ScreenUtils.dip2px(CarManagerView.this.context, 10), 0, 0);
                    }

                    TextView driver_name_tv=new TextView(CarManagerView.this.context);
                    driver_name_tv.setText(driver_info.get(i).driver_name);
                    driver_name_tv.setTextColor(getResources().getColor(R.color.car_manager_driver_name_text_color));
                    driver_name_tv.setTextSize(13);
                    LinearLayout.LayoutParams driver_name_tv_lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The name gets 15dp on the left and 21dp on the right. The mobile number then
                    // adds its own 13dp left margin.
                    driver_name_tv_lp.setMargins(ScreenUtils.dip2px(CarManagerView.this.context, 15), 0, ScreenUtils.dip2px(CarManagerView.this.context, 21), 0);

                    TextView driver_mobile_tv=new TextView(CarManagerView.this.context);
                    driver_mobile_tv.setText(driver_info.get(i).driver_mobile);
                    driver_mobile_tv.setTextColor(getResources().getColor(R.color.car_manager_driver_mobile_text_color));
                    driver_mobile_tv.setTextSize(13);
                    LinearLayout.LayoutParams driver_mobile_tv_lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    driver_mobile_tv_lp.setMargins(ScreenUtils.dip2px(CarManagerView.this.context, 13),0,0,0);

                    ll.addView(driver_name_tv,driver_name_tv_lp);
                    ll.addView(driver_mobile_tv,driver_mobile_tv_lp);
                    driver_info_ll.addView(ll,ll_lp);
                }
            }
        };
        // The refresh and click listeners are attached only here, once the adapter exists. List
        // pulls are therefore handled only after a first non-empty page.
        ptr_view.setAdapter(commonAdapter);
        ptr_view.setOnRefreshListener(this);
        ptr_view.setOnItemClickListener(this);
    }

    /**
     * 车辆下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // Resetting to 1 makes the response replace the list rather than append to it.
        currentPagerNum=1;
        initCarListHttp();
    }

    /**
     * 车辆上拉加刷新
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // No change to the counter is needed, because it already points one past the last page
        // loaded.
        initCarListHttp();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The empty screen's indicator is closed right after the request is sent. The response
        // updates the views later through the callbacks.
        currentPagerNum=1;
        initCarListHttp();
        pull_scroll.onRefreshComplete();
    }
}
