/*
 * Request callback that turns server error codes and transport failures into popups shown through
 * PopupWindowUtils. Both constructors pass the response class to RequestCallBack. The optional
 * fragment acts as a guard: a popup appears only while a context is present and the fragment is
 * either absent or still added. onError closes any open popup first, then picks the popup text and
 * style from the code and the showDoublePop flag.
 */
package com.dorvozo.freight.logistics.common.callback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.http.RequestCallBack;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;

/**
 * Description: 数据请求的回调 对相应的部分错误码进行处理
 */
public abstract class PResponseCallBack extends RequestCallBack {

    //显示样式  true 显示两个按钮的样式
    private boolean showDoublePop;

    /**
     * Must be non-null for any popup to appear.
     */
    private Context context;
    private String code;
    /**
     * Null when the three-argument constructor is used, which turns off the is-added check.
     */
    private BaseFragment mFragmet;

    public PResponseCallBack(Class clazz, boolean showDoublePop, Context context) {
        super(clazz);
        this.showDoublePop = showDoublePop;
        this.context = context;
    }

    public PResponseCallBack(Class clazz, boolean showDoublePop, Context context, BaseFragment fragmet) {
        super(clazz);
        this.showDoublePop = showDoublePop;
        this.context = context;
        mFragmet = fragmet;
    }

    @Override
    public void onSuccess(BaseBean baseBean) {
        if (context == null || mFragmet == null || mFragmet.isAdded()) {
        }
    }

    @Override
    public void onError(String code, String message) {
        // Example: once the fragment is detached, isAdded returns false, so the error is ignored
        // instead of opening a window over a page that is gone.
        if (context != null && (mFragmet == null || mFragmet.isAdded())) {
            this.code = code;
            PopupWindowUtils.cancelPopup(context);
            // The three listed codes always use the two-button popup with the server message,
            // whatever showDoublePop says; code must be non-null, since equals is called on it.
            if (code.equals("-540")) {
                PopupWindowUtils.showRequestWindow(message, context, true);
            } else if (code.equals("-541")) {
                PopupWindowUtils.showRequestWindow(message, context, true);
            } else if (code.equals("-542")) {
                PopupWindowUtils.showRequestWindow(message, context, true);
            } else if (code.equals("-535")) {
                // For this code the server message is replaced by a fixed prompt asking whether to
                // log in again.
                PopupWindowUtils.showRequestWindow("是否要重新登录？", context, true);
            } else {
                // Holds the popup's view, so its buttons can be looked up below.
                View inflate;
                //返回展示的错误信息
                if (showDoublePop) {
                    inflate = PopupWindowUtils.showRequestWindow(message, context, showDoublePop);
                } else {
                    inflate = PopupWindowUtils.showRequestWindow(message, context, showDoublePop);
                }
                // When the message contains the no-permission phrase, the single button is looked
                // up and passed to setPopupWindowOnclick.
                if (!TextUtils.isEmpty(message) && message.contains("没有权限")) {
                    TextView popup_cancel_one = (TextView) inflate.findViewById(R.id.popup_cancel_one);
                    setPopupWindowOnclick(popup_cancel_one, null);
                }
            }
        }
    }

    /**
     * Only with a non-null activity does it relabel the button "返回" and make a click press back on
     * that activity and then dismiss the popup; with null the button is left as it was.
     */
    public void setPopupWindowOnclick(TextView textView, final Activity activity) {
        if (activity != null) {
            textView.setText("返回");
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                    PopupWindowUtils.dismissPop();
                }
            });
        }
    }

    @Override
    public void onRequestFailure(String error) {
        if (context != null && (mFragmet == null || mFragmet.isAdded())) {
            // Transport failures always use the single-button style.
            PopupWindowUtils.showRequestWindow(error, context, false);
        }
    }
}
