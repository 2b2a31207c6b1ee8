/*
 * Base for the app's fragments: onAttach records the host activity, onCreateView delegates to
 * initView, and onActivityCreated then calls initData with the fragment manager. It also offers a
 * collect-driver flow: the user confirms, the driver id is posted through the host BaseActivity,
 * and on success the given checkbox is checked and locked. That flow requires the host to be a
 * BaseActivity.
 */
package com.dorvozo.freight.logistics.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.contractmanager.bean.OrderListBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 所有Fragment的基类：onCreateView中initView返回布局，之后initData。
 * 可序列化，以便放进Intent或交给CommonActivity.replaceFragment
 */
public abstract class BaseFragment extends com.dorvozo.freight.fragments.BaseFragment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 所在的Activity，initView之前赋值
	 */
	protected transient Activity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Set here, before onCreateView, so initView can inflate with mActivity; the field is
		// transient, so a serialized copy has none until it is attached again.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the host's onCreate has returned, so initData can reach views in the
		// activity's layout.
		initData(getFragmentManager());
	}

	/**
	 * 初始化控件
	 * 
	 * @return Fragment的布局
	 */
	public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	/**
	 * 初始化数据，在initView之后调用
	 * 
	 * @param fragmentManager 可为null
	 */
	public void initData(FragmentManager fragmentManager) {
	}

	/**
	 * 收藏司机：确认后提交，成功则勾选并锁定收藏框
	 */
	public void showCollectDriverPop(final OrderListBean.OrderItem orderItem, final CheckBox checkBox) {
		PopupWindowUtils.showPopCheckWindow("确定收藏该司机吗？", mActivity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowUtils.cancelPopup(mActivity);
				HashMap<String, String> params = new HashMap<String, String>();
				// Concatenating with an empty string turns driver_id into a String whatever its
				// type.
				params.put("driver_id", "" + orderItem.driver_id);
				RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.COLLECT_DRIVER, params);
				requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false, mActivity) {
					@Override
					public void onSuccess(BaseBean bean) {
						// The box is checked and locked on every success response, whatever the
						// message says; only the toast text depends on the message.
						checkBox.setChecked(true);
						checkBox.setClickable(false);
						// A message containing 成功 shows a fixed toast; any other success message
						// is shown as it is.
						if (((KCBaseBean) bean).getMessage().contains("成功")) {
							ToastUtils.showShortToast("收藏成功");
						} else {
							ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
						}
					}
				});
				((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
			}
		});
	}
}
