// Stand-in for Umeng social share's UMSocialService: no social service here. directShare hands
// the text to Android's own intent (SMS: ACTION_SENDTO "smsto:" with "sms_body"; the others:
// ACTION_SEND text/plain) and answers the listener on the main looper: 200 when an app took it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

/**
 * Keeps one config, entity and share content per service. directShare calls onStart at once on the
 * caller's thread, starts the intent, then posts onComplete with this same entity. This differs
 * from the Umeng SDK, which sends the share through each platform itself.
 */
public class UMSocialService {
	private static final int STATUS_SHARED = 200;
	/** No app on the device takes the share. */
	private static final int STATUS_NOT_SHARED = 500;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private BaseShareContent content;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		this.content = content;
	}

	public void directShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		final int status = handOver(context, platform) ? STATUS_SHARED : STATUS_NOT_SHARED;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, status, entity);
			}
		});
	}

	private boolean handOver(Context context, SHARE_MEDIA platform) {
		String text = content == null || content.getShareContent() == null ? "" : content.getShareContent();
		Intent intent;
		if (platform == SHARE_MEDIA.SMS) {
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
		} else {
			String url = content == null ? null : content.getTargetUrl();
			if (url != null && url.length() > 0 && !text.contains(url)) {
				text = text.length() == 0 ? url : text + " " + url;
			}
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			String title = content == null ? null : content.getTitle();
			if (title != null && title.length() > 0) {
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
			}
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
