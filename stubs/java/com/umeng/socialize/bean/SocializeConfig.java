// Stand-in for Umeng social share's config (SocializeConfig). This stand-in shows no toasts,
// keeps no global listeners and starts no sign-in activity for a result, so no request code is
// ever one of its handlers'.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void cleanListeners() {
	}

	public void closeToast() {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
