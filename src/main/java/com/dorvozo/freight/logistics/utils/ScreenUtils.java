/*
 * Offers screen size, an Activity's root view, dp conversion, and a process-wide guard that
 * rejects a second click within 500 ms.
 */
package com.dorvozo.freight.logistics.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dorvozo.freight.logistics.base.BaseApplication;

/**
 * 屏幕相关：尺寸、根布局、防止重复点击
 */
public class ScreenUtils {

	/**
	 * Shared by every caller, so a tap on one view also blocks a tap on another view within 500
	 * ms.
	 */
	private static long lastClickTime;

	/**
	 * 500毫秒内的再次点击视为重复点击
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// The time is stored only for accepted clicks: taps at 0, 300 and 600 ms accept 0, refuse
		// 300, then accept 600, since 600 − 0 ≥ 500.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}

	/**
	 * Activity的根布局，用作弹窗的父控件
	 */
	public static View getRootView(Context context) {
		// The context must be an Activity; any other kind fails the cast with ClassCastException.
		return ((Activity) context).getWindow().getDecorView();
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getWindowsWidth() {
		// Uses the application's display metrics, so no Activity is needed.
		return BaseApplication.getApplication().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(像素)
	 */
	public static int getWindowsHight() {
		return BaseApplication.getApplication().getResources().getDisplayMetrics().heightPixels;
	}
}
