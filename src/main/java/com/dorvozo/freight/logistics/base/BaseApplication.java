/*
 * Keeps a static reference to the application and, in onCreate, prepares the preferences wrapper,
 * the global image loader and JPush before any activity runs.
 */
package com.dorvozo.freight.logistics.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.universalimageloader.UniversalImageLoader;

/**
 * 应用的Application：进程启动时初始化SharedPreferences、图片加载器和推送
 */
public class BaseApplication extends Application {

	private static BaseApplication application;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code reached from the init calls below can already use getApplication.
		application = this;
		SpUtil.init(this);
		UniversalImageLoader.initImageLoader(this);
		JPushInterface.init(this);
	}

	/**
	 * 全局的Application，可作Context使用
	 */
	public static BaseApplication getApplication() {
		return application;
	}
}
