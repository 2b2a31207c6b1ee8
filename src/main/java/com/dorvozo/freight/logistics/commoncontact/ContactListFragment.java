/*
 * Shows the saved contacts as a paged list with pull-down refresh, pull-up loading and a call
 * button on each row. initData seeds an empty list and sends the first request. Each response
 * either fills the PullToRefreshListView or, when nothing is loaded, swaps it for a scroll view
 * showing an empty, network-failure or load-failure picture. Every request shares currentPagerNum:
 * pull-downs reset it to 1, and it advances only after a page that brought items. The adapter
 * wraps commoncontactBean.databody itself, so new pages are added to that list and then announced
 * with notifyDataSetChanged.
 */
package com.dorvozo.freight.logistics.commoncontact;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.commoncontact.bean.CommoncontactBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 常用联系人列表界面
 */
public class ContactListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnRefreshListener<ScrollView> {
    private static final long serialVersionUID = 1L;
    /**
     * Fallback screen for empty or failed loads. Pulling it down restarts from page 1.
     */
    PullToRefreshScrollView pull_scroll;
    private View rootView;
    TextView center_title, right_text;
    //页码标识
    private int currentPagerNum = 1;
    private PullToRefreshListView pull_to_refresh_assress;//刷新list
    private CommonAdapter<CommoncontactBean.CommoncontactDatabody> commonAdapter;//常用联系人数据
    /**
     * Holds every loaded contact across all pages, and the adapter reads this same list.
     */
    CommoncontactBean commoncontactBean;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // The title views belong to the host activity's layout, not to this fragment's view, so
        // they are looked up through getActivity().
        center_title = (TextView) getActivity().findViewById(R.id.center_title);
        right_text = (TextView) getActivity().findViewById(R.id.right_text);
        rootView = View.inflate(mActivity,
                R.layout.view_pull_to_refresh, null);
        rootView.findViewById(R.id.v_shape).getLayoutParams().height = DensityUtil.dip2px(mActivity, 15);
        rootView.findViewById(R.id.v_shape).setVisibility(View.VISIBLE);
        pull_scroll = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_scroll);//刷新顶部滑动
        pull_scroll.setOnRefreshListener(this);//下拉刷新
        pull_to_refresh_assress = (PullToRefreshListView) rootView.findViewById(R.id.ptr_view);//加载控件
        pull_to_refresh_assress.setMode(PullToRefreshBase.Mode.BOTH);//刷新加载
        // The arguments false and true select only the end loading layout. These labels therefore
        // apply to the pull-up gesture, and the pull-down keeps its default labels.
        ILoadingLayout loadingLayout = pull_to_refresh_assress.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("上拉加载更多...");
        loadingLayout.setReleaseLabel("放开以加载更多");
        return rootView;
    }

    @Override
    public void initData(FragmentManager fragmentManager) {
        super.initData(fragmentManager);
        center_title.setText("联系人");
        right_text.setText("");
        commoncontactBean = new CommoncontactBean();
        // Starts with an empty list so the size checks in the failure callbacks work before any
        // page arrives.
        commoncontactBean.databody = new ArrayList<CommoncontactBean.CommoncontactDatabody>();
        initContactListHttp();//常用联系人列表数据
    }

    /**
     * 发起http 联系人列表
     */
    private void initContactListHttp() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Requests pages of 10 contacts; page_index is the next page to fetch.
        hashMap.put("page_index", currentPagerNum + "");
        hashMap.put("page_size", "10");
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.CONTRACT_LIST, hashMap);
        requestInfo.setRequestCallBack(new PResponseCallBack(CommoncontactBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                // Ends the list's refresh or load spinner whatever the response contains.
                new FinishRefresh(pull_to_refresh_assress).execute();//上拉加载更多完成旋转数据
                // A non-empty body switches back to the list view. An empty body is handled like
                // a null one below.
                if (((CommoncontactBean) bean).databody != null && ((CommoncontactBean) bean).databody.size() > 0) {
                    rootView.findViewById(R.id.v_shape).setVisibility(View.VISIBLE);
                    //设置高度
                    rootView.findViewById(R.id.v_shape).getLayoutParams().height = DensityUtil.dip2px(ContactListFragment.this.mActivity, 15);
                    pull_to_refresh_assress.setVisibility(View.VISIBLE);
                    pull_scroll.setVisibility(View.GONE);

                    if (((CommoncontactBean) bean).databody.size() > 0) {

                        // Page 1 replaces the items in place, so a pull-down refresh drops stale
                        // contacts. The adapter is created only on the first non-empty page 1 and
                        // is just notified after that.
                        if (currentPagerNum == 1) {
                            commoncontactBean.databody.clear();
                            commoncontactBean.databody.addAll(((CommoncontactBean) bean).databody);
                            if (commonAdapter == null) {
                                initListData(commoncontactBean, R.layout.fragment_contact_list_item);
                            } else {
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else if (currentPagerNum > 1) {
                            // Later pages are appended. commonAdapter exists here because the
                            // counter passes 1 only after a non-empty page 1 has built it.
                            commoncontactBean.databody.addAll(((CommoncontactBean) bean).databody);
                            commonAdapter.notifyDataSetChanged();
                        }
                        // Counts only pages that returned items. For example, after pages 1 and 2
                        // load the counter is 3; an empty page 3 leaves it at 3, so the next
                        // pull-up asks for page 3 again.
                        currentPagerNum++;//数据请求成功,页码加1
                    }

                } else {
                    //列表无数据
                    if (currentPagerNum == 1) {
                        // A null or empty body on page 1 shows the empty-contacts screen in the
                        // scroll view. The scroll view's pull down resets to page 1.
                        commoncontactBean.databody.clear();
                        rootView.findViewById(R.id.v_shape).setVisibility(View.GONE);
                        pull_to_refresh_assress.setVisibility(View.GONE);
                        pull_scroll.setVisibility(View.VISIBLE);
                        pull_scroll.setOnRefreshListener(ContactListFragment.this);//下拉刷新
                        ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
                        show_iv.setImageResource(R.drawable.no_contact);
                        TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
                        show_tv.setText("您还没有添加常用联系人哦");

                    }
                    //刷新下页没有数据
                    else if (currentPagerNum > 1) {
                        // A null or empty body on a later page keeps the loaded items and only
                        // shows a toast.
                        ToastUtils.showShortToast("没有最新数据");
                    }
                }
            }

            @Override
            public void onRequestFailure(String failureMsg) {
                super.onRequestFailure(failureMsg);
                new FinishRefresh(pull_to_refresh_assress).execute();
                // If contacts are already shown, a failure keeps them on screen. Only an empty
                // list is replaced by the network-failure screen.
                if (commoncontactBean.databody.size() <= 0) {
                    rootView.findViewById(R.id.v_shape).setVisibility(View.GONE);
                    pull_to_refresh_assress.setVisibility(View.GONE);
                    pull_scroll.setVisibility(View.VISIBLE);
                    pull_scroll.setOnRefreshListener(ContactListFragment.this);//下拉刷新
                    ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
                    show_iv.setImageResource(R.drawable.network_faliture);
                    TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
                    show_tv.setText("网络故障，请设置您的网络!");
                }
            }

            @Override
            public void onError(String errorNo, String strMsg) {
                super.onError(errorNo, strMsg);
                new FinishRefresh(pull_to_refresh_assress).execute();
                // Same rule as the failure path above, but with the load-failure picture and text.
                if (commoncontactBean.databody.size() <= 0) {
                    rootView.findViewById(R.id.v_shape).setVisibility(View.GONE);
                    pull_to_refresh_assress.setVisibility(View.GONE);
                    pull_scroll.setVisibility(View.VISIBLE);
                    pull_scroll.setOnRefreshListener(ContactListFragment.this);//下拉刷新
                    ImageView show_iv = (ImageView) pull_scroll.findViewById(R.id.show_iv);
                    show_iv.setImageResource(R.drawable.load_faliture);
                    TextView show_tv = (TextView) pull_scroll.findViewById(R.id.show_tv);
                    show_tv.setText("加载失败，请重新加载!");
                }
            }

            @Override
            public void setPopupWindowOnclick(TextView dialogContent, Activity activity) {
                // Passes the fragment's own host activity to the base handler instead of the
                // activity it received.
                super.setPopupWindowOnclick(dialogContent, ContactListFragment.this.mActivity);
            }
        });
        ((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
    }

    /**
     * 列表填充数据
     */
    private void initListData(BaseBean bean, int itemlayout) {
        // The adapter receives the shared databody list itself, so clear and addAll on
        // commoncontactBean.databody change what the list shows.
        commonAdapter = new CommonAdapter<CommoncontactBean.CommoncontactDatabody>((BaseActivity) mActivity, ((CommoncontactBean) bean).databody, itemlayout) {
            @Override
            public void convert(ViewHolder helper, final CommoncontactBean.CommoncontactDatabody item) {
                helper.setText(R.id.contact_name_tv, item.contact_name);//联系人姓名
                helper.setText(R.id.contact_mobile_tv, item.contact_mobile);//联系人手机号
                // "无" marks a missing landline, and such a landline is shown as blank text. trim()
                // lets surrounding spaces still match.
                if ("无".equals(item.contact_phone.trim())) {
                    helper.setText(R.id.contact_phone_tv, "");//联系人固话号
                } else {
                    helper.setText(R.id.contact_phone_tv, item.contact_phone);//联系人固话号
                }
                //打电话
                helper.getView(R.id.iv_callphone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no landline the mobile number is dialed directly. Otherwise a popup
                        // lets the user choose between the mobile and the landline.
                        if ("无".equals(item.contact_phone.trim())) {
                            //若是没有固话号码只打手机
                            PopupWindowUtils.callMobile(item.contact_mobile, mActivity);
                        } else {
                            //若是包含固话号码则手机和固话选择弹窗
                            PopupWindowUtils.call2Mobile(item.contact_mobile, item.contact_phone, mActivity);
                        }
                    }
                });
            }
        };

        pull_to_refresh_assress.setAdapter(commonAdapter);
        // The list's refresh listener is set only here, once the adapter exists. Before that, this
        // class registers no listener for the list's pull gestures.
        pull_to_refresh_assress.setOnRefreshListener(this);//刷新加载监听
        pull_to_refresh_assress.setOnItemClickListener(this);//条目点击监听
    }

    //点击事件
    @Override
    public void onClick(View v) {
    }

    //条目点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    //下拉刷新页码重置为1
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 so the success path replaces the list instead of appending to it.
        currentPagerNum = 1;
        initContactListHttp();
    }

    //上拉加载下一页
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Uses the current counter, which already points at the page after the last loaded one.
        initContactListHttp();
    }

    //下拉刷新
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        currentPagerNum = 1;
        initContactListHttp();//调接口
        // Completes the scroll view's refresh at once, without waiting for the response of the
        // request just sent.
        pull_scroll.onRefreshComplete();//完成刷新
    }

}
