/*
 * Screen that collects free-text feedback, shows how many characters remain as the user types, and
 * posts the trimmed text with the stored access token. initView inflates the layout and wires the
 * text watcher and the submit listener. initData then sets the host activity's title bar. onClick
 * validates the input and hands off to initHttpData, which shows a progress indicator that each
 * callback path dismisses.
 */
package com.dorvozo.freight.logistics.mine.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;

public class FeedbackFragment extends BaseFragment implements
        View.OnClickListener {
    private static final long serialVersionUID = 1L;
    EditText feedback_et;
    Button submission_bt;
    TextView remain_words_tv;

    TextView right_text;
    TextView center_title;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // The title views belong to the host activity's layout, not the inflated one, so they are
        // found through getActivity().
        center_title = (TextView) getActivity().findViewById(R.id.center_title);
        right_text = (TextView) getActivity().findViewById(R.id.right_text);
        View view = View.inflate(mActivity, R.layout.fragment_feedback, null);
        feedback_et = (EditText) view.findViewById(R.id.feedback_et);
        feedback_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 200 minus the current length, so 150 typed characters gives 50. The
                // watcher runs only on later edits, and remain_words_tv is assigned further down
                // in initView before any edit can happen.
                remain_words_tv.setText("剩余" + (200 - s.length()) + "个字符");
            }
        });

        remain_words_tv = (TextView) view.findViewById(R.id.remain_words_tv);
        submission_bt = (Button) view.findViewById(R.id.submission_bt);
        submission_bt.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData(FragmentManager fragmentManager) {
        super.initData(fragmentManager);
        center_title.setText("反馈");
        // Clears the right-hand title text so this screen shows none.
        right_text.setText("");
    }

    private void initHttpData() {
        ((BaseActivity) mActivity).showProgress(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("advice_feedback", feedback_et.getText().toString().trim());
        // A missing access token is sent as "0" rather than being left out.
        params.put("token", SpUtil.getString("access_token", "0"));
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.FEEDBACK, params);
        // The response is parsed as KCBaseBean, and on success the server's message is toasted.
        // onError and onRequestFailure keep the base handling and then dismiss the progress
        // indicator, so every outcome closes it.
        PResponseCallBack callBack = new PResponseCallBack(KCBaseBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                ((BaseActivity) mActivity).dissmissProgress();
                KCBaseBean responBean = (KCBaseBean) bean;
                ToastUtils.showShortToast(responBean.getMessage());
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
                ((BaseActivity) mActivity).dissmissProgress();
            }

            @Override
            public void onRequestFailure(String message) {
                super.onRequestFailure(message);
                ((BaseActivity) mActivity).dissmissProgress();
            }
        };
        requestInfo.setRequestCallBack(callBack);
        ((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
    }

    /*
    * 接口事件
    */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submission_bt:
                // Input made only of whitespace trims to empty and is rejected with a toast, so no
                // request is sent.
                if (TextUtils.isEmpty(feedback_et.getText().toString().trim())) {
                    ToastUtils.showShortToast("反馈信息不能为空");
                } else {
                    initHttpData();
                    // Leaves the screen right after queuing the request without waiting for its
                    // response. The callbacks still dismiss the progress through mActivity.
                    mActivity.onBackPressed();
                }
                break;

            default:
                break;
        }
    }
}
