/*
 * Full-screen popup that shows a phone number with confirm and cancel buttons. The constructor
 * inflates popupwindow_tel_phone, writes the number into its text view, and sets the size, focus
 * and a dim background. showPopupWindow then displays it, centred vertically, over the root view
 * that ScreenUtils returns for the context. Confirm opens the dialer prefilled with the shown
 * number and closes the popup; cancel only closes it.
 */
package com.dorvozo.freight.logistics.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.utils.ScreenUtils;

/**
 * Description: 电话Window
 */
public class PhonePopupWindow extends PopupWindow implements View.OnClickListener {

    TextView popup_phone_type_name;
    TextView popup_phone_number;
    TextView popup_phone_sure;
    TextView popup_phone_cancel;
    /**
     * Used both for the root view lookup and for starting the dialer.
     */
    Context mContext;

    public PhonePopupWindow(Context context ,String phoneNumber){
        super(context);
        mContext = context;

        // Inflated without a parent; the width and height set below decide the window size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_tel_phone, null);
        popup_phone_type_name = (TextView) contentView.findViewById(R.id.popup_phone_type_name);
        popup_phone_number = (TextView) contentView.findViewById(R.id.popup_phone_number);
        popup_phone_sure = (TextView) contentView.findViewById(R.id.popup_phone_sure);
        popup_phone_cancel = (TextView) contentView.findViewById(R.id.popup_phone_cancel);
        popup_phone_number.setText(phoneNumber);

        popup_phone_sure.setOnClickListener(this);
        popup_phone_cancel.setOnClickListener(this);

        setContentView(contentView);
        // 设置弹出窗体的宽高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions lets the dim background cover the whole screen behind
        // the dialog content.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key input, so the back key closes it.
        setFocusable(true);
        // 半透明黑色背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // Touches outside the window do not dismiss it.
        setOutsideTouchable(false);

    }



    public void showPopupWindow(){
        this.showAtLocation(ScreenUtils.getRootView(mContext), Gravity.CENTER_VERTICAL, 0, 0);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_phone_sure:
                Intent phoneIntent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                phoneIntent.setAction(Intent.ACTION_DIAL);
                // The number is read back from the text view. Example: a shown number 12345
                // becomes the URI tel:12345.
                phoneIntent.setData(Uri.parse("tel:" + popup_phone_number.getText()));
                mContext.startActivity(phoneIntent);
                // The popup closes after the dialer is started.
                dismiss();
                break;
            case R.id.popup_phone_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
