/*
 * Content view for request-result popups, built by the public constructor from
 * popupwindow_request. With showSure, the two-button row is shown; otherwise only the single close
 * button is. In the two-button row, cancel clears the stored user_id and access_token and closes
 * the current screen unless it is MainActivity, while confirm opens the login screen. The single
 * button only closes the popup. Each button closes the popup through PopupWindowUtils.dismissPop,
 * and the back key is consumed while this view has focus.
 */
package com.dorvozo.freight.logistics.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.login.LoginFragment;
import com.dorvozo.freight.logistics.login.LoginRegistActivity;
import com.dorvozo.freight.logistics.main.MainActivity;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;

/**
 * Description: 请求网络是返回的PopView
 */
public class RequestPopView extends FrameLayout implements View.OnClickListener,View.OnKeyListener {

    private View popView;
    private Context context;

    /**
     * This and the next constructor skip initView, so nothing is inflated and popView stays null;
     * setContentText needs the public constructor.
     */
    protected RequestPopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    protected RequestPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RequestPopView(Context context,boolean showSure) {
        super(context);
        this.context = context;
        // Registers onKey, which consumes the back key.
        setOnKeyListener(this);
        initView(showSure);
    }

    public void setContentText(String message) {
        // The message goes into the view with id popup_phone_number inside popupwindow_request.
        TextView popup_phone_number = (TextView) this.popView.findViewById(R.id.popup_phone_number);
        popup_phone_number.setText(message);
    }

    private void initView(boolean showSure) {
        // Inflated into this FrameLayout, so popView is this view itself.
        this.popView = LayoutInflater.from(this.context).inflate(R.layout.popupwindow_request, this);

        if (showSure) {
            // The two-button case hides the single button and wires cancel and confirm.
            this.popView.findViewById(R.id.popup_cancel_one).setVisibility(View.GONE);
            this.popView.findViewById(R.id.ll_double_btn).setVisibility(View.VISIBLE);
            this.popView.findViewById(R.id.popup_cancel).setOnClickListener(this);
            this.popView.findViewById(R.id.popup_sure).setOnClickListener(this);
        } else {
            // The single-button case hides the two-button row and wires only the lone button.
            this.popView.findViewById(R.id.popup_cancel_one).setVisibility(View.VISIBLE);
            this.popView.findViewById(R.id.ll_double_btn).setVisibility(View.GONE);
            this.popView.findViewById(R.id.popup_cancel_one).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_cancel:
                PopupWindowUtils.dismissPop();
                //清理本地的登陆信息
                SpUtil.putString("user_id","");
                SpUtil.putString("access_token","");

                // Any context other than a MainActivity must be an Activity, since it is cast for
                // finish.
                if (!(context instanceof MainActivity)) {
                    //如果popView显示在MainActivity是不能退出应用的，其余的情况点击取消按钮后退出当前页面
                    ((Activity) context).finish();
                }
                break;
            case R.id.popup_sure:
                //取消Dialog进行处理
                PopupWindowUtils.dismissPop();
                // The login fragment travels as a serializable extra under the key "Fragment".
                Intent loginIntent = new Intent(context, LoginRegistActivity.class);
                loginIntent.putExtra("Fragment", new LoginFragment());
                if(context instanceof MainActivity){
                    context.startActivity(loginIntent);
                } else {
                    // back_type 1 is added only when the popup is not on MainActivity, so the
                    // login screen can tell the two cases apart.
                    loginIntent.putExtra("back_type", 1);
                    context.startActivity(loginIntent);
                }



                break;
            case R.id.popup_cancel_one:
                // The single button only closes the popup and leaves the stored login data alone.
                PopupWindowUtils.dismissPop();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for the back key on both press and release, so back never leaves this view;
     * every other key returns false and is handled elsewhere.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        //不能返回上一级
        return keyCode == KeyEvent.KEYCODE_BACK ;
    }
}
