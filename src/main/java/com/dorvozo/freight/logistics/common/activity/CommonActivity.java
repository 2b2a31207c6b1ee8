/*
 * Hosts one fragment at a time in R.id.fragment_layout, under a shared title bar (back arrow,
 * centre title, right button) and a loading overlay. initView inflates the layout and looks up the
 * bar views. initData then attaches click listeners, takes the support fragment manager and shows
 * the fragment passed as the "Fragment" intent extra. Each later replaceFragment pushes onto the
 * back stack, and onBackPressed hands the key to an address-detail page, pops one level, or
 * finishes the activity. Hosted fragments share the public bar views, the order-refresh flag and
 * one lazily created ContractListFactory.
 */
package com.dorvozo.freight.logistics.common.activity;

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
import com.dorvozo.freight.logistics.commomaddress.DetailAddressFragment;
import com.dorvozo.freight.logistics.factory.ContractListFactory;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * 承载各个Fragment的Activity
 */
public class CommonActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public, so hosted fragments can set the title and the right button directly.
     */
    public TextView center_title;
    public TextView right_text;
    public ImageView left_back;
    private RelativeLayout rl_loading;

    /**
     * Assigned in initData, and both replaceFragment and onBackPressed use it, so neither may run
     * before initData.
     */
    private FragmentManager fragmentManager;
    //是否通知刷新订单列表
    private boolean notifyOrderList = false;

    /**
     * Must run before initData, because initListener attaches listeners to these views.
     */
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
        // The extra must be a BaseFragment, since replaceFragment casts it; the first fragment
        // also goes on the back stack, giving a count of 1.
        replaceFragment(getIntent().getSerializableExtra("Fragment"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计
        MobclickAgent.onPause(this);
    }

    private void initListener() {
        left_back.setOnClickListener(this);
        center_title.setOnClickListener(this);
        right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow has an action here, and it takes the same path as the system back
        // key.
        switch (v.getId()) {
            case R.id.left_back: //返回
                onBackPressed();
                break;
        }
    }


    /**
     * 替换Fragment
     *
     * @param fragment
     */
    public void replaceFragment(Serializable fragment) {
        // Clear the right button's icon and text, and show it again, so the new page does not
        // inherit the previous page's settings.
        right_text.setCompoundDrawables(null, null, null, null);
        right_text.setText("");
        right_text.setVisibility(View.VISIBLE);
        // Sets the back arrow's listener back to this activity, replacing any listener a previous
        // fragment put on it.
        left_back.setOnClickListener(this);
        //1.获取fragment 管理器
        FragmentManager supportFragmentManager =
                fragmentManager;
        //2.开启一个事务
        FragmentTransaction beginTransaction =
                supportFragmentManager.beginTransaction();
        // The first pair animates entering and leaving; the second pair plays when popping the
        // back stack undoes this transaction.
        beginTransaction.setCustomAnimations(R.anim.tran_next_enter, R.anim.tran_next_exit, R.anim.tran_pre_enter, R.anim.tran_pre_exit);
        //3.替换容器内的fragment
        //参1 容器的资源id 参2 fragment对象
        beginTransaction.addToBackStack(null);
        // The cast throws ClassCastException if the object is not a BaseFragment. The commit uses
        // commitAllowingStateLoss, so it does not throw after the activity state is saved, but the
        // change can be lost if the activity is later restored.
        beginTransaction.replace(R.id.fragment_layout, (BaseFragment) fragment);
        //4.提交事务

        beginTransaction.commitAllowingStateLoss();
    }

    /**
     * 设置右边按钮的背景图片
     *
     * @param res
     */
    public void setRightBtnImg(int res) {
        Drawable drawable = getResources().getDrawable(res);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size; the image goes to the left of the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right_text.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onBackPressed() {
        // Looks at the last fragment in the manager's list; when that is a DetailAddressFragment,
        // the key goes to its onKeyDown and nothing is popped here.
        if (fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1) instanceof DetailAddressFragment) {
            //交给地址详情页处理返回键
            ((DetailAddressFragment) fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1)).onKeyDown();
        } else if (fragmentManager.getBackStackEntryCount() > 1) {
            // Example: after the start fragment and one replaceFragment the count is 2, so back
            // pops to the start fragment; at count 1 the else branch finishes the activity instead
            // of emptying the container.
            right_text.setCompoundDrawables(null, null, null, null);
            fragmentManager.popBackStackImmediate();
        } else {
            //PopupWindow清理数据
            PopupWindowUtils.clearPopupWindow();
            finish();
            // Called right after finish, so the closing uses the same backward animation pair as a
            // pop.
            overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
        }
    }

    /**
     * 获取通知订单刷新的状态
     *
     * @return
     */
    public boolean getNotifyOrderListState() {
        return notifyOrderList;
    }

    /**
     * 设置通知订单刷新状态
     */
    public void setNotifyOrderListState(boolean state) {
        // Starts false and changes only through this setter; hosted fragments read it through
        // getNotifyOrderListState.
        notifyOrderList = state;
    }

    /**
     * 显示加载动画
     */
    public void showLoading(){
        // isShown is true only when this view and every ancestor are visible and attached, so the
        // check covers the whole hierarchy, not just rl_loading's own visibility.
        if(!rl_loading.isShown()) {
            rl_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏加载动画
     */
    public void goneLoading(){

        if(rl_loading.isShown()){
            rl_loading.setVisibility(View.GONE);
        }
    }

    private ContractListFactory contractListFactory;
    /**
     * Created on the first call and reused afterwards, so all fragments in one activity instance
     * share one factory.
     */
    public ContractListFactory getContractFactory(){
        if(contractListFactory == null){
            contractListFactory = new ContractListFactory();
        }
        return contractListFactory;
    }

}
