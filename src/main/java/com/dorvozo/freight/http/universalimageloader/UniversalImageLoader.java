/*
 * Configures the global ImageLoader singleton with three loader threads and a 50 MB (52,428,800
 * byte) disk cache; BaseApplication.onCreate calls it before any activity starts.
 */
package com.dorvozo.freight.http.universalimageloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载框架初始化
 */
public class UniversalImageLoader {

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
