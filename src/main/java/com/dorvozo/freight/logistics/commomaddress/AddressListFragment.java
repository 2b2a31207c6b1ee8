/*
 * Shows the user's saved addresses as a paged list fetched from the server, with pull-down to
 * reload and pull-up to load more. When there is nothing to show, or a request fails before any
 * rows are loaded, it swaps in a placeholder scroll view. initView builds the views, and initData
 * fires the first request while isRefresh is set. initAddressListHttp posts the query, and its
 * callbacks merge each page into addressListBean.databody, the list the adapter is built from. The
 * add button and item taps open DetailAddressFragment through the static addressBean and register
 * this fragment as DoRefresh, so goRefresh can ask for a reload on the next initData.
 */
package com.dorvozo.freight.logistics.commomaddress;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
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
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.commomaddress.DetailAddressFragment.DoRefresh;
import com.dorvozo.freight.logistics.commomaddress.bean.AddressBean;
import com.dorvozo.freight.logistics.commomaddress.bean.AddressListBean;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DateUtil;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.DeviceUtils;
import com.dorvozo.freight.logistics.utils.FinishRefresh;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**常用地址列表 页面
 * 
 * */
public class AddressListFragment extends BaseFragment implements
		OnClickListener , OnItemClickListener, OnRefreshListener2<ListView>,
		OnRefreshListener<ScrollView>, DoRefresh {

	private static final long serialVersionUID = -2297378672095471986L;
	/**
	 * Static, so it is shared by every instance; it holds the address handed to
	 * DetailAddressFragment, either a fresh bean from the add button or the tapped row.
	 */
	public static AddressBean addressBean = new AddressBean();
	/**
	 * Page number sent with the next request, starting at 1; it only advances after a response
	 * that carries rows.
	 */
	public int page_index = 1;
	
	private TextView center_title,right_text;
	private AddressListBean addressListBean;
	private View rootView;
	private PullToRefreshScrollView pull_scroll;
	private PullToRefreshListView pull_to_refresh_assress;
	private CommonAdapter<AddressBean> commonAdapter;
	
	/**
	 * Starts true so the first initData loads; initData clears it once the request is sent, and
	 * goRefresh can set it again.
	 */
	private boolean isRefresh = true;
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title and right-hand text live in the host activity's layout, not in rootView, so
		// the activity's content view must already be in place.
		center_title = (TextView) getActivity().findViewById(R.id.center_title);
		right_text = (TextView) getActivity().findViewById(R.id.right_text);
		// 使rootView只实列化一次
		rootView = getPersistentView(inflater, container,
				savedInstanceState, R.layout.view_pull_to_refresh);
		rootView.findViewById(R.id.v_shape).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.v_shape).getLayoutParams().height = DensityUtil.dip2px(mActivity, 15);
		pull_scroll = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_scroll);
		pull_scroll.setOnRefreshListener(this);
		pull_to_refresh_assress = (PullToRefreshListView) rootView
				.findViewById(R.id.ptr_view);
		// The (false, true) proxy changes only the footer labels, so the pull-up texts say load
		// more while the header keeps the library defaults.
		ILoadingLayout loadingLayout = pull_to_refresh_assress.getLoadingLayoutProxy(false, true);
		loadingLayout.setPullLabel("上拉加载更多...");
		loadingLayout.setReleaseLabel("放开以加载更多");
		// BOTH enables pulling from either end, which the library routes to onPullDownToRefresh
		// and onPullUpToRefresh.
		pull_to_refresh_assress.setMode(Mode.BOTH);
		initListener();
		return rootView;
	}

	public View getPersistentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, int layout) {
		if (rootView == null) {
			rootView = inflater.inflate(layout, container, false);
		} else { // 防止多次加载view抛出异常
			// A reused view may still be attached to its old parent, and adding it again without
			// removing it makes the framework throw. After a back-stack replace it has no parent.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) parent.removeView(rootView);
		}
		return rootView;
	}

	private void initListener() {
		right_text.setOnClickListener(this);
	}

	@Override
	public void initData(FragmentManager fm) {
		super.initData(fm);
		center_title.setText("常用地址");
		right_text.setText("添加");
		// When the flag is false, the list stays as it was; for example, returning from the detail
		// page without goRefresh(true) sends no request.
		if (isRefresh) {
			page_index = 1;
			// databody is created once so the callbacks can clear and addAll without a null check,
			// even before the first response arrives.
			if(addressListBean == null){
				addressListBean = new AddressListBean();
				addressListBean.databody = new ArrayList<AddressBean>();
			}
			initAddressListHttp();
			isRefresh = false;
		}
	}
	
	private void initAddressListHttp(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SpUtil.getString("access_token", ""));
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("version", "" + DeviceUtils.getVersionCode(mActivity));
		// Without a stored location, fixed default coordinates are sent, and location_time falls
		// back to the current time.
		params.put("longitude",
				SpUtil.getString("longitude_location", "116.350876"));
		params.put("latitude",
				SpUtil.getString("latitude_location", "40.009190"));
		params.put("accuracy", "200");
		params.put("location_time", SpUtil.getString("time_location",""+ DateUtil.getCurrentLongTime()));
		params.put("page_index",page_index+"");
		// Pages are requested 10 rows at a time.
		params.put("page_size","10");
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.GETADDRESS, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(AddressListBean.class,false, mActivity) {

			@Override
			public void onSuccess(BaseBean bean) {
				// Each callback path ends the list's pull animation first, whatever the outcome.
				new FinishRefresh(pull_to_refresh_assress).execute();
				// A null databody means no rows came back. On page 1 the list is emptied and the
				// placeholder is shown; on later pages only a toast appears. page_index is not
				// advanced, so the next pull-up asks for the same page again.
				if(((AddressListBean) bean).databody == null){
					if (page_index == 1) {
						addressListBean.databody.clear();
						rootView.findViewById(R.id.v_shape).setVisibility(View.GONE);
						pull_to_refresh_assress.setVisibility(View.GONE);
						pull_scroll.setVisibility(View.VISIBLE);
						pull_scroll.setOnRefreshListener(AddressListFragment.this);
						((ImageView)pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.no_address);
						((TextView)pull_scroll.findViewById(R.id.show_tv)).setText("您还没有添加常用地址信息\n赶快去添加吧");
					} else if (page_index > 1) {
						ToastUtils.showShortToast("没有最新数据");
					}
				}else{
					rootView.findViewById(R.id.v_shape).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.v_shape).getLayoutParams().height = DensityUtil.dip2px(mActivity, 15);
					pull_to_refresh_assress.setVisibility(View.VISIBLE);
					pull_scroll.setVisibility(View.GONE);
					// Page 1 replaces the rows and later pages append. For example, after a first
					// page of 10, page_index is 2; a pull-up then fetches page 2, the list grows
					// to 20 rows and page_index becomes 3.
					if (page_index <= 1){
						addressListBean.databody.clear();
						addressListBean.databody.addAll(((AddressListBean) bean).databody);
						// The adapter is built only on the first response that has rows; after
						// that the shared list is changed in place and the adapter is just
						// notified.
						if(commonAdapter == null){
							initListData(addressListBean, R.layout.address_list_item);
						}else{
							commonAdapter.notifyDataSetChanged();
						}
						page_index += 1;
					}else {
						addressListBean.databody.addAll(((AddressListBean) bean).databody);
						if(commonAdapter == null){
							initListData(addressListBean, R.layout.address_list_item);
						}else{
							commonAdapter.notifyDataSetChanged();
						}
						page_index += 1;
					}
				}
			}
		
			@Override
			public void onRequestFailure(String failureMsg) {
				super.onRequestFailure(failureMsg);
				new FinishRefresh(pull_to_refresh_assress).execute();
				// The failure placeholder replaces the list only when no rows are loaded; if rows
				// are already shown, they stay visible and only the base class handling runs.
				if(addressListBean.databody.size()<=0){
					rootView.findViewById(R.id.v_shape).setVisibility(View.GONE);
					pull_to_refresh_assress.setVisibility(View.GONE);
					pull_scroll.setVisibility(View.VISIBLE);
					pull_scroll.setOnRefreshListener(AddressListFragment.this);
					((ImageView)pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.network_faliture);
					((TextView)pull_scroll.findViewById(R.id.show_tv)).setText("网络故障，请设置您的网络!");
				}
			}	
		
			@Override
			public void onError(String errorCode, String errorMsg) {
				super.onError(errorCode, errorMsg);
				new FinishRefresh(pull_to_refresh_assress).execute();
				if(addressListBean.databody.size()<=0){
					rootView.findViewById(R.id.v_shape).setVisibility(View.GONE);
					pull_to_refresh_assress.setVisibility(View.GONE);
					pull_scroll.setVisibility(View.VISIBLE);
					pull_scroll.setOnRefreshListener(AddressListFragment.this);
					((ImageView)pull_scroll.findViewById(R.id.show_iv)).setImageResource(R.drawable.load_faliture);
					((TextView)pull_scroll.findViewById(R.id.show_tv)).setText("加载失败，请重新加载!");
				}
			}
			
			@Override
			public void setPopupWindowOnclick(TextView textView,Activity activity) {
			    // Passes this fragment's own activity to the base handler in place of the activity
			    // it receives.
			    super.setPopupWindowOnclick(textView, AddressListFragment.this.mActivity);
			}
		});
		((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// right_text belongs to the activity's title bar, so its label is set again each time this
		// fragment resumes.
		right_text.setText("添加");
	}
	
	private void initListData(BaseBean baseBean,final int layoutResId) {
		// Each row hides the description when addr_name is empty and joins province, city and
		// county with single spaces.
		commonAdapter = new CommonAdapter<AddressBean>((BaseActivity) mActivity, ((AddressListBean) baseBean).databody,layoutResId) {
			
			@Override
			public void convert(ViewHolder helper, AddressBean item) {
				helper.getView(R.id.description).setVisibility(TextUtils.isEmpty(item.addr_name) ? View.GONE : View.VISIBLE);
				helper.setText(R.id.description,item.addr_name);
				helper.setText(R.id.tv_province_city_county,item.addr_province + " "+ item.addr_city + " " + item.addr_county);
				helper.setText(R.id.tv_address_detail, item.addr_detail);
			}
		};
		pull_to_refresh_assress.setAdapter(commonAdapter);
		// The list's item-click and refresh listeners are registered here, so they exist only once
		// the adapter has been created.
		pull_to_refresh_assress.setOnItemClickListener(this);
		pull_to_refresh_assress.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			CommonActivity activity = (CommonActivity) mActivity;
			// The add flow always starts from a new, empty bean rather than the last tapped one.
			addressBean = new AddressBean();
			DetailAddressFragment fragment = new DetailAddressFragment(
					addressBean, true,false);
			fragment.setDoRefresh(this);
			activity.replaceFragment(fragment);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommonActivity activity = (CommonActivity) mActivity;
		// The pull-to-refresh list counts its header row as position 0, so a row's index is
		// position-1; for example, position 1 maps to databody index 0. If the check fails, the
		// previous addressBean is reused.
		if (addressListBean.databody.size() >= position) {
			addressBean = addressListBean.databody.get(position-1);
		}
		DetailAddressFragment addressFragment = new DetailAddressFragment(addressBean, false, true);
		addressFragment.setDoRefresh(this);
		activity.replaceFragment(addressFragment);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 makes the response replace the rows instead of appending to them.
		page_index = 1;
		initAddressListHttp();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page_index was already advanced by the last successful page, so this requests the next
		// one.
		initAddressListHttp();
	}
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		page_index = 1;
		initAddressListHttp();
		// The scroll view's indicator is closed right after the request is queued, because
		// FinishRefresh in the callbacks only targets the list.
		pull_scroll.onRefreshComplete();
	}
	@Override
	public void goRefresh(boolean isRefresh) {
		// DetailAddressFragment calls this through DoRefresh; the flag is read on the next
		// initData, which reloads from page 1 when it is true.
		this.isRefresh = isRefresh;
	}
	public interface OnrefreshListener {
		public void setRefreshFlag(boolean reflash);
	}
}
