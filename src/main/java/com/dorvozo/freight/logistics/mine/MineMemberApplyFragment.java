package com.dorvozo.freight.logistics.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;

/**
 * 成员申请（我的页面进入，CommonActivity承载）
 * 列表行布局为fragment_member_apply_list_item，列表接口尚未确定，目前只显示空列表页
 */
public class MineMemberApplyFragment extends BaseFragment {

	private static final long serialVersionUID = 1L;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return View.inflate(mActivity, R.layout.no_relation_list, null);
	}

	@Override
	public void initData(FragmentManager fragmentManager) {
		super.initData(fragmentManager);
		((CommonActivity) mActivity).center_title.setText("成员申请");
		((CommonActivity) mActivity).right_text.setText("");
	}
}
