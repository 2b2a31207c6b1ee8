/*
 * Builds the phone-and-password login screen, formats the mobile number as it is typed, and sends
 * the login request. initView inflates the layout and wires the listeners, initData fills the
 * host's title bar, and onClick checks the form before initloginListHttp posts it through the host
 * BaseActivity. The success callback stores the token, user id and mobile, then either closes the
 * host or, when verification is pending, swaps in the verification fragment. The mobile field is
 * set when the button is tapped and read again by the request and its callback.
 */
package com.dorvozo.freight.logistics.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.ClearEditText;
import com.dorvozo.freight.logistics.login.bean.LoginBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DeviceUtils;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;

/**
 * 登录
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private static final long serialVersionUID = -6100492364614037611L;
    View loginView;
    ClearEditText user_name_edit;
    EditText user_password_edit;
    ToggleButton ck_find_password_is_show;
    Button login_btn;
    /**
     * Digits-only number taken when the login button is tapped; the request and the verification
     * step both read it from here.
     */
    String mobile;// 手机号
    int beforePosition = 0;
    public boolean isChange = false;
    TextView center_title;
    TextView right_text;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and right-hand text belong to the host activity's layout, not the inflated
        // login view, so they are looked up through getActivity().
        center_title = (TextView) getActivity().findViewById(R.id.center_title);
        right_text = (TextView) getActivity().findViewById(R.id.right_text);
        right_text.setOnClickListener(this);

        loginView = View.inflate(mActivity, R.layout.login, null);
        user_name_edit = (ClearEditText) loginView.findViewById(R.id.user_name_edit);
        user_password_edit = (EditText) loginView.findViewById(R.id.user_password_edit);
        // With long-click off and a selection callback whose onCreateActionMode returns false, the
        // copy and paste menu is not shown on the password field.
        user_password_edit.setLongClickable(false);
        // Keeps the keyboard from switching to its full-screen extract editor, for example in
        // landscape.
        user_password_edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        user_password_edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
        ck_find_password_is_show = (ToggleButton) loginView.findViewById(R.id.ck_find_password_is_show);
        ck_find_password_is_show.setClickable(true);
        ck_find_password_is_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    user_password_edit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    user_password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Once the display changes, the cursor is put back after the last character.
                user_password_edit.setSelection(user_password_edit.getText().toString().length());
            }
        });
        login_btn = (Button) loginView.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);

        // 添加手机号输入框监听，按 3-4-4 格式插入空格
        user_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The text colour switches between the filled and empty styles on every change.
                if (s.toString().length() > 0) {

                    user_name_edit.setTextColor(getResources().getColor(R.color.login_mobile_input_right_text_color));
                } else {
                    user_name_edit.setTextColor(getResources().getColor(R.color.login_mobile_pw_edit_text_color));
                }

                if (s == null || s.length() == 0)
                    return;

                // Rebuilds the text: spaces are kept only at input index 3 and 8, and a space is
                // inserted before the 4th and 9th kept characters, giving groups of 3, 4 and 4.
                // For example, typing the fourth digit of "1381" yields "138 1".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                        continue;
                    } else {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
                // Rewrites only when formatting changed something. setText fires this watcher
                // again, and that second pass finds the text already formatted and stops here.
                if (!sb.toString().equals(s.toString())) {
                    // Cursor placement. By default it goes just after the edit, never past the end
                    // of the text (dropped spaces can leave it shorter than the edit point). If the
                    // edit point now holds a space, an insertion steps past it and a deletion steps
                    // back over it. A single-character deletion that did not land on a space moves
                    // back one place.
                    int index = start + 1;// 光标默认的位置
                    // Example: typing the fourth digit gives start 3 and before 0, so index starts
                    // at 4; sb has a space at 3, so it becomes 5, the end of "138 1". Deleting the
                    // space in "138 1234" gives start 3 and before 1; the space is rebuilt and the
                    // cursor goes to 3, just before it.
                    if (start < sb.length() && sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    user_name_edit.setText(sb.toString());
                    user_name_edit.setSelection(Math.min(index, sb.length()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 添加密码输入框监听
        user_password_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().length() > 0) {

                    user_password_edit.setTextColor(getResources().getColor(R.color.login_mobile_input_right_text_color));
                } else {
                    user_password_edit
                            .setTextColor(getResources().getColor(R.color.login_mobile_pw_edit_text_color));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return loginView;
    }

    @Override
    public void initData(FragmentManager fragmentManager) {
        super.initData(fragmentManager);
        // Sets the shared title bar for this screen; the host clears the right text whenever it
        // swaps fragments.
        center_title.setText("登录");
        right_text.setText("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text: {
                // Registration opens as a separate activity with request code 2001, which
                // onActivityResult watches for.
                Intent registIntent = new Intent(mActivity, RegistActivity.class);
                startActivityForResult(registIntent, 2001);
                break;
            }

            case R.id.login_btn:
                // Display spaces are removed before validation, so "138 1234 5678" is checked and
                // sent as 13812345678.
                mobile = user_name_edit.getText().toString().replace(" ", "");
                if (!FormUtils.isMobile(mobile)) {
                    ToastUtils.showShortToast("请输入11位大陆手机号");
                    break;
                } else if (user_password_edit.getText().toString().trim().length() < 6) {
                    ToastUtils.showShortToast("请输入6~12位密码");
                    break;
                }


                initloginListHttp();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 2001 from registration closes the host and ends the login flow; any other
        // result leaves the login screen in place.
        if (requestCode == 2001 && resultCode == 2001) {
            mActivity.finish();
        }
    }

    /**
     * Posts the login form through the host, so mActivity must be a BaseActivity. The progress
     * shown first is dismissed on each of the three callback paths.
     */
    private void initloginListHttp() {
        ((BaseActivity) mActivity).showProgress(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("login_name", mobile);
        // The trimmed password is sent Base64-encoded with the platform's default flags.
        byte[] base64Bytes = Base64.encode(user_password_edit.getText().toString().trim().getBytes(), Base64.DEFAULT);
        params.put("password", new String(base64Bytes));
        // The push registration id is also kept in the shared Constants field, where other code
        // can read it.
        Constants.PUSH_ID = JPushInterface.getRegistrationID(getActivity());
        params.put("push_id", Constants.PUSH_ID);
        params.put("device_id", DeviceUtils.getDeviceId(mActivity));
        params.put("model", DeviceUtils.getPhoneModel());
        params.put("device_type", 1 + "");
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.LOGIN, params);
        requestInfo.setRequestCallBack(new PResponseCallBack(LoginBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {

                ((BaseActivity) mActivity).dissmissProgress();
                LoginBean loginBean = (LoginBean) bean;
                // Token, user id and mobile are saved before branching, so they are stored whether
                // the account is verified or not.
                SpUtil.putString("access_token", loginBean.databody.access_token);
                SpUtil.putString("user_id", loginBean.databody.user_id);
                SpUtil.putString("mobile", loginBean.databody.user_mobile);

                // A verify_status of 0 ends login, 1 moves to verification, and any other value
                // only dismisses the progress and stays here.
                if (loginBean.databody.verify_status == 0) {
                    ToastUtils.showShortToast("登录成功");
                    mActivity.finish();
                } else if (loginBean.databody.verify_status == 1) {
                    LoginRegistActivity activityRegist = (LoginRegistActivity) mActivity;
                    // back_type 2 makes the host's back key pop back to this login screen instead
                    // of closing the activity.
                    activityRegist.getIntent().putExtra("back_type", 2);
                    // The number passed on is the stripped mobile, without its display spaces.
                    activityRegist.replaceFragment(new LoginVerificateFragment(mobile, user_password_edit.getText().toString().trim()));
                }
            }

            @Override
            public void onError(String code, String message) {
                // Both failure paths keep the base callback's handling and then hide the progress,
                // leaving the form ready for another try.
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

}
