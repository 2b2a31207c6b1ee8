// Stand-in for Umeng social share's UMQQSsoHandler (QQ sign-in).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
	private final String appId;
	private final String appKey;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}
}
