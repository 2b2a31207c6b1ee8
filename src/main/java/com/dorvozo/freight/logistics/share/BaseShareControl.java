/*
 * Runs a one-shot social share: constructing a subclass starts the share at once. The constructor
 * fetches the social service, loads the launcher icon into umImage and lets the subclass register
 * its platform handler. It then has the subclass build the content and shares straight to the
 * platform that doshare returns, with this object as the post listener. onComplete reports the
 * outcome by toast, and getTargetUrl builds the link that subclasses put into their content.
 */
package com.dorvozo.freight.logistics.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.logistics.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 分享基类
 * 
 */
public abstract class BaseShareControl implements SocializeListeners.SnsPostListener {
	public UMImage umImage;
	public Context context;
	public UMSocialService mController;
	public Resources resources;

	/**
	 * initShare and doshare run inside this constructor, before any subclass field initializer or
	 * constructor body, so overrides may rely only on the fields set here. getShareIcon runs first
	 * so that umImage is ready when doshare reads it.
	 */
	protected BaseShareControl(Context context) {
		this.context = context;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		resources = context.getResources();
		getShareIcon();
		initShare();
		shareCallback(doshare());
	}

	/**
	 * 分享数据初始化
	 */
	abstract public void initShare();

	/**
	 * 执行分享任务
	 */
	abstract protected SHARE_MEDIA doshare();

	/**
	 * 分享失败提醒
	 */
	protected abstract String getErrorMessage(int eCode);

	/**
	 * 获取分享图标
	 * 
	 */
	protected UMImage getShareIcon() {
		if (null == umImage) {
			umImage = new UMImage(context, R.drawable.ic_launcher);
		}
		return umImage;
	}

	/**
	 * Clears the listeners configured earlier on the controller and turns off its toasts, leaving
	 * user feedback to onComplete below.
	 */
	private void shareCallback(SHARE_MEDIA plantfrom) {
		mController.getConfig().cleanListeners();
		mController.getConfig().closeToast();
		mController.directShare(this.context, plantfrom, this);
	}

	@Override
	public void onStart() {

	}

	/**
	 * Example: code 200 on QQ toasts the success text, while code 500 on WEIXIN toasts whatever
	 * getErrorMessage(500) returns.
	 */
	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode,
			SocializeEntity entity) {
		// SMS不弹提示
		// 错误码40000时也不弹Toast提示
		if (platform != SHARE_MEDIA.SMS) {
			String showText = "分享成功";
			if (eCode != 200) {
				showText = getErrorMessage(eCode);
			}
			if (eCode != 40000) {
				Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 这个方法必须在分享的Activity的onActivityResult中调用
	 */
	public void setSSOHandler(int requestCode, int resultCode, Intent data) {
		// A request code with no registered handler gives null, and the result is then ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 获取分享的链接
	 */
	public String getTargetUrl() {
		// Example: with a stored mobile of 12345, the link becomes share_url followed by
		// ?invitation_code=12345. With no stored value, or an empty one, the bare share_url is
		// returned.
		String url = resources.getString(R.string.share_url);
		String mobile = SpUtil.getString("mobile", null);
		if (!TextUtils.isEmpty(mobile)) {
			url = url + "?invitation_code=" + mobile; // 推荐码
		}
		return url;
	}
}
