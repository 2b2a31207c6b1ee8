// Stand-in for Umeng social share's UMSsoHandler (a platform's sign-in handler): no sign-in runs
// here, since sharing goes through Android's own intent.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	protected UMSsoHandler() {
	}

	/** Nothing to sign in to, so nothing to register. */
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
