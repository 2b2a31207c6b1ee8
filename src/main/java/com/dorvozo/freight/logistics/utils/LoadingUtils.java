/*
 * Shows and hides one loading spinner as a system-alert overlay window. Its state is kept in
 * static fields, so any screen can call showPopupWindow and later hidePopupWindow. The isShown
 * flag turns a second show into a no-op until a hide has removed the view.
 */
package com.dorvozo.freight.logistics.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorvozo.freight.logistics.R;

public class LoadingUtils {

	private static final String LOG_TAG = "WindowUtils";
	private static View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	public static Boolean isShown = false;

	public static void showPopupWindow(Context context) {
		if (isShown) {
			Log.i(LOG_TAG, "return cause already shown");
			return;
		}
		isShown = true;
		Log.i(LOG_TAG, "showPopupWindow");
		// The window manager comes from the application context, while the layout is inflated with
		// the caller's context.
		mContext = context.getApplicationContext();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// 获取浮动窗口视图所在布局
		mView = setUpView(context);

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		// 类型
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		// 设置效果为背景透明.
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity=Gravity.CENTER;
		// TYPE_SYSTEM_ALERT needs the overlay permission. Because isShown is already true, a
		// failure here leaves later shows returning early.
		mWindowManager.addView(mView, params);
		Log.i(LOG_TAG, "add view");
	}

	public static void hidePopupWindow() {
		Log.i(LOG_TAG, "hide " + isShown + ", " + mView);
		if (isShown && null != mView) {
			Log.i(LOG_TAG, "hidePopupWindow");
			mWindowManager.removeView(mView);
			mView = null;
			isShown = false;
		}
	}

	private static View setUpView(final Context context) {
		Log.i(LOG_TAG, "setUp view");
		View view = LayoutInflater.from(context).inflate(R.layout.loading, null);
		ImageView loadingImage = (ImageView) view.findViewById(R.id.loading_iv);
		// The cast requires the background of loading_iv to be an AnimationDrawable; starting it
		// runs the frames while the window is shown.
		AnimationDrawable animation = (AnimationDrawable) loadingImage.getBackground();
		animation.start();
		return view;
	}

}
