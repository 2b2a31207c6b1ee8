/*
 * Reads facts about the app and device for other code: version name and code from the package
 * manager, the Android ID, the model name, whether this app owns the top task, and the navigation
 * bar's presence and height from framework resources. Each method stands alone and reads fresh
 * values on every call; package-lookup failures become "" or 0.
 */
package com.dorvozo.freight.logistics.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

/**
 * 设备及应用版本信息
 */
public class DeviceUtils {

	/**
	 * 版本名称，如 "1.0"
	 */
	public static String GetVersion(Context context) {
		try {
			// Looks up this app's own package, so the NameNotFoundException path is reached only
			// if that lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 版本号(versionCode)
	 */
	public static int getVersionCode(Context context) {
		try {
			// Same lookup as GetVersion, but returns the integer versionCode, or 0 on failure.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 设备标识(ANDROID_ID)，取不到时为空串
	 */
	public static String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ID is turned into "" so callers can concatenate or compare it without a null
		// check.
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 本应用是否在最前台
	 */
	public static boolean isTopActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one task, the most recent, and compares its top activity's package with
		// this app's package name.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty()
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	/**
	 * 是否有虚拟导航栏
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources resources = context.getResources();
		// getIdentifier returns 0 when the framework has no such resource, so the id > 0 test
		// keeps getBoolean from being called with an invalid id.
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && resources.getBoolean(id);
	}

	/**
	 * 虚拟导航栏高度(像素)
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		// Missing dimension resource yields 0 pixels rather than an exception.
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
}
