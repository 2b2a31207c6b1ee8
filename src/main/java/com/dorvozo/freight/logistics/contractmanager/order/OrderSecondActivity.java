/*
 * Hosts a chain of fragments under one title bar that has a back arrow, a right-hand text or icon,
 * and a loading overlay. The starting fragment arrives as a Serializable "Fragment" extra, and
 * initData shows it. Fragments can then call replaceFragment to push further screens and
 * setRightBtnImg to style the right button. Back navigation pops fragments until one is left, then
 * closes the activity. initView has to run before initData, because the listeners and
 * replaceFragment use the views it looks up.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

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
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;

import java.io.Serializable;

public class OrderSecondActivity extends BaseActivity implements View.OnClickListener {

    public ImageView left_back;
    public TextView center_title;
    public TextView right_text;
    private RelativeLayout rl_loading;

    private FragmentManager fragmentManager;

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
        // The extra has to be a BaseFragment, since replaceFragment casts it. Even this first
        // fragment goes onto the back stack, which is what onBackPressed counts on.
        replaceFragment(getIntent().getSerializableExtra("Fragment"));
    }

    private void initListener() {
        left_back.setOnClickListener(this);
        center_title.setOnClickListener(this);
        right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Title and right-text clicks also reach this listener, but only the back arrow has a
        // case.
        switch (v.getId()) {
            case R.id.left_back:
                onBackPressed();
                break;
        }
    }

    public void replaceFragment(Serializable serializable) {
        // Clears the previous screen's right text and icon so each new fragment starts with a
        // blank button.
        right_text.setCompoundDrawables(null, null, null, null);
        right_text.setText("");
        left_back.setOnClickListener(this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.tran_next_enter, R.anim.tran_next_exit,
                R.anim.tran_pre_enter, R.anim.tran_pre_exit);
        transaction.addToBackStack(null);
        transaction.replace(R.id.fragment_layout, (BaseFragment) serializable);
        // Allowing state loss lets the swap commit even after the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }

    public void setRightBtnImg(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws with the drawable's own bounds, so these are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),  drawable.getMinimumHeight());
        right_text.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onBackPressed() {
        // The first fragment is on the back stack too; once only it remains, close the activity.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            // For example, a count of 2 pops back to the first fragment, while a count of 1 takes
            // the else branch and finishes.
            right_text.setCompoundDrawables(null, null, null, null);
            fragmentManager.popBackStackImmediate();
        } else {
            PopupWindowUtils.clearPopupWindow();
            finish();
            overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
        }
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
