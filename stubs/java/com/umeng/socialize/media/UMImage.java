// Stand-in for Umeng social share's UMImage: an image (a drawable resource) attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
