/*
 * A CountDownTimer bound to a TextView: each tick disables clicks and shows the remaining seconds
 * before the finish text, and onFinish shows the finish text and calls the listener if one is set.
 */
package com.dorvozo.freight.logistics.common.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时按钮：计时期间TextView不可点击并显示剩余秒数，结束后显示finishText并回调OnFinishListener
 */
public class CountDownTextView extends CountDownTimer {

	private TextView textView;
	private String finishText;
	private OnFinishListener onFinishListener;

	/**
	 * @param textView 显示倒计时的控件
	 * @param finishText 结束后显示的文字，如"重新发送"
	 * @param totalSeconds 总秒数
	 * @param intervalSeconds 间隔秒数
	 */
	public CountDownTextView(TextView textView, String finishText, int totalSeconds, int intervalSeconds) {
		super(totalSeconds * 1000L, intervalSeconds * 1000L);
		this.textView = textView;
		this.finishText = finishText;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setClickable(false);
		// Adding 999 rounds up: 59,001 ms left shows 60, and 1 ms left shows 1, so 0 is never
		// shown.
		textView.setText((millisUntilFinished + 999) / 1000 + "秒后" + finishText);
	}

	@Override
	public void onFinish() {
		// Clickability stays as onTick left it; making the view clickable again is up to the
		// listener or the caller.
		textView.setText(finishText);
		if (onFinishListener != null) {
			onFinishListener.finish();
		}
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	/**
	 * 倒计时结束的回调
	 */
	public interface OnFinishListener {
		void finish();
	}
}
