/*
 * Hosts the login and registration screens as fragments under a shared title bar. The first screen
 * arrives as a Serializable BaseFragment in the intent extra "Fragment", and each later one comes
 * through replaceFragment, which adds it to the back stack. Back presses, from the key or the left
 * arrow, are routed by the intent's "back_type" extra: close, go to MainActivity, or pop one
 * fragment. Fragments reach the public title views, the right-side icon and the loading overlay
 * directly.
 */
package com.dorvozo.freight.logistics.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * 登录注册 通用 Activity
 */
public class LoginRegistActivity extends BaseActivity implements View.OnClickListener {

	public ImageView left_back;
	public TextView center_title;
	public TextView right_text;
	private FragmentManager fragmentManager;
	private RelativeLayout rl_loading;

	@Override
	public void initView() {
		setContentView(R.layout.common_layout);
		left_back = (ImageView) findViewById(R.id.left_back);
		center_title = (TextView) findViewById(R.id.center_title);
		right_text = (TextView) findViewById(R.id.right_text);
		rl_loading = (RelativeLayout) findViewById(R.id.rl_loading);
	}

	@Override
	public void initData() {
		initListener();
		fragmentManager = getSupportFragmentManager();
		// After a restore the fragment manager brings back the screens that were shown, so the
		// first screen goes in only on a fresh start.
		if (savedInstanceState == null) {
			replaceFragment(getIntent().getSerializableExtra("Fragment"));
		}
	}

	private void initListener() {
		left_back.setOnClickListener(this);
		center_title.setOnClickListener(this);
		// Only left_back has a case in onClick; clicks on the other two views fall to default
		// here.
		right_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左退
		case R.id.left_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 返回跳转
	 */
	private void doBack(int type) {
		switch (type) {
		// 直接关闭
		case 0:
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			break;
		// 回到主界面
		case 1: {
			Intent loginIntent = new Intent(this, MainActivity.class);
			startActivity(loginIntent);
			finish();
			overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			break;
		}
		// 先退回上一个 Fragment，没有时关闭
		case 2:
			// The count includes the first screen, because replaceFragment adds every fragment to
			// the back stack. At 1, popping would leave the container empty, so the activity
			// closes instead.
			if (fragmentManager.getBackStackEntryCount() > 1) {
				// Clears any icon the current fragment put on right_text before leaving it.
				right_text.setCompoundDrawables(null, null, null, null);
				fragmentManager.popBackStackImmediate();
			} else {
				PopupWindowUtils.clearPopupWindow();
				finish();
				overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
			}
			break;
		default:
			break;
		}
	}

	public void replaceFragment(Serializable serializable) {

		// Resets the right-hand view so icons or text from the previous fragment do not carry
		// over.
		right_text.setCompoundDrawables(null, null, null, null);
		right_text.setText("");
		left_back.setOnClickListener(this);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Throws ClassCastException if the argument is not a BaseFragment.
		transaction.replace(R.id.fragment_layout, (BaseFragment) serializable);
		transaction.addToBackStack(null);
		transaction.commit();

	}

	public void setRightBtnImg(int res) {
		Drawable right_btn_img = getResources().getDrawable(res);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
		// first; the icon goes on the left side of right_text.
		right_btn_img.setBounds(0, 0, right_btn_img.getMinimumWidth(), right_btn_img.getMinimumHeight());
		right_text.setCompoundDrawables(right_btn_img, null, null, null);
	}

	@Override
	public void onBackPressed() {
		PopupWindowUtils.clearPopupWindow();
		// back_type defaults to 0, a plain close; LoginFragment sets it to 2 once verification
		// starts.
		doBack(getIntent().getIntExtra("back_type", 0));
	}

	public void showLoading() {
		if (!rl_loading.isShown()) {
			rl_loading.setVisibility(View.VISIBLE);
		}
	}

	public void goneLoading() {
		if (rl_loading.isShown()) {
			rl_loading.setVisibility(View.GONE);
		}
	}
}
