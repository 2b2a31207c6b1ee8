/*
 * Registers a new account by phone number in three steps: a picture captcha, an SMS code, then the
 * sign-up form. Tapping the send-code text checks the number and opens a popup whose image
 * getKaptchaImage fetches for this device. Confirming the popup calls sendVerifyCode, which on
 * success closes the popup and starts a countdown on the send-code text. Submitting checks the
 * form in order and calls registHttp, which stores the returned token and user id and finishes
 * with result 2001. The mobile field carries the number from the click handlers to the requests.
 */
package com.dorvozo.freight.logistics.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.activity.WebActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.common.view.CountDownTextView;
import com.dorvozo.freight.logistics.login.bean.ImageBean;
import com.dorvozo.freight.logistics.login.bean.RegisterMobileBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DeviceUtils;
import com.dorvozo.freight.logistics.utils.FormUtils;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.util.HashMap;

/**
 * 注册。由LoginFragment以请求码2001启动，注册成功后以结果码2001结束，登录页随之关闭
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	TextView center_title;
	ImageView left_back;
	EditText user_name_edit;
	EditText verificate_code_edit;
	TextView verificate_text;
	EditText user_password_edit;
	EditText invite_code_edit;
	CheckBox argree_soft_agreement;
	TextView soft_licence_agreement;
	Button submit_btn;
	/**
	 * Points into the current captcha popup. It is assigned when the popup opens, and each image
	 * that arrives is drawn into it.
	 */
	ImageView image_verification_code_iv;
	/**
	 * Stripped of spaces and re-read on each send-code or submit tap; sendVerifyCode and
	 * registHttp use this value, not the edit text.
	 */
	String mobile = "";

	@Override
	public void initView() {
		setContentView(R.layout.regist);
		left_back = (ImageView) findViewById(R.id.left_back);
		center_title = (TextView) findViewById(R.id.center_title);
		user_name_edit = (EditText) findViewById(R.id.user_name_edit);
		verificate_code_edit = (EditText) findViewById(R.id.verificate_code_edit);
		verificate_text = (TextView) findViewById(R.id.verificate_text);
		user_password_edit = (EditText) findViewById(R.id.user_password_edit);
		invite_code_edit = (EditText) findViewById(R.id.invite_code_edit);
		argree_soft_agreement = (CheckBox) findViewById(R.id.argree_soft_agreement);
		soft_licence_agreement = (TextView) findViewById(R.id.soft_licence_agreement);
		submit_btn = (Button) findViewById(R.id.submit_btn);
	}

	@Override
	public void initData() {
		center_title.setText("注册");
		left_back.setOnClickListener(this);
		verificate_text.setOnClickListener(this);
		soft_licence_agreement.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_back:
				onBackPressed();
				break;
			case R.id.verificate_text:
				// 手机号有效时先做图形验证，再发送短信验证码
				mobile = user_name_edit.getText().toString().replace(" ", "");
				if (FormUtils.isMobile(mobile)) {
					showImageVerification();
				} else {
					ToastUtils.showShortToast("请输入11位大陆手机号");
				}
				break;
			case R.id.soft_licence_agreement:// 用户协议
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "用户协议");
				intent.putExtra("url", Constants.H5_T_AGGREEMENT56);
				startActivity(intent);
				break;
			case R.id.submit_btn:
				// The checks run in this order and stop at the first failure, each with its own
				// toast: the number, then a code of at least 6 characters, then a trimmed password
				// of at least 6 characters, then the ticked agreement box.
				mobile = user_name_edit.getText().toString().replace(" ", "");
				if (!FormUtils.isMobile(mobile)) {
					ToastUtils.showShortToast("请输入11位大陆手机号");
				} else if (verificate_code_edit.getText().length() < 6) {
					ToastUtils.showShortToast("请输入6位验证码");
				} else if (user_password_edit.getText().toString().trim().length() < 6) {
					ToastUtils.showShortToast("请输入6~12位密码");
				} else if (!argree_soft_agreement.isChecked()) {
					ToastUtils.showShortToast("请阅读并同意用户协议");
				} else {
					registHttp();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The captcha popup is cleared before the activity finishes. The transition is set right
		// after finish so the closing animation uses these resources.
		PopupWindowUtils.clearPopupWindow();
		finish();
		overridePendingTransition(R.anim.tran_pre_enter, R.anim.tran_pre_exit);
	}

	/**
	 * 图形验证码弹窗
	 */
	private void showImageVerification() {
		// 图片异步返回，成功后画到下面取到的image_verification_code_iv
		getKaptchaImage();
		// The popup opens at once, while the image request may still be running.
		View popView = PopupWindowUtils.showPopupWithLayout(R.layout.popup_regist_image_verification, this);
		final EditText image_verification_code_et = (EditText) popView
				.findViewById(R.id.image_verification_code_et);
		image_verification_code_iv = (ImageView) popView
				.findViewById(R.id.image_verification_code_iv);
		// 点击图片换一张
		image_verification_code_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getKaptchaImage();
			}
		});
		popView.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowUtils.cancelPopup(RegistActivity.this);
			}
		});
		popView.findViewById(R.id.popup_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fewer than 4 trimmed characters is rejected here without a request; otherwise
				// the trimmed text is sent as the captcha.
				if (image_verification_code_et.getText().toString().trim().length() < 4) {
					ToastUtils.showShortToast("图形验证码错误，请重新输入");
				} else {
					sendVerifyCode(image_verification_code_et.getText().toString().trim());
				}
			}
		});
	}

	/*
	请求图形验证码
	 */
	private void getKaptchaImage() {
		showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		// The same device id is sent again with the typed answer in sendVerifyCode.
		params.put("device_id", DeviceUtils.getDeviceId(this));
		RequestInfo requestInfo = postRequestInfo(Constants.KAPTCHA_IMAGE, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(ImageBean.class, false, this) {
			@Override
			public void onSuccess(BaseBean bean) {
				dissmissProgress();
				// The response carries the image as Base64 text. It is decoded to bytes, then to a
				// bitmap for the popup's image view.
				byte[] bitmapArray = Base64.decode(((ImageBean) bean).databody.imagebase64,
						Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
						bitmapArray.length);
				image_verification_code_iv.setImageBitmap(bitmap);
			}

			@Override
			public void onError(String code, String message) {
				ToastUtils.showShortToast(message);
				dissmissProgress();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				dissmissProgress();
			}
		});
		sendVolleyRequest(requestInfo);
	}

	/**
	 * 提交图形验证码，发送注册短信验证码
	 */
	private void sendVerifyCode(String kaptcha) {
		showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);  //手机号码
		params.put("device_id", DeviceUtils.getDeviceId(this));
		params.put("kaptcha", kaptcha);  //图片验证码
		RequestInfo requestInfo = postRequestInfo(Constants.GET_REGIST_VERIFY_CODE, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false, this) {
			@Override
			public void onSuccess(BaseBean bean) {
				dissmissProgress();
				// 发送成功才关闭弹窗并开始倒计时
				PopupWindowUtils.cancelPopup(RegistActivity.this);
				ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
				// The send-code text is handed to the countdown, and its finish listener makes the
				// text clickable again.
				CountDownTextView countDownTextView = new CountDownTextView(verificate_text, "重新发送", 60, 1);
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
				// 弹窗保留，可重新输入图形验证码
				ToastUtils.showShortToast(message);
				dissmissProgress();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				dissmissProgress();
			}
		});
		sendVolleyRequest(requestInfo);
	}

	/**
	 * 提交注册
	 */
	private void registHttp() {
		showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		// 与登录相同，密码Base64后发送
		byte[] base64Bytes = Base64.encode(user_password_edit.getText().toString().trim().getBytes(), Base64.DEFAULT);
		params.put("password", new String(base64Bytes));
		// The SMS code is sent untrimmed, while the password and invite code are trimmed. An empty
		// invite code is still sent as an empty value.
		params.put("verify_code", verificate_code_edit.getText().toString());
		params.put("invite_code", invite_code_edit.getText().toString().trim());
		params.put("push_id", Constants.PUSH_ID);
		params.put("device_id", DeviceUtils.getDeviceId(this));
		params.put("device_type", "1");
		RequestInfo requestInfo = postRequestInfo(Constants.REGIST, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(RegisterMobileBean.class, false, this) {
			@Override
			public void onSuccess(BaseBean bean) {
				dissmissProgress();
				ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
				// 与登录相同，保存token和用户id
				SpUtil.putString("access_token", ((RegisterMobileBean) bean).databody.access_token);
				SpUtil.putString("user_id", ((RegisterMobileBean) bean).databody.user_id);
				// 结果码2001让登录页一并关闭
				setResult(2001);
				finish();
			}

			@Override
			public void onError(String code, String message) {
				super.onError(code, message);
				dissmissProgress();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				dissmissProgress();
			}
		});
		sendVolleyRequest(requestInfo);
	}
}
