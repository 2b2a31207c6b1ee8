/*
 * Shares to the WeChat moments feed. initShare registers a WeChat handler in circle mode, and
 * doshare builds circle content with the text, icon and invitation link. It returns WEIXIN_CIRCLE
 * so that the base class posts there.
 */
package com.dorvozo.freight.logistics.share;

import android.content.Context;

import com.dorvozo.freight.logistics.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

/**
 * 微信朋友圈分享
 *
 */
public class WeChatCircleShare extends BaseShareControl {
	public WeChatCircleShare(Context context) {
		super(context);
	}

	@Override
	public void initShare() {
		// 添加微信分享
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";

		UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
		// The circle flag is the only difference from the handler that WeChatShare registers with
		// the same id and secret.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	protected SHARE_MEDIA doshare() {
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(resources.getString(R.string.share_text));
		// 设置朋友圈title
		circleMedia.setTitle(resources.getString(R.string.share_text));
		circleMedia.setShareImage(umImage);
		circleMedia.setTargetUrl(getTargetUrl());
		mController.setShareMedia(circleMedia);
		return SHARE_MEDIA.WEIXIN_CIRCLE;
	}

	@Override
	protected String getErrorMessage(int eCode) {
		return "没有安装微信";
	}
}
