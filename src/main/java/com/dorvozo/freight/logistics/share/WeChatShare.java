/*
 * Shares to a WeChat chat. initShare registers a WeChat handler built from the app id and secret,
 * and doshare fills WeChat content with the share text, title, invitation link and icon. It
 * returns WEIXIN so that the base class posts there, and any failure code maps to the
 * not-installed message.
 */
package com.dorvozo.freight.logistics.share;

import android.content.Context;

import com.dorvozo.freight.logistics.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 微信分享
 * 
 */
public class WeChatShare extends BaseShareControl {

	public WeChatShare(Context context) {
		super(context);
	}

	@Override
	public void initShare() {
		// 添加微信分享
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";

		// Uses the same id and secret as WeChatCircleShare, but without circle mode.
		UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
		wxHandler.addToSocialSDK();
	}

	@Override
	protected SHARE_MEDIA doshare() {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(resources.getString(R.string.share_text));
		weixinContent.setTitle(resources.getString(R.string.share_title));
		weixinContent.setTargetUrl(getTargetUrl());
		weixinContent.setShareImage(umImage);
		mController.setShareMedia(weixinContent);
		return SHARE_MEDIA.WEIXIN;
	}

	@Override
	protected String getErrorMessage(int eCode) {
		return "没有安装微信";
	}
}
