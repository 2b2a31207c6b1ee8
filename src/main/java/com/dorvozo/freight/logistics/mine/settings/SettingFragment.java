/*
 * Settings screen that shows the app version, an update badge and a login or logout entry, and
 * routes taps to the user agreement, the about page, feedback, a manual update check or logout.
 * initView inflates the layout and sets the badge from have_new_version. initData sets the title
 * bar and starts a version check whose answer updates both the badge and have_new_version.
 * onResume picks the login or logout label and stores a 0 or 1 tag on exit_rl, which onClick reads
 * later. The logout confirmation popup's buttons reuse onClick, and logout clears the stored
 * session values on success.
 */
package com.dorvozo.freight.logistics.mine.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.activity.WebActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.login.LoginFragment;
import com.dorvozo.freight.logistics.login.LoginRegistActivity;
import com.dorvozo.freight.logistics.mine.settings.bean.UpdateManagerBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DeviceUtils;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ScreenUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private static final long serialVersionUID = 1L;
    //页面控件
    View fragment_setting;
    TextView exit_tv;
    RelativeLayout user_agreement_rl;
    RelativeLayout about_us_rl;
    RelativeLayout check_update_rl;
    RelativeLayout feedback_rl;
    TextView soft_version_tv;
    ImageView check_update_tips_iv;
    /**
     * A value of 1 shows the update badge and 0 hides it. It is set by the constructor and
     * overwritten by the response to checkUpdateHttp.
     */
    public int have_new_version = 0;
    RelativeLayout exit_rl;
    /**
     * Holds the last update-check response. Only the success callback in checkUpdateHttp assigns
     * it.
     */
    UpdateManagerBean updateManagerBean;

    TextView right_text;
    TextView center_title;

    /**
     * Leaves have_new_version at 0, so the badge starts hidden until the update check answers.
     */
    public SettingFragment() {
    }

    /**
     * Lets the caller preset the badge state before the network check returns. The ValidFragment
     * suppression covers this constructor, because a fragment re-created by the system goes
     * through the empty constructor instead.
     */
    public SettingFragment(int have_new_version) {
        this.have_new_version = have_new_version;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //页面顶部控制
        center_title = (TextView) getActivity().findViewById(R.id.center_title);
        right_text = (TextView) getActivity().findViewById(R.id.right_text);
        fragment_setting = View.inflate(mActivity, R.layout.fragment_setting, null);
        user_agreement_rl = (RelativeLayout) fragment_setting.findViewById(R.id.user_agreement_rl);
        about_us_rl = (RelativeLayout) fragment_setting.findViewById(R.id.about_us_rl);
        feedback_rl = (RelativeLayout) fragment_setting.findViewById(R.id.feedback_rl);
        check_update_rl = (RelativeLayout) fragment_setting.findViewById(R.id.check_update_rl);
        exit_rl = (RelativeLayout) fragment_setting.findViewById(R.id.exit_rl);
        exit_tv = (TextView) fragment_setting.findViewById(R.id.exit_tv);
        check_update_tips_iv = (ImageView) fragment_setting.findViewById(R.id.check_update_tips_iv);
        // Values other than 0 or 1 leave the badge with whatever visibility the layout gives it.
        if (have_new_version == 1) {
            check_update_tips_iv.setVisibility(View.VISIBLE);
        } else if (have_new_version == 0) {
            check_update_tips_iv.setVisibility(View.GONE);
        }

        soft_version_tv = (TextView) fragment_setting.findViewById(R.id.soft_version_tv);
        // Shows the version string from DeviceUtils.GetVersion, while the update check sends the
        // numeric version code instead.
        soft_version_tv.setText(DeviceUtils.GetVersion(mActivity));
        //设置监听事件
        user_agreement_rl.setOnClickListener(this);
        about_us_rl.setOnClickListener(this);
        feedback_rl.setOnClickListener(this);
        check_update_rl.setOnClickListener(this);
        exit_rl.setOnClickListener(this);
        //返回视图控件
        return fragment_setting;
    }

    @Override
    public void initData(FragmentManager fragmentManager) {
        super.initData(fragmentManager);
        center_title.setText("设置");
        right_text.setText("");
        //获取更新版本号
        checkUpdateHttp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty stored user_id means no one is logged in. Tag 0 makes the exit row open the
        // login screen, and tag 1 makes it ask to confirm logout. Doing this in onResume refreshes
        // the row after the user returns from the login activity.
        if ("".equals(SpUtil.getString("user_id", ""))) {
            exit_tv.setText("登录");
            exit_rl.setTag(0);
        } else {
            exit_tv.setText("退出登录");
            exit_rl.setTag(1);
        }
    }

    /*
    * 接口事件
    */
    @Override
    public void onClick(View v) {
        // Taps are handled only when ScreenUtils.isFastClick returns false, and any tap it flags
        // is dropped, including taps on the popup buttons.
        if (!ScreenUtils.isFastClick()) {
            // Built on every tap but used only by the about-us branch.
            Intent intent = new Intent(mActivity, WebActivity.class);
            switch (v.getId()) {
                case R.id.user_agreement_rl:
                    //替换fragment
                    CommonActivity commonActivity = (CommonActivity) mActivity;
                    commonActivity.replaceFragment(new UserAgreementFragment());
                    break;

                case R.id.about_us_rl:
                    //跳转到关于我们页面
                    intent.putExtra("title", "关于我们");
                    intent.putExtra("url", "http://www.freightapp.example/html/h5/app/aboutus.html");
                    startActivity(intent);
                    break;

                case R.id.feedback_rl:
                    // Feedback requires a stored user_id. Without one, the login activity opens
                    // with a LoginFragment passed as the "Fragment" extra.
                    if (TextUtils.isEmpty(SpUtil.getString("user_id", ""))) {// 跳转到登陆界面
                        Intent loginIntent = new Intent(mActivity, LoginRegistActivity.class);
                        loginIntent.putExtra("Fragment", new LoginFragment());
                        mActivity.startActivity(loginIntent);
                    } else {//替换fragment
                        CommonActivity activity = (CommonActivity) mActivity;
                        activity.replaceFragment(new FeedbackFragment());
                    }

                    break;
                case R.id.check_update_rl:
                    // A manual check uses a new UpdateManager bound to the activity, not this
                    // fragment's checkUpdateHttp.
                    UpdateManager updateManager = new UpdateManager(mActivity);
                    updateManager.checkUpdateHttp();
                    break;
                case R.id.exit_rl:
                    // Unboxes the Integer tag set in onResume, which runs before the fragment can
                    // receive taps.
                    int tag = (int) exit_rl.getTag();
                    if (tag == 0) {
                        Intent intentlogin = new Intent(mActivity, LoginRegistActivity.class);
                        intentlogin.putExtra("Fragment", new LoginFragment());
                        mActivity.startActivity(intentlogin);
                    } else if (tag == 1) {
                        // The confirmation popup's cancel and sure buttons use this fragment as
                        // their listener, so their taps come back into onClick and reach the
                        // popup_cancel and popup_sure cases below.
                        View view = PopupWindowUtils.showPopupWithLayout(R.layout.popupwindow_check, mActivity);
                        TextView popup_phone_number = (TextView) view.findViewById(R.id.popup_phone_number);
                        popup_phone_number.setText("是否确认退出");
                        TextView popup_cancel = (TextView) view.findViewById(R.id.popup_cancel);
                        TextView popup_sure = (TextView) view.findViewById(R.id.popup_sure);
                        popup_cancel.setOnClickListener(this);
                        popup_sure.setOnClickListener(this);

                    }

                    break;

                /*
                 * 移除窗口
                 */
                case R.id.popup_cancel:
                    PopupWindowUtils.cancelPopup(mActivity);
                    break;
                /*
                 * 确认退出登录
                 */
                case R.id.popup_sure:
                    // The popup closes as soon as the request is sent, and the outcome arrives
                    // later through logout's callbacks.
                    logout();
                    PopupWindowUtils.cancelPopup(mActivity);
                    break;

                default:
                    break;
            }
        }
    }

    /*
     * 取消登入
     */
    public void logout() {
        ((BaseActivity) mActivity).showProgress(false);
        // Sends an empty parameter map; unlike the feedback request, no token is added here.
        HashMap<String, String> params = new HashMap<>();
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.LOGOUT, params);
        // On success the stored user_id, mobile and access_token are blanked, and the row switches
        // to login with tag 0, matching what onResume would set. The error paths only dismiss the
        // progress after the base handling, so the stored session stays as it was.
        PResponseCallBack callBack = new PResponseCallBack(KCBaseBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                ((BaseActivity) mActivity).dissmissProgress();
                KCBaseBean responBean = (KCBaseBean) bean;
                ToastUtils.showShortToast(responBean.getMessage());
                SpUtil.putString("user_id", "");
                SpUtil.putString("mobile", "");
                SpUtil.putString("access_token", "");
                exit_tv.setText("登录");
                exit_rl.setTag(0);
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

    /**
     * 检测版本更新
     */
    public void checkUpdateHttp() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends the numeric version code as a string, so code 12 becomes "12", along with a fixed
        // app_id of "1".
        params.put("version_number", "" + DeviceUtils.getVersionCode(mActivity));
        params.put("app_id", "1");
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.CHECKUPDATE, params);
        // No progress indicator is shown for this background check, so the error callbacks only
        // defer to the base class.
        PResponseCallBack callBack = new PResponseCallBack(UpdateManagerBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                // A null bean or a null databody leaves both the badge and have_new_version
                // unchanged.
                updateManagerBean = (UpdateManagerBean) bean;
                if (updateManagerBean != null && updateManagerBean.databody != null) {
                    // FormUtils.getNum extracts the number from state before it is parsed. A value
                    // of 2 hides the badge and sets 0, and any other number shows the badge and
                    // sets 1, which keeps the badge and the field in step.
                    if (Integer.parseInt(FormUtils.getNum(updateManagerBean.databody.state)) == 2) {
                        check_update_tips_iv.setVisibility(View.GONE);
                        have_new_version = 0;
                    } else {
                        check_update_tips_iv.setVisibility(View.VISIBLE);
                        have_new_version = 1;
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onRequestFailure(String message) {
                super.onRequestFailure(message);
            }
        };
        requestInfo.setRequestCallBack(callBack);
        ((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
    }
}
