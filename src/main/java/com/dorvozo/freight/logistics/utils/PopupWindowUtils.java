/*
 * Builds bottom-anchored popups (phone pickers, prompts, an image preview) and one anchored
 * dropdown. Most of them share the single static popupView through getPopWindow, which swaps in
 * new content instead of making a new window. getPopWindow first dismisses the dropdown in
 * popWindow_contract, so only one popup shows at a time. cancelPopup and dismissPop hide the
 * shared window but keep it for reuse, while clearPopupWindow dismisses and drops both. Every show
 * method casts its Context to Activity to hide the keyboard first, so callers must pass an
 * Activity.
 */
package com.dorvozo.freight.logistics.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.common.view.RequestPopView;

public class PopupWindowUtils {

	/**
	 * Separate dropdown window, created anew by each showContractPopup call; getPopWindow and
	 * clearPopupWindow dismiss it.
	 */
	private static PopupWindow popWindow_contract;

	/**
	 * 清除弹窗信息
	 */
	public static void clearPopupWindow() {
		if (popupView != null) {
			if (popupView.isShowing()) {
				popupView.dismiss();
			}
			// Dropping the reference makes the next getPopWindow build a fresh window instead of
			// reusing this one.
			popupView = null;
		}

		if (popWindow_contract != null) {
			if (popWindow_contract.isShowing()) {
				popWindow_contract.dismiss();
			}
			popWindow_contract = null;
		}

	}

	/**
	 * 打开拨号界面
	 * 
	 * @param phone
	 * @param context
	 */
	private static void callPhone(String phone, Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		// NEW_TASK lets a non-Activity context start the dialer. ACTION_DIAL only fills in the
		// number, so the user still places the call.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * 只有一个手机号码点击打电话
	 * 
	 * @param phone
	 * @param context
	 */
	public static void callMobile(final String phone, final Context context) {
		// One-number picker: tapping the number opens the dialer and closes the popup, while
		// cancel only closes it.
		View pop_select_phone_layout = showPopupWithLayout(R.layout.pop_select_phone_layout_one, context);
		TextView tv_mobilephone = (TextView) pop_select_phone_layout.findViewById(R.id.tv_mobilephone_one);
		tv_mobilephone.setText(phone);
		TextView cancle_button = (TextView) pop_select_phone_layout.findViewById(R.id.cancle_button);
		cancle_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancelPopup(context);
			}
		});
		tv_mobilephone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				callPhone(phone, context);
				cancelPopup(context);
			}
		});
	}

	/**
	 * 有两个手机号码时候，点击打电话
	 * 
	 * @param phone
	 * @param fixMobile
	 * @param context
	 */
	public static void call2Mobile(final String phone, final String fixMobile, final Context context) {
		// Two-number picker: each row dials its own number, then the shared popup is dismissed.
		View pop_select_phone_layout = showPopupWithLayout(R.layout.pop_select_phone_layout, context);
		TextView tv_mobilephone = (TextView) pop_select_phone_layout.findViewById(R.id.tv_mobilephone);
		tv_mobilephone.setText(phone);

		TextView tv_fix_phone = (TextView) pop_select_phone_layout.findViewById(R.id.tv_fix_phone);
		tv_fix_phone.setText(fixMobile);
		tv_mobilephone.setText(phone);
		TextView cancle_button = (TextView) pop_select_phone_layout.findViewById(R.id.cancle_button);
		cancle_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancelPopup(context);
			}
		});

		tv_mobilephone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				callPhone(phone, context);
				cancelPopup(context);
			}
		});

		tv_fix_phone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				callPhone(fixMobile, context);
				cancelPopup(context);
			}
		});
	}

	public static View showRequestWindow(String msg, Context context, boolean showSure) {
		// Shown without a dim background; the view is returned so the caller can keep working with
		// it.
		RequestPopView requestPopView = new RequestPopView(context, showSure);
		requestPopView.setContentText(msg);
		showPopupViewNoBackGround(requestPopView, context);
		return requestPopView;
	}

	public static void dismissPop() {
		if (popupView != null) {
			// Only hides the shared window; the instance stays for the next getPopWindow call.
			popupView.dismiss();
		}
	}

	/**
	 * Shared window reused by getPopWindow; it is public, so other code can read or dismiss it.
	 */
	public static PopupWindow popupView;

	/**
	 * 只创建一个PopupWindow，切换不同布局文件给它使用
	 * 
	 * @param view
	 * @return
	 */
	private static PopupWindow getPopWindow(View view) {
		if (popWindow_contract != null) {
			popWindow_contract.dismiss();
		}
		// In the reuse case, the existing window just gets the new content. On first use a
		// focusable MATCH_PARENT by MATCH_PARENT window is built, so any background set afterwards
		// covers the whole screen.
		if (popupView != null) {
			popupView.setContentView(view);
		} else {
			popupView = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		}
		popupView.setFocusable(true);
		return popupView;
	}

	public static View showContractPopup(int layoutId, View anchor, Context context) {
		// Throws ClassCastException if context is not an Activity.
		SoftInputUtils.hideSoftKeyboard((Activity) context);
		View view = LayoutInflater.from(context).inflate(layoutId, null);

		// The width is 147 dp converted to pixels; the height wraps the content.
		popWindow_contract = new PopupWindow(view, DensityUtil.dip2px(context, 147), LayoutParams.WRAP_CONTENT, true);
		// 设置弹出动画
		popWindow_contract.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		// 设置透明背景
		popWindow_contract.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		// 设置可获取焦点
		popWindow_contract.setFocusable(true);
		// 点击外部关闭该popupWindow，前提是要设置setFocusable(true)，否则没有效果
		popWindow_contract.setOutsideTouchable(true);
		// 在锚点下方显示
		popWindow_contract.showAsDropDown(anchor);
		// Returns the inflated view so the caller can find and bind its child views.
		return view;
	}

	/**
	 * 显示加载布局
	 * 
	 * @param mLayoutId
	 * @param context
	 */
	public static View showPopupWithLayout(int mLayoutId, Context context) {
		SoftInputUtils.hideSoftKeyboard((Activity) context);
		View view = LayoutInflater.from(context).inflate(mLayoutId, null);
		// The inflated layout replaces whatever the shared window showed before. The 0xb0 alpha
		// set below is 176 of 255, about 69% opaque black.
		PopupWindow popWindow = getPopWindow(view);

		// 设置弹出动画
		popWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		// 半透明黑色背景
		popWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 在底部显示popupWindow
		popWindow.showAtLocation(ScreenUtils.getRootView(context), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// 点击外部不关闭该popupWindow
		popWindow.setOutsideTouchable(false);
		return view;
	}

	/**
	 * 显示contentView
	 * 
	 * @param view
	 * @param context
	 */
	public static PopupWindow showPopupWithView(View view, Context context) {
		SoftInputUtils.hideSoftKeyboard((Activity) context);
		// Same as showPopupWithLayout but for a ready-made view, and it returns the window instead
		// of the view.
		PopupWindow popWindow = getPopWindow(view);

		// 设置弹出动画
		popWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		// 半透明黑色背景
		popWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 在底部显示popupWindow
		popWindow.showAtLocation(ScreenUtils.getRootView(context), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// 设置可获取焦点
		popWindow.setFocusable(true);
		return popWindow;
	}

	/**
	 * 显示contentView，无背景
	 * 
	 * @param view
	 * @param context
	 */
	public static PopupWindow showPopupViewNoBackGround(View view, Context context) {
		SoftInputUtils.hideSoftKeyboard((Activity) context);
		PopupWindow popWindow = getPopWindow(view);
		// 设置弹出动画
		popWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		// A null background means no dim layer behind the content.
		popWindow.setBackgroundDrawable(null);
		// 在底部显示popupWindow
		try {
			// Any exception from showing is printed, and the window is still returned.
			popWindow.showAtLocation(ScreenUtils.getRootView(context), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// 设置可获取焦点
			popWindow.setFocusable(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return popWindow;
	}

	/**
	 * This is an instance method, unlike the rest, so it needs a PopupWindowUtils object. The
	 * context must be a BaseActivity, whose image loader fills iv_image_show from imagePath.
	 */
	public View showImagePopup(String imagePath, Context context) {
		SoftInputUtils.hideSoftKeyboard((Activity) context);
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_image, null);
		ImageView iv_image_show = (ImageView) view.findViewById(R.id.iv_image_show);
		((BaseActivity) context).getImageLoader().displayImage(imagePath, iv_image_show);
		PopupWindow popWindow = getPopWindow(view);
		// 半透明黑色背景
		popWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		popWindow.showAtLocation(ScreenUtils.getRootView(context), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		return view;
	}

	/**
	 * 退出popup的显示，控件隐藏
	 * 
	 * @param context
	 */
	public static void cancelPopup(Context context) {
		// Dismisses only the shared window; a dropdown from showContractPopup stays open.
		SoftInputUtils.hideSoftKeyboard((Activity) context);
		if (popupView != null) {
			popupView.dismiss();
		}
	}

	public static void showPopCheckWindow(String phoneNumber, final Context context, OnClickListener onclicklistener) {
		View popView = showPopupWithLayout(R.layout.popupwindow_check, context);
		TextView popup_phone_number = (TextView) popView.findViewById(R.id.popup_phone_number);
		popup_phone_number.setText(phoneNumber);
		popView.findViewById(R.id.popup_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelPopup(context);
			}
		});
		// The confirm button gets the caller's listener as is, so closing the popup after
		// confirming is up to that listener.
		popView.findViewById(R.id.popup_sure).setOnClickListener(onclicklistener);
	}
}
