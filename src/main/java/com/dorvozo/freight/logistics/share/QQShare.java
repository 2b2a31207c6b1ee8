/*
 * Shares to QQ. initShare registers a QQ single-sign-on handler, and doshare fills QQ content with
 * the share text, title, icon and invitation link. It returns SHARE_MEDIA.QQ so that the base
 * class posts there, and every failure code maps to the same not-installed message.
 */
package com.dorvozo.freight.logistics.share;

import android.app.Activity;
import android.content.Context;

import com.dorvozo.freight.logistics.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.sso.UMQQSsoHandler;

/**
 * QQ分享
 *
 */
public class QQShare extends BaseShareControl {

	public QQShare(Context context) {
		super(context);
	}

	@Override
	public void initShare() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";

		// The cast requires the context given to the constructor to be an Activity; any other
		// Context throws ClassCastException during construction.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				(Activity) context, appId, appKey);
		qqSsoHandler.addToSocialSDK();
	}

	@Override
	protected SHARE_MEDIA doshare() {
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(resources.getString(R.string.share_text));
		qqShareContent.setTitle(resources.getString(R.string.share_title));//分享title
		qqShareContent.setShareImage(umImage);
		qqShareContent.setTargetUrl(getTargetUrl());
		mController.setShareMedia(qqShareContent);
		return SHARE_MEDIA.QQ;
	}

	@Override
	protected String getErrorMessage(int eCode) {
		return "没有安装QQ";
	}
}
