// Stand-in for iFlytek MSC's SpeechUser: no speech service here; a login always succeeds and is
// answered on the main looper.
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {
	private static SpeechUser user;

	private SpeechUser() {
	}

	public static synchronized SpeechUser getUser() {
		if (user == null) {
			user = new SpeechUser();
		}
		return user;
	}

	public void login(Context context, String userName, String password, String params,
			final SpeechListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCompleted(null);
			}
		});
	}
}
