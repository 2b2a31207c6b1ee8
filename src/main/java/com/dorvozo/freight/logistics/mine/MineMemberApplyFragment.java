/*
 * Lists member applications by enterprise name and lets the user refuse, agree to or end each one.
 * initView stacks a pull-to-refresh list and an empty view in a FrameLayout. initRelationListHttp
 * refills relationList, shows whichever of the two views fits, and builds the adapter on its first
 * success; pull-to-refresh calls the same request again. Each row's buttons carry their item as a
 * tag. onClick turns the tapped button into an operation whose success sets the item's new status
 * locally and redraws the list.
 */
package com.dorvozo.freight.logistics.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.mine.bean.RelationListBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.dorvozo.freight.utils.viewitem.CommonAdapter;
import com.dorvozo.freight.utils.viewitem.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成员申请（我的页面进入，CommonActivity承载）
 * 待处理的申请可拒绝或同意，已同意的可解除；没有申请时显示no_relation_list
 */
public class MineMemberApplyFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private static final long serialVersionUID = 1L;
	private PullToRefreshListView ptr_view;
	private View no_relation_list;
	private CommonAdapter<RelationListBean.RelationItem> commonAdapter;
	/**
	 * Shared by the request callback and the adapter. Each reload clears and refills this same
	 * list, so the adapter never needs a new one.
	 */
	private List<RelationListBean.RelationItem> relationList = new ArrayList<RelationListBean.RelationItem>();

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(mActivity);
		View listView = View.inflate(mActivity, R.layout.view_pull_to_refresh, null);
		// The layout's pull_scroll view is hidden, and only the list view is used here.
		listView.findViewById(R.id.pull_scroll).setVisibility(View.GONE);
		ptr_view = (PullToRefreshListView) listView.findViewById(R.id.ptr_view);
		ptr_view.setOnRefreshListener(this);
		no_relation_list = View.inflate(mActivity, R.layout.no_relation_list, null);
		no_relation_list.setVisibility(View.GONE);
		view.addView(listView);
		view.addView(no_relation_list);
		return view;
	}

	@Override
	public void initData(FragmentManager fragmentManager) {
		super.initData(fragmentManager);
		((CommonActivity) mActivity).center_title.setText("成员申请");
		((CommonActivity) mActivity).right_text.setText("");
		initRelationListHttp();
	}

	/**
	 * 获取成员申请列表
	 */
	private void initRelationListHttp() {
		HashMap<String, String> params = new HashMap<String, String>();
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.RELATION_LIST, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(RelationListBean.class, false, mActivity) {
			@Override
			public void onSuccess(BaseBean bean) {
				// Refresh is ended in all three callbacks, so pulling works again after an error.
				ptr_view.onRefreshComplete();
				relationList.clear();
				// A null databody counts as an empty list, so no_relation_list is shown instead of
				// the list.
				if (((RelationListBean) bean).databody != null) {
					relationList.addAll(((RelationListBean) bean).databody);
				}
				ptr_view.setVisibility(relationList.size() > 0 ? View.VISIBLE : View.GONE);
				no_relation_list.setVisibility(relationList.size() > 0 ? View.GONE : View.VISIBLE);
				// The adapter is created once, after the first success, over relationList; later
				// loads only notify it.
				if (commonAdapter == null) {
					initListData();
				} else {
					commonAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				ptr_view.onRefreshComplete();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				ptr_view.onRefreshComplete();
			}
		});
		((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	}

	private void initListData() {
		commonAdapter = new CommonAdapter<RelationListBean.RelationItem>(mActivity, relationList,
				R.layout.fragment_member_apply_list_item) {
			@Override
			public void convert(ViewHolder helper, RelationListBean.RelationItem item) {
				helper.setText(R.id.tv_relation_enterprise, item.enterprise_name);
				// 待处理：拒绝|同意；已同意：解除；已拒绝、已解除只显示状态
				helper.getView(R.id.ll_button_all).setVisibility("0".equals(item.relation_status) ? View.VISIBLE : View.GONE);
				helper.getView(R.id.ll_button_one).setVisibility("0".equals(item.relation_status) ? View.GONE : View.VISIBLE);
				TextView tv_relief = (TextView) helper.getView(R.id.tv_relief);
				// For example, status "1" shows 解除 enabled and "2" shows 已拒绝 disabled. Any other
				// value, including "3" or the empty default, shows 已解除 disabled.
				if ("1".equals(item.relation_status)) {
					tv_relief.setText("解除");
				} else if ("2".equals(item.relation_status)) {
					tv_relief.setText("已拒绝");
				} else {
					tv_relief.setText("已解除");
				}
				tv_relief.setEnabled("1".equals(item.relation_status));
				// Tags are set on every bind because rows are reused; onClick reads the item from
				// the tag of the tapped view.
				helper.getView(R.id.tv_refuse).setTag(item);
				helper.getView(R.id.tv_agree).setTag(item);
				tv_relief.setTag(item);
				helper.getView(R.id.tv_refuse).setOnClickListener(MineMemberApplyFragment.this);
				helper.getView(R.id.tv_agree).setOnClickListener(MineMemberApplyFragment.this);
				tv_relief.setOnClickListener(MineMemberApplyFragment.this);
			}
		};
		ptr_view.setAdapter(commonAdapter);
	}

	@Override
	public void onClick(View v) {
		// Each operation name goes with the status it leads to: refuse gives 2, agree gives 1 and
		// relieve gives 3, matching the status codes in RelationListBean.
		RelationListBean.RelationItem item = (RelationListBean.RelationItem) v.getTag();
		switch (v.getId()) {
			case R.id.tv_refuse:
				relationOperation(item, "refuse", "2");
				break;
			case R.id.tv_agree:
				relationOperation(item, "agree", "1");
				break;
			case R.id.tv_relief:
				relationOperation(item, "relieve", "3");
				break;
		}
	}

	/**
	 * 拒绝、同意或解除，成功后该行显示新的状态
	 */
	private void relationOperation(final RelationListBean.RelationItem item, String operation, final String newStatus) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("relation_id", item.relation_id);
		params.put("operation", operation);
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.RELATION_OPERATION, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false, mActivity) {
			@Override
			public void onSuccess(BaseBean bean) {
				// Only this item's status changes and the list is not fetched again, so the row
				// redraws with the buttons for the new status.
				item.relation_status = newStatus;
				commonAdapter.notifyDataSetChanged();
				ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
			}
		});
		((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		initRelationListHttp();
	}
}
