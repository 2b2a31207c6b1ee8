/*
 * Shows the user agreement screen: it sets the host activity's title bar text and opens one of two
 * agreement pages in WebActivity, passing a title and a url extra, when the matching row is
 * tapped.
 */
package com.dorvozo.freight.logistics.mine.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.WebActivity;
import com.dorvozo.freight.logistics.utils.ScreenUtils;

/**
 * 用户协议页面
 */
public class UserAgreementFragment extends BaseFragment implements View.OnClickListener {

    private static final long serialVersionUID = 1L;

    TextView center_title;
    TextView right_text;

    RelativeLayout regist_agreement_rl;
    RelativeLayout pay_agreement_rl;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title views belong to the activity layout, not to this fragment, so they are found
        // through getActivity(); initData writes to them and needs this lookup first.
        center_title = (TextView) getActivity().findViewById(R.id.center_title);
        right_text = (TextView) getActivity().findViewById(R.id.right_text);

        View fragment_user_agreement = View.inflate(mActivity, R.layout.fragment_user_agreement, null);

        regist_agreement_rl = (RelativeLayout) fragment_user_agreement.findViewById(R.id.regist_agreement_rl);
        pay_agreement_rl = (RelativeLayout) fragment_user_agreement.findViewById(R.id.pay_agreement_rl);

        //设置点击事件
        regist_agreement_rl.setOnClickListener(this);
        pay_agreement_rl.setOnClickListener(this);

        return fragment_user_agreement;
    }

    @Override
    public void initData(FragmentManager fragmentManager) {
        super.initData(fragmentManager);
        center_title.setText("用户协议");
        // Cleared so that no right-hand text left over from another screen shows in the title bar.
        right_text.setText("");
    }

    @Override
    public void onClick(View view) {

        // ScreenUtils.isFastClick filters out rapid repeat taps, so a double tap does not open two
        // web pages.
        if (!ScreenUtils.isFastClick()) {

            // The intent is built before the switch; a click on any other view id builds it but
            // starts nothing.
            Intent intent = new Intent(mActivity, WebActivity.class);
            switch (view.getId()) {
                case R.id.regist_agreement_rl:
                    //注册协议
                    intent.putExtra("title", "注册协议");
                    intent.putExtra("url", "http://www.logistics.example/html/h5/app/agreement.html");
                    startActivity(intent);
                    break;
                case R.id.pay_agreement_rl:
                    //支付协议
                    intent.putExtra("title", "支付协议");
                    intent.putExtra("url", "http://www.logistics.example/html/h5/app/payagreement.html");
                    startActivity(intent);
                    break;
            }
        }
    }
}
