/*
 * Shares by SMS. The message body is the share text followed by the invitation link with no
 * separator between them, and no title or image is set. The base class shows no toast when the
 * reported platform is SMS, so the text from getErrorMessage only matters if another platform is
 * reported.
 */
package com.dorvozo.freight.logistics.share;

import android.content.Context;

import com.dorvozo.freight.logistics.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.sso.SmsHandler;

/**
 * 短信分享
 * 
 */
public class SmsShare extends BaseShareControl {

	public SmsShare(Context context) {
		super(context);
	}

	@Override
	public void initShare() {
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
	}

	@Override
	protected SHARE_MEDIA doshare() {
		SmsShareContent smsContent = new SmsShareContent();
		smsContent.setShareContent(resources.getString(R.string.share_text) + getTargetUrl() );
		mController.setShareMedia(smsContent);
		return SHARE_MEDIA.SMS;
	}

	@Override
	protected String getErrorMessage(int eCode) {
		return "短信分享失败!";
	}

}
