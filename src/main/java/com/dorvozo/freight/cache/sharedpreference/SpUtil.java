/*
 * Wraps one private preferences file named config behind static getters and putters; init must run
 * first, as BaseApplication.onCreate does, because every method uses the static sp it sets.
 */
package com.dorvozo.freight.cache.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences，init在应用启动时调用
 */
public class SpUtil {

	private static final String NAME = "config";
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is dropped.
		sp.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
