/*
 * Reads this app's versionCode from the package manager and gives 0 when the lookup fails, without
 * logging.
 */
package com.dorvozo.freight.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtil {

	/**
	 * @return 版本号(versionCode)，取不到时为0
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
