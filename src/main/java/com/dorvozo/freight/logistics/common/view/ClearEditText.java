/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and text, and empties itself when a tap is released over that icon. Text changes and focus
 * changes both call updateCleanable; the icon is the layout's drawableRight if one was set,
 * otherwise a bundled delete drawable.
 */
package com.dorvozo.freight.logistics.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dorvozo.freight.logistics.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 布局中设置了drawableRight时用它，否则用默认的删除图标
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.edit_delete_iv);
		}
		// setCompoundDrawables needs drawables whose bounds are already set, so the bounds are set
		// here once.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		updateCleanable(length(), hasFocus());
	}

	/**
	 * 根据内容长度和焦点显示或隐藏清除图标
	 */
	public void updateCleanable(int length, boolean hasFocus) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = (length > 0 && hasFocus) ? mClearDrawable : null;
		// The left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时设置文字也会调到这里，此时图标还未初始化
		if (mClearDrawable != null) {
			updateCleanable(text.length(), hasFocus());
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (mClearDrawable != null) {
			updateCleanable(length(), focused);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在清除图标上时清空内容
			int right = getWidth() - getPaddingRight();
			if (event.getX() >= right - mClearDrawable.getIntrinsicWidth() && event.getX() <= right) {
				setText("");
			}
		}
		// The event still goes to EditText, so cursor and focus handling run as usual.
		return super.onTouchEvent(event);
	}
}
