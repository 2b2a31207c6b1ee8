/*
 * Lets the user reject an unload for an order: it lists one radio button per rejection reason from
 * the activity's config, asks for a description when the last reason is chosen, confirms in a
 * popup, then posts the rejection. initView inflates the layout and wires a live character
 * counter, and initData adds the buttons to the group that initView created. onClick validates the
 * choice and opens the popup, and the popup's sure button calls refuseUnloadHttp. The checked
 * button id and isOther are the shared state read at each step. On success the activity finishes
 * with result 200.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 驳回卸货原因
 **/
@SuppressLint("ValidFragment")
public class RefuseUnLoadFragment extends BaseFragment implements View.OnClickListener {

    private static final long serialVersionUID = 1L;
    private RadioGroup rg_driver_cancel;
    /**
     * Reason texts in config order; index i is also the id of the i-th radio button, which the
     * checked-change listener and the last-index test rely on.
     */
    private ArrayList<String> resonList;
    /**
     * True while the last reason is checked; it makes the description required in onClick and
     * decides whether refuseUnloadHttp sends it.
     */
    public boolean isOther = false;
    String order_id;
    private Button btn_cancel_order;
    LinearLayout description_ll;
    private EditText et_reson_cancel;
    private TextView tv_remain_words_cancel, center_title;
    /**
     * Root of the inflated layout; onClick and refuseUnloadHttp look up the checked button through
     * it.
     */
    View refuseViwe;


    /**
     * The order id is kept in this field and in the arguments, and is sent as "order_id" when the
     * rejection is confirmed.
     */
    public RefuseUnLoadFragment(String order_id) {
        this.order_id = order_id;
        Bundle arguments = new Bundle();
        arguments.putString("order_id", order_id);
        setArguments(arguments);
    }

    public RefuseUnLoadFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system re-creates has only its arguments. One passed in an Intent has
        // none and keeps its fields.
        if (getArguments() != null) {
            order_id = getArguments().getString("order_id");
        }
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        refuseViwe = View.inflate(mActivity, R.layout.fragment_cancel_order, null);
        ((TextView) refuseViwe.findViewById(R.id.reason)).setText("驳回原因");
        rg_driver_cancel = (RadioGroup) refuseViwe.findViewById(R.id.rg_driver_cancel);
        btn_cancel_order = (Button) refuseViwe.findViewById(R.id.btn_cancel_order);
        description_ll = (LinearLayout) refuseViwe.findViewById(R.id.description_ll);
        et_reson_cancel = (EditText) refuseViwe.findViewById(R.id.et_reson_cancel);
        tv_remain_words_cancel = (TextView) refuseViwe.findViewById(R.id.tv_remain_words_cancel);
        // The title view is in the activity's layout, not in this fragment's, so it is found on
        // mActivity and its text is set in onResume.
        center_title = (TextView) mActivity.findViewById(R.id.center_title);
        et_reson_cancel.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts down from 100 by the current length: 30 characters typed shows 70
                // remaining.
                tv_remain_words_cancel.setText("剩余" + (100 - s.length()) + "个字符");
            }
        });
        return refuseViwe;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the window flag and the title are set again when this fragment
        // comes back to the front.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        center_title.setText("驳回卸货");
    }

    @Override
    public void initData(FragmentManager fragmentManager) {
        // Reads the reasons from the activity's already loaded config; the activity must be a
        // BaseActivity for the cast to work.
        int size = ((BaseActivity) mActivity)
                .getConfigBean().databody.reject_goods.size();
        resonList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            resonList.add(((BaseActivity) mActivity).getConfigBean().databody.reject_goods.get(i).rejectReason);
        }


        for (int i = 0; i < resonList.size(); i++) {
            RadioButton rb = new RadioButton(mActivity);
            // Ids run from 0 to n-1, the same as list indexes: with four reasons the last button
            // gets id 3.
            rb.setId(i);
            rb.setText(resonList.get(i));
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_selected_bg));
            rb.setCompoundDrawables(getResources().getDrawable(R.drawable.radio_button_selected_bg), null,
                    null, null);
            rb.setCompoundDrawablePadding(DensityUtil.dip2px(mActivity, 10));
            rb.setPadding(DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5),
                    DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5));
            this.rg_driver_cancel.addView(rb, lp);
        }

        // The same listener also gets the popup's two buttons, registered in showPopupWindow, and
        // tells all three apart by id.
        btn_cancel_order.setOnClickListener(this);
        rg_driver_cancel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // the last reason is "other" and requires a description
                if (checkedId == resonList.size() - 1) {
                    // With four reasons, checking id 3 sets isOther and shows the description box;
                    // any other id, including -1 when the group is cleared, goes to the else
                    // branch.
                    isOther = true;
                    description_ll.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the box keeps any typed text, but refuseUnloadHttp then sends an
                    // empty refuse_content.
                    isOther = false;
                    description_ll.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The confirm button validates and opens the popup, the popup's cancel closes it, and the
     * popup's sure sends the request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_order:
                // getCheckedRadioButtonId gives -1 when nothing is checked, and findViewById(-1)
                // returns null, so rb is null when no reason is chosen.
                RadioButton rb = (RadioButton) refuseViwe.findViewById(rg_driver_cancel.getCheckedRadioButtonId());
                if (rb == null) {
                    ToastUtils.showShortToast("请先选择驳回原因");
                    return;
                }
                if (isOther) {
                    // Only empty text is refused here; text of spaces alone passes.
                    if (et_reson_cancel.getText().length() <= 0) {
                        ToastUtils.showShortToast("请输入备注信息");
                        return;
                    }
                }
                showPopupWindow();
                break;
            case R.id.popup_cancel:
                PopupWindowUtils.cancelPopup(mActivity);
                break;
            case R.id.popup_sure:
                refuseUnloadHttp();
                break;
        }
    }


    /**
     * Sends order_id, the checked button's label and the description; it expects a reason to be
     * checked, which onClick checks before the popup opens.
     */
    public void refuseUnloadHttp() {
        RadioButton rb = (RadioButton) refuseViwe.findViewById(rg_driver_cancel.getCheckedRadioButtonId());
        ((BaseActivity) mActivity).showProgress(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", order_id);
        params.put("refuse_reason", rb.getText().toString()); //驳回原因
        if (isOther) {
            params.put("refuse_content", et_reson_cancel.getText().toString()); //驳回备注内容
        } else {
            // When isOther is false, any typed text is dropped and refuse_content is sent as an
            // empty string.
            params.put("refuse_content", "");
        }
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(
                Constants.REFUSE_UNLOAD, params);

        requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false, mActivity) {

            @Override
            public void onSuccess(BaseBean bean) {
                ((BaseActivity) mActivity).dissmissProgress();
                ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
                PopupWindowUtils.cancelPopup(mActivity);        //关闭弹窗
                // Result code 200 tells the launching activity that the rejection was accepted;
                // only then does this activity close.
                mActivity.setResult(200);
                mActivity.finish();
            }

            @Override
            public void onError(String code, String message) {
                // On error or failure the popup stays open, so the user can press sure again or
                // cancel.
                super.onError(code, message);
                ((BaseActivity) mActivity).dissmissProgress();
            }

            @Override
            public void onRequestFailure(String message) {
                super.onRequestFailure(message);
                ((BaseActivity) mActivity).dissmissProgress();
            }
        });
        ((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
    }

    /**
     * 展示popupwindow
     */
    private void showPopupWindow() {
        // Reuses a general confirm layout; its phone-number text view shows the question instead.
        View showPopup =
                PopupWindowUtils.showPopupWithLayout(
                        R.layout.popupwindow_check,
                        mActivity);
        TextView popup_phone_number = (TextView) showPopup.findViewById(R.id.popup_phone_number);
        popup_phone_number.setText("确定驳回卸货吗？");

        TextView popup_sure = (TextView) showPopup.findViewById(R.id.popup_sure);
        TextView popup_cancel = (TextView) showPopup.findViewById(R.id.popup_cancel);
        // Both popup buttons go to onClick, which dispatches on their ids.
        popup_sure.setOnClickListener(this);
        popup_cancel.setOnClickListener(this);
    }

}
