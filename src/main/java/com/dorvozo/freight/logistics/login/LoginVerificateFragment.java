/*
 * Second login step: it shows the phone number it was given, read-only, and logs in with that
 * number, the password and a 6-digit SMS code. Tapping the send-code text opens a popup with an
 * image captcha fetched from the server. A captcha answer of at least 4 characters is posted with
 * the number to request the SMS code, then a countdown runs on the send-code text. Submitting
 * posts the code with the number and password, stores the returned token and user id, then
 * finishes the host activity. Each request shows a progress indicator, and each of its callbacks
 * (success, error, failure) dismisses it.
 */
package com.dorvozo.freight.logistics.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.CountDownTextView;
import com.dorvozo.freight.logistics.login.bean.ImageBean;
import com.dorvozo.freight.logistics.login.bean.LoginBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DeviceUtils;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;

/**
 * Lint is silenced because the fragment keeps a constructor that takes its phone number and
 * password. That constructor puts them in the arguments, so the fragment manager can re-create the
 * fragment with the empty constructor, and onCreate reads them back.
 */
@SuppressLint("ValidFragment")
public class LoginVerificateFragment extends BaseFragment implements
        View.OnClickListener {

    private static final long serialVersionUID = 1L;

    TextView center_title;
    TextView right_text;
    EditText user_name_edit;
    EditText verificate_code_edit;
    TextView verificate_text;
    Button submit_btn;
    ImageView image_verification_code_iv;
    /**
     * Set from the arguments in onCreate, then replaced on each send-code tap with the field text
     * minus spaces; it is the number sent as login_name and mobile.
     */
    String mobile = "";
    int beforePosition = 0;
    String userName;  //手机号码
    String password;  //密码

    public LoginVerificateFragment(String userName, String password) {
        Bundle arguments = new Bundle();
        arguments.putString("userName", userName);
        arguments.putString("password", password);
        setArguments(arguments);
    }

    public LoginVerificateFragment() {
    }

    /**
     * Needs arguments holding both keys, which the two-argument constructor sets; the fragment
     * manager's re-created instance reads the same bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mobile = getArguments().getString("userName");
        // userName keeps the number as passed in and fills the read-only field, while mobile can
        // later be replaced from that field.
        this.userName = mobile;
        this.password = getArguments().getString("password");
    }

    @SuppressWarnings("deprecation")
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // The title and right-hand text belong to the host activity's layout, not the inflated
        // one, so they are found through getActivity().
        center_title = (TextView) getActivity().findViewById(
                R.id.center_title);
        right_text = (TextView) getActivity().findViewById(R.id.right_text);
        right_text.setOnClickListener(this);
        View loginVerificateView = View.inflate(mActivity,
                R.layout.login_verificate, null);
        user_name_edit = (EditText) loginVerificateView
                .findViewById(R.id.user_name_edit);
        verificate_code_edit = (EditText) loginVerificateView
                .findViewById(R.id.verificate_code_edit);
        verificate_text = (TextView) loginVerificateView
                .findViewById(R.id.verificate_text);
        submit_btn = (Button) loginVerificateView
                .findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
        verificate_text.setOnClickListener(this);
        // With no key listener the keyboard cannot edit the number, so the number used for the SMS
        // code matches the one passed in.
        user_name_edit.setKeyListener(null);
        // Switches the code field to the entered-text colour once it holds at least one character
        // and back to the placeholder colour when emptied.
        verificate_code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().length() > 0)
                    verificate_code_edit.setTextColor(getResources().getColor(
                            R.color.login_mobile_input_right_text_color));
                else
                    verificate_code_edit.setTextColor(getResources().getColor(
                            R.color.login_mobile_pw_edit_text_color));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return loginVerificateView;
    }

    /**
     * Uses the views found in initView, so it must run after initView has assigned them.
     */
    @Override
    public void initData(FragmentManager fragmentManager) {
        super.initData(fragmentManager);
        center_title.setText("登录");
        // Blanks the host's right-hand text on this screen; the click listener set in initView
        // stays attached.
        right_text.setText("");
        user_name_edit.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // Only the length is checked: "12345" shows the toast, while six or more
                // characters go on to submitLogin.
                if (verificate_code_edit.getText().length() < 6) {
                    ToastUtils.showShortToast("请输入6位验证码");
                } else {
                    submitLogin();
                }
                break;
            case R.id.verificate_text:
                // For example "138 0013 8000" becomes "13800138000"; if FormUtils.isMobile rejects
                // the result, the tap does nothing and shows no message.
                mobile = user_name_edit.getText().toString().replace(" ", "");
                if (FormUtils.isMobile(mobile)) {
                    // The response handler writes to image_verification_code_iv, so that field
                    // must hold the popup's image view, assigned just below, by the time the
                    // response arrives.
                    getKaptchaImage();
                    View popView = PopupWindowUtils.showPopupWithLayout(R.layout.popup_regist_image_verification, mActivity);
                    final EditText image_verification_code_et = (EditText) popView
                            .findViewById(R.id.image_verification_code_et);
                    image_verification_code_iv = (ImageView) popView
                            .findViewById(R.id.image_verification_code_iv);
                    // Tapping the captcha image requests a new one into the same view.
                    image_verification_code_iv
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getKaptchaImage();
                                }
                            });

                    TextView popup_cancel = (TextView) popView
                            .findViewById(R.id.popup_cancel);
                    TextView popup_sure = (TextView) popView
                            .findViewById(R.id.popup_sure);
                    popup_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupWindowUtils.cancelPopup(mActivity);
                        }
                    });
                    popup_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The trimmed answer needs at least 4 characters: "ab1" is rejected,
                            // "ab12" is sent; there is no upper limit.
                            if (image_verification_code_et.getText().toString().trim().length() < 4) {
                                ToastUtils.showShortToast("图形验证码错误，请重新输入");
                            } else {
                                sendImageCode(image_verification_code_et.getText().toString().trim());
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * 提交登录信息
     */
    public void submitLogin() {
        ((BaseActivity) mActivity).showProgress(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("login_name", mobile);
        // Android Base64 with DEFAULT flags adds line breaks, including a trailing one, so "abc"
        // is sent as "YWJj" followed by a newline.
        byte[] base64Bytes = Base64.encode(password.getBytes(), Base64.DEFAULT);
        params.put("password", new String(base64Bytes));
        params.put("push_id", Constants.PUSH_ID);
        params.put("device_type", "1");
        params.put("device_id", DeviceUtils.getDeviceId(mActivity));
        params.put("device_type", "1");
		// Sent exactly as typed, without trimming; onClick only guaranteed it has at least 6
		// characters.
		params.put("verify_code", verificate_code_edit.getText().toString());
        // The response is parsed as a LoginBean, so the success handler can read
        // databody.access_token and databody.user_id.
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(
                Constants.LOGIN_VERIFY, params);
        requestInfo.setRequestCallBack(new PResponseCallBack(LoginBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                ((BaseActivity) mActivity).dissmissProgress();
                // On success the server message is shown, the token and user id go to shared
                // preferences, and the host activity is closed.
                ToastUtils.showShortToast(((KCBaseBean) bean)
                        .getMessage());
                SpUtil.putString("access_token", ((LoginBean) bean).databody.access_token);
                SpUtil.putString("user_id", ((LoginBean) bean).databody.user_id);
                mActivity.finish();
            }

            // Both failure paths let the base callback handle the error first, then remove the
            // progress indicator that submitLogin showed.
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
        });
        ((BaseActivity) mActivity).sendVolleyRequest(requestInfo);
    }

    /**
     * 提交图形验证码，发送短信验证码
     */
    private void sendImageCode(String kaptcha) {
        ((BaseActivity) mActivity).showProgress(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);  //手机号码
        params.put("device_id", DeviceUtils.getDeviceId(mActivity));
        params.put("kaptcha", kaptcha);  //图片验证码
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(
                Constants.SEND_IMAGE_CODE, params);
        // Only the message is used from the reply, so the plain KCBaseBean is enough.
        requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                ((BaseActivity) mActivity).dissmissProgress();
                // On success the captcha popup is closed before the countdown starts on the
                // send-code text.
                PopupWindowUtils.cancelPopup(mActivity);
                ToastUtils.showShortToast(((KCBaseBean) bean)
                        .getMessage());
                CountDownTextView countDownTextView = new CountDownTextView(verificate_text, "重新发送", 60, 1);
                // When the countdown ends the send-code text is made clickable again, so another
                // code can be requested.
                countDownTextView.setOnFinishListener(new CountDownTextView.OnFinishListener() {
                    @Override
                    public void finish() {
                        verificate_text.setClickable(true);
                    }
                });
                countDownTextView.start();
            }

            @Override
            public void onError(String code, String message) {
                // Unlike the failure path, this shows the server's message itself instead of
                // calling the base handler.
                ToastUtils.showShortToast(message);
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

    /*
    请求验证码
     */
    private void getKaptchaImage() {
        ((BaseActivity) mActivity).showProgress(false);
        // Only the device id is sent; sendImageCode sends the same device id with the captcha
        // answer.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", DeviceUtils.getDeviceId(mActivity));
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(
                Constants.KAPTCHA_IMAGE, params);
        requestInfo.setRequestCallBack(new PResponseCallBack(ImageBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                ((BaseActivity) mActivity).dissmissProgress();
                // decodeByteArray returns null for bytes that are not an image, in which case
                // setImageBitmap clears the view.
                byte[] bitmapArray = Base64.decode(((ImageBean) bean).databody.imagebase64,
                        Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                        bitmapArray.length);
                image_verification_code_iv.setImageBitmap(bitmap);
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showShortToast(message);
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
