/*
 * Shows and hides the soft keyboard. The static imm is fetched from the application when the class
 * first loads, so BaseApplication must be ready before any call. showSoftKeyboard and hintSoft
 * fetch their own manager from the given context instead.
 */
package com.dorvozo.freight.logistics.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorvozo.freight.logistics.base.BaseApplication;

/**
 * 软键盘工具类
 */
public class SoftInputUtils {
	static InputMethodManager imm=(InputMethodManager) BaseApplication.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
	/**
	 * 显示输入法，光标移到末尾
	 * 
	 * @param mEt
	 */
	public static void showInput(EditText mEt) {
		mEt.requestFocus();
		if (TextUtils.isEmpty(mEt.getText().toString())) {
			mEt.setHint(" ");
		}
		// Puts the cursor after the last character before asking for the keyboard.
		mEt.setSelection(mEt.length());
		imm.showSoftInput(mEt, 0);
	}
	/**
	 * Hide soft keyboard.
	 * 
	 * @param context
	 *            the context
	 */
	public static void hideSoftKeyboard(Activity context) {
		// Nothing happens when no view in the activity has focus or the focused view has no window
		// token.
		if (imm.isActive() && context.getCurrentFocus() != null) {

			if (context.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 更改软键盘的状态
	 * 
	 * @param context
	 * @param view
	 */
	public static void showSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public static void hintSoft(Context context, View view) {
		view.requestFocus();
		view.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
