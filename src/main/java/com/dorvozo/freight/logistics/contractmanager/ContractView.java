/*
 * Lists contracts of one status type in a pull-to-refresh list, loading them from the server ten
 * at a time, and swaps in a placeholder scroll view when there is nothing to show. Construction
 * inflates the layout, configures the list and sends the first request straight away. Every
 * request posts the status type and the page counter. A non-empty reply replaces the rows on page
 * 1 or appends them on later pages, then advances the counter; empty replies, failures and server
 * errors show the placeholder only when no rows are loaded. Tapping a row opens that contract's
 * details, and tapping one of its count blocks opens an order list for that contract and state.
 */
package com.dorvozo.freight.logistics.contractmanager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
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
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.contractmanager.bean.ContractListBean;
import com.dorvozo.freight.logistics.contractmanager.order.OrderListFragment;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.ScreenUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One view handles row taps, both pull directions of the list, and the single pull of the
 * placeholder scroll view.
 */
public class ContractView extends LinearLayout implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnRefreshListener<ScrollView> {
    Context context;

    /**
     * ptr_view:第一种情况，什么数据都有的情况下,pull_scroll:第二种情况,网络不好，请求数据失败，或者数据为空显示的界面。
     */
    private PullToRefreshListView ptr_view;
    PullToRefreshScrollView pull_scroll;
    /**
     * Root of the inflated layout. Both the list and the placeholder are found inside it, and it
     * is what gets added to this LinearLayout.
     */
    View inflateView;

    /** 当前的页码数，默认为刷新 */
    private int currentPagerNum = 1;

    /** 接受fragment上面设置的item的，用于加载数据的时候告诉后台当前数据的状态 */
    private int type;

    /** 接受fragment界面的值 */
    BaseFragment contractListFragment;

    /**
     * Used when the view is built in code. type is sent as contract_status, and the fragment is
     * passed to the response callback.
     */
    public ContractView(Context context, int type, BaseFragment contractListFragment) {
        super(context);
        this.context = context;
        this.type = type;
        this.contractListFragment = contractListFragment;
        initView();
    }

    /**
     * The XML constructors leave type at 0 and contractListFragment null, so their first request
     * asks for contract_status "0".
     */
    public ContractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ContractView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        inflateView = View.inflate(context, R.layout.view_pull_to_refresh, null);
        pull_scroll = (PullToRefreshScrollView) inflateView.findViewById(R.id.pull_scroll);
        // The placeholder stays hidden until a reply or a failure calls for it.
        pull_scroll.setVisibility(View.INVISIBLE);
        ptr_view = (PullToRefreshListView) inflateView.findViewById(R.id.ptr_view);
        // BOTH enables pulling down, which reloads page 1, and pulling up, which loads the next
        // page. The listeners themselves are attached only when the adapter is first created.
        ptr_view.setMode(PullToRefreshBase.Mode.BOTH);
        // With includeStart false and includeEnd true, the labels below change only the bottom,
        // pull-up indicator.
        ILoadingLayout loadingLayout = ptr_view.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
        loadingLayout.setReleaseLabel("放开以加载更多");// 上拉到一定距离时，显示的提示
        addView(inflateView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The first request goes out from the constructor, so every new view starts loading at
        // once.
        initListData();
    }

    /**
     * Holds the rows shown by the list. Its databody is handed to the adapter on the first
     * non-empty page 1; later replies change that list in place and then call
     * notifyDataSetChanged.
     */
    ContractListBean contractListBean;

    private void initListData() {
        contractListBean = new ContractListBean();
        // Starts empty rather than null, so the size checks in the failure callbacks work before
        // any reply arrives.
        contractListBean.databody = new ArrayList<ContractListBean.ContractItem>();
        initContractListHttp();
    }

    private void initContractListHttp() {

        // Values are sent as strings. For example, type 1 on page 3 posts contract_status "1",
        // page_index "3" and page_size "10".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contract_status", type + "");
        params.put("page_index", currentPagerNum + "");
        params.put("page_size", "10");
        RequestInfo requestInfo = ((BaseActivity) context).postRequestInfo(Constants.CONTRACTLIST, params);

        requestInfo.setRequestCallBack(new PResponseCallBack(ContractListBean.class, false, context, contractListFragment) {

            @Override
            public void onSuccess(BaseBean baseBean) {
                super.onSuccess(baseBean);
                // The success handler and both failure handlers first run FinishRefresh on the
                // list, whatever the reply holds.
                new FinishRefresh(ptr_view).execute();
                if (((ContractListBean) baseBean).databody != null) {
                    // A non-empty page always advances the counter; for example, it goes from 1 to
                    // 2 after the first load, so the next pull-up asks for page_index 2. Empty or
                    // null replies leave the counter where it is.
                    if (((ContractListBean) baseBean).databody.size() > 0) {
                        // Page 1 replaces the rows. Clearing before addAll keeps a pull-down from
                        // duplicating them, and the adapter is built here on the very first load.
                        if (currentPagerNum == 1) {
                            ptr_view.setVisibility(VISIBLE);
                            pull_scroll.setVisibility(INVISIBLE);
                            contractListBean.databody.clear();
                            contractListBean.databody.addAll(((ContractListBean) baseBean).databody);
                            if (commonAdapter == null) {
                                initListData(contractListBean, R.layout.fragment_contract_manager_list_item);
                            } else {
                                commonAdapter.notifyDataSetChanged();
                            }

                        } else if (currentPagerNum > 1) {
                            // Pages after 1 are appended. commonAdapter is already set at this
                            // point, because the counter only passes 1 after a non-empty page 1,
                            // which creates it.
                            contractListBean.databody.addAll(((ContractListBean) baseBean).databody);
                            commonAdapter.notifyDataSetChanged();
                        }
                        // 数据加载成功之后，在当前的数据的基础上加一
                        currentPagerNum += 1;
                    } else {
                        // An empty page 1 clears the old rows and shows the placeholder with the
                        // no-contract message. An empty later page only shows a toast and keeps
                        // what is already loaded.
                        if (currentPagerNum == 1) {
                            contractListBean.databody.clear();
                            if (commonAdapter != null) {
                                commonAdapter.notifyDataSetChanged();
                            }
                            ptr_view.setVisibility(INVISIBLE);
                            pull_scroll.setVisibility(VISIBLE);
                            // The placeholder gets its pull listener here, so pulling it reloads
                            // page 1 through onRefresh.
                            pull_scroll.setOnRefreshListener(ContractView.this);
                            ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
                            show_iv.setImageResource(R.drawable.no_caozuo_order);
                            TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
                            show_tv.setText("暂无可操作合同");
                        } else if (currentPagerNum > 1) {
                            ToastUtils.showShortToast("没有最新数据");
                        }
                    }
                } else {
                    // A null databody is handled like an empty one, except that the old rows are
                    // not cleared and the adapter is not notified.
                    if (currentPagerNum == 1) {
                        ptr_view.setVisibility(INVISIBLE);
                        pull_scroll.setVisibility(VISIBLE);
                        pull_scroll.setOnRefreshListener(ContractView.this);
                        ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
                        show_iv.setImageResource(R.drawable.no_caozuo_order);
                        TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
                        show_tv.setText("暂无可操作合同");
                    } else if (currentPagerNum > 1) {
                        ToastUtils.showShortToast("没有最新数据");
                    }
                }
            }

            /**
             * description: 网络请求失败执行的方法
             * 
             * @param errorString
             */
            @Override
            public void onRequestFailure(String errorString) {
                super.onRequestFailure(errorString);
                new FinishRefresh(ptr_view).execute();
                // A network failure shows the network placeholder only when no rows are loaded;
                // otherwise the list stays as it is. The counter is unchanged, so a retry asks for
                // the same page.
                if (contractListBean.databody.size() <= 0) {
                    ptr_view.setVisibility(INVISIBLE);
                    pull_scroll.setVisibility(VISIBLE);
                    pull_scroll.setOnRefreshListener(ContractView.this);
                    ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
                    show_iv.setImageResource(R.drawable.network_faliture);
                    TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
                    show_tv.setText("网络故障，请设置您的网络!");
                }
            }

            /**
             * description: 请求出错时执行的方法
             * 
             * @param code
             * @param message
             */
            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                new FinishRefresh(ptr_view).execute();
                // A server error follows the same rule, with the load-failure image and message.
                if (contractListBean.databody.size() <= 0) {
                    ptr_view.setVisibility(INVISIBLE);
                    pull_scroll.setVisibility(VISIBLE);
                    pull_scroll.setOnRefreshListener(ContractView.this);
                    ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
                    show_iv.setImageResource(R.drawable.load_faliture);
                    TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
                    show_tv.setText("加载失败，请重新加载!");
                }
            }

            /**
             * description: 设置popupwindow的点击事件。
             * 
             * @param textView
             * @param activity
             */
            @Override
            public void setPopupWindowOnclick(TextView textView, Activity activity) {
                // The callback is always given this view's context as the activity, whatever
                // activity is passed in.
                super.setPopupWindowOnclick(textView, (Activity) context);
            }
        });
        ((BaseActivity) context).sendVolleyRequest(requestInfo);
    }

    /**
     * Null until the first non-empty page 1 arrives; the success handler uses this to choose
     * between building the adapter and notifying it.
     */
    CommonAdapter<ContractListBean.ContractItem> commonAdapter;
    /**
     * description: 设置数据适配器
     * 
     * @param baseBean
     *            服务器返回的数据
     * @param item_layout
     *            item里面所包含的布局
     */
    private void initListData(BaseBean baseBean, int item_layout) {
        commonAdapter = new CommonAdapter<ContractListBean.ContractItem>((BaseActivity) context, ((ContractListBean) baseBean).databody, item_layout) {

            @Override
            public void convert(ViewHolder helper, final ContractListBean.ContractItem item) {
                helper.setText(R.id.contract_number_tv, "合同号：" + item.contract_id);
                helper.setText(R.id.create_time_tv, item.create_time);
                helper.setText(R.id.coal_type_tv, item.cargo_name);
                helper.setText(R.id.price_unit_tv, FormUtils.getNum(item.freight_unit_price) + " 元/吨");
                helper.setText(R.id.plane_send_order_tv, FormUtils.getNum(item.plan_orders) + " 辆");
                helper.setText(R.id.finish_send_order_tv, FormUtils.getNum(item.already_send_orders) + " 辆");
                helper.setText(R.id.wait_receive_order_tv, FormUtils.getNum(item.order_pending) + " 辆");
                helper.setText(R.id.tv_num_fache, FormUtils.getNum(item.plan_per_orders) + " 辆");
                helper.setText(R.id.plan_per_time, "(每日发车时间 " + item.plan_per_time + ")");
                helper.setText(R.id.place_load_tv, item.load_addr_province + " " + item.load_addr_city + " " + item.load_addr_country);
                helper.setText(R.id.detail_place_load_tv, item.load_addr_detail);
                helper.setText(R.id.place_discharge_tv, item.unload_addr_province + " " + item.unload_addr_city + " " + item.unload_addr_country);
                helper.setText(R.id.detail_place_dischargr_tv, item.unload_addr_detail);
                LinearLayout all_state_ll = (LinearLayout) helper.getView(R.id.all_state_ll);
                helper.setText(R.id.all_state_number, "(" + FormUtils.getNum(item.all_orders) + ")");
                LinearLayout wait_load_ll = (LinearLayout) helper.getView(R.id.wait_load_ll);
                helper.setText(R.id.wait_load_number_tv, "(" + FormUtils.getNum(item.pending_load) + ")");
                LinearLayout wait_discharge_ll = (LinearLayout) helper.getView(R.id.wait_discharge_ll);
                helper.setText(R.id.wait_discharge_number_tv, "(" + FormUtils.getNum(item.pending_unload) + ")");
                LinearLayout wait_ensure_ll = (LinearLayout) helper.getView(R.id.wait_ensure_ll);
                helper.setText(R.id.wait_ensure_number_tv, "(" + FormUtils.getNum(item.pending_confirm) + ")");
                LinearLayout wait_pay_ll = (LinearLayout) helper.getView(R.id.wait_pay_ll);
                helper.setText(R.id.wait_pay_number_lv, "(" + FormUtils.getNum(item.pending_pay) + ")");
                LinearLayout bohui_ll = (LinearLayout) helper.getView(R.id.bohui_ll);
                helper.setText(R.id.bohui_number_tv, "(" + FormUtils.getNum(item.reject) + ")");
                // Status codes map to labels: "0" published, "1" in progress, "2" completed, "3"
                // cancelled, "4" expired. Any other code leaves the label untouched by this
                // method.
                if (item.contract_status.equals("2")) {
                    helper.setText(R.id.contract_states_tv, "已完成");
                } else if (item.contract_status.equals("0")) {
                    helper.setText(R.id.contract_states_tv, "已发布");
                } else if (item.contract_status.equals("1")) {
                    helper.setText(R.id.contract_states_tv, "进行中");
				} else if (item.contract_status.equals("4")) {
					helper.setText(R.id.contract_states_tv, "已过期");
				} else if (item.contract_status.equals("3")) {
					helper.setText(R.id.contract_states_tv, "已取消");
				}
				
                // Each block gets its own listener holding this row's contract id; which order
                // list opens depends on the clicked block's id.
                all_state_ll.setOnClickListener(new OnButtonClick(item));
                wait_load_ll.setOnClickListener(new OnButtonClick(item));
                wait_discharge_ll.setOnClickListener(new OnButtonClick(item));
                wait_ensure_ll.setOnClickListener(new OnButtonClick(item));
                wait_pay_ll.setOnClickListener(new OnButtonClick(item));
                bohui_ll.setOnClickListener(new OnButtonClick(item));
            }
        };
        // The refresh and row-click listeners are attached only here, once the adapter exists.
        ptr_view.setAdapter(commonAdapter);
        ptr_view.setOnRefreshListener(this);
        ptr_view.setOnItemClickListener(this);
    }

    /**
     * The tapped position is shifted down by one before indexing the rows, so position 1 opens the
     * first contract's details.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CommonActivity) context).replaceFragment(new ContractDetailInfoFragment(contractListBean.databody.get(position - 1).contract_id));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down resets the counter, so the reply replaces the rows instead of appending to
        // them.
        currentPagerNum = 1;
        initContractListHttp();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up keeps the counter, which already points one past the last page loaded.
        initContractListHttp();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The placeholder reloads page 1. Its indicator is ended right after the request is sent,
        // because the reply handlers only finish the list's indicator.
        currentPagerNum = 1;
        initContractListHttp();
        pull_scroll.onRefreshComplete();
    }

    /**
     * Captures the contract id when the row is bound, so a click always uses that row's id.
     */
    private class OnButtonClick implements OnClickListener {

        String contract_id;

        public OnButtonClick(ContractListBean.ContractItem item) {
            contract_id = item.contract_id;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens when ScreenUtils.isFastClick returns true.
            if (!ScreenUtils.isFastClick()) {
                // Block to order-list state: all 0, wait_load 1, wait_discharge 2, bohui 3,
                // wait_ensure 4, wait_pay 5. bohui takes 3 even though its listener is bound last.
                switch (v.getId()) {
                case R.id.all_state_ll:
                    ((CommonActivity)context).replaceFragment(new OrderListFragment(0, contract_id));
                    break;
                case R.id.wait_load_ll:
                    ((CommonActivity)context).replaceFragment(new OrderListFragment(1, contract_id));
                    break;
                case R.id.wait_discharge_ll:
                    ((CommonActivity)context).replaceFragment(new OrderListFragment(2, contract_id));
                    break;
                case R.id.bohui_ll:
                    ((CommonActivity)context).replaceFragment(new OrderListFragment(3, contract_id));
                    break;
                case R.id.wait_ensure_ll:
                    ((CommonActivity)context).replaceFragment(new OrderListFragment(4, contract_id));
                    break;
                case R.id.wait_pay_ll:
                    ((CommonActivity)context).replaceFragment(new OrderListFragment(5, contract_id));
                    break;

                default:
                    break;
                }
            }
        }
    }
}
