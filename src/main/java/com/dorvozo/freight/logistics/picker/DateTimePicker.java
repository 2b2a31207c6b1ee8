package com.dorvozo.freight.logistics.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.utils.NumberPickerUtil;

import java.util.Calendar;

/**
 * 日期选择器
 * 
 */
@SuppressLint("NewApi")
public class DateTimePicker extends FrameLayout {

	/**
	 * 年份选择器的控件
	 */
	private final NumberPicker mDateSpinner;

	/**
	 * 月份选择器的控件
	 */
	private final NumberPicker mMonthSpinner;

	/**
	 * 日选择器的控件
	 */
	private final NumberPicker mDaySpinner;

	/**
	 * 显示年份数组
	 */
	private String[] mDateDisplayValues = new String[5];

	/**
	 * 显示月份数组
	 */
	private String[] mHourSpinnerValues = new String[12];

	/**
	 * 显示日数组
	 */
	private String[] mMinuteSpinnerValues = new String[31];

	/**
	 * 当前选中的年份
	 */
	private int mYear;

	/**
	 * 当前选中的月份
	 */
	private int mMonth;

	/**
	 * 当前选中的日
	 */
	private int mDay;

	/**
	 * 起始年份
	 */
	private int mBaseYear;

	/**
	 * 当前时间
	 */
	private Calendar mDate;

	/**
	 * 选中时间后的回掉
	 */
	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public DateTimePicker(Context context, TextView tv_date) {
		super(context);

		this.mDate = Calendar.getInstance();
		this.mDate.setTimeInMillis(System.currentTimeMillis());
		this.mMonth = this.mDate.get(Calendar.MONTH) + 1;
		this.mDay = this.mDate.get(Calendar.DAY_OF_MONTH);
		/*******	初始化view************/
		inflate(context, R.layout.datedialog, this);

		/******	year *****************/
		mDateSpinner = (NumberPicker) findViewById(R.id.np_date);
		((EditText) mDateSpinner.getChildAt(0)).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(mDateSpinner);
		mDateSpinner.setMinValue(0);
		mDateSpinner.setMaxValue(4);
		updateDateControl();
		mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);

		/******** Month ******************/
		mMonthSpinner = (NumberPicker) findViewById(R.id.np_hour);
		((EditText) mMonthSpinner.getChildAt(0)).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(mMonthSpinner);
		mMonthSpinner.setMaxValue(12);
		mMonthSpinner.setMinValue(1);
		mMonthSpinner.setValue(mMonth);
		updateHourControl();
		mMonthSpinner.setOnValueChangedListener(mOnHourChangedListener);

		/*****	 Day ******************/
		mDaySpinner = (NumberPicker) findViewById(R.id.np_minute);
		((EditText) mDaySpinner.getChildAt(0)).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(mDaySpinner);
		dayControl(mMonth);
		/****	从界面中截取时间	********/

		if (tv_date.getText() != null
				&& tv_date.getText().toString() != null
				&& !TextUtils.isEmpty(tv_date.getText().toString().trim())
				&& !tv_date.getText().toString().contains("24小时")) {
			String s = tv_date.getText().toString().trim();
			String[] split = s.split("-");
			if (split.length < 3) {
				split = s.split("—");
			}
			if (split.length >= 3) {

				int value1 = NumberPickerUtil.getValueForString(s,
						this.mDateDisplayValues);
				int value2 = NumberPickerUtil.getValueForStringDateTime(
						split[1], this.mHourSpinnerValues);
				int value3 = NumberPickerUtil.getValueForStringDateTime(
						split[2], this.mMinuteSpinnerValues);
				this.mDateSpinner.setValue(value1);
				this.mMonthSpinner.setValue(value2);
				// The day range is that of the year and month read, not of the current month.
				this.mDate.set(Calendar.YEAR, this.mDateSpinner.getValue() + mBaseYear);
				dayControl(this.mMonthSpinner.getValue());
				this.mDaySpinner.setValue(value3);
				mYear = this.mDateSpinner.getValue() + mBaseYear;
				mMonth = this.mMonthSpinner.getValue();
				this.mDate.set(Calendar.MONTH, this.mMonth - 1);
				mDay = this.mDaySpinner.getValue();
			}
		}

	}

	/**
	 * 控制 “日” Picker
	 */
	private void dayControl(int mon) {
		this.mDate.set(Calendar.MONTH, mon - 1);
		this.mDate.set(Calendar.DAY_OF_MONTH, 1);

		this.mDate.add(Calendar.MONTH, 1);
		this.mDate.add(Calendar.DAY_OF_MONTH, -1);

		mDaySpinner.setMaxValue(mDate.get(Calendar.DAY_OF_MONTH));
		mDaySpinner.setMinValue(1);
		mDay = Math.min(mDay, mDate.get(Calendar.DAY_OF_MONTH));
		mDaySpinner.setValue(mDay);
		updateMinuteControl();
		mDaySpinner.setOnValueChangedListener(mOnMinuteChangedListener);
	}

	/**
	 * 更新日选择控件显示
	 */
	private void updateMinuteControl() {

		for (int i = 0; i < mMinuteSpinnerValues.length; i++) {
			mMinuteSpinnerValues[i] = String.valueOf(i + 1) + "日";
		}
		mDaySpinner.setDisplayedValues(mMinuteSpinnerValues);
		mDaySpinner.invalidate();
	}

	/**
	 * 更新月份选择控件显示
	 */
	private void updateHourControl() {

		for (int i = 0; i < 12; i++) {
			mHourSpinnerValues[i] = String.valueOf(i + 1) + "月";
		}
		mMonthSpinner.setDisplayedValues(mHourSpinnerValues);
		mMonthSpinner.invalidate();
	}

	/**
	 * 更新年份选择控件显示
	 */
	private void updateDateControl() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());

		mDateSpinner.setDisplayedValues(null);

		for (int i = 0; i < mDateDisplayValues.length; ++i) {
			mBaseYear = cal.get(Calendar.YEAR);
			mDateDisplayValues[i] = (String) DateFormat.format("yyyy年", cal);
			mDateDisplayValues[i] = (mBaseYear + i) + "年";
		}

		mDateSpinner.setDisplayedValues(mDateDisplayValues);
		mDateSpinner.invalidate();
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		this.mOnDateTimeChangedListener = callback;
	}

	/**
	 * 当时间发生变化时的回掉
	 */
	private void onDateTimeChanged() {
		mDay = mDay % 31 == 0 ? 31 : mDay % 31;
		mMonth = mMonth % 12 == 0 ? 12 : mMonth % 12;
		mYear = mYear == 0 ? mBaseYear : mYear;
		if (mOnDateTimeChangedListener != null) {
			this.mOnDateTimeChangedListener.onDateTimeChanged(this, mYear,
					mMonth, mDay, getSelectTime());
		}
	}

	/**
	 * 返回选中的时间
	 * 
	 * @return
	 */
	public long getSelectTime() {
		this.mDate.set(Calendar.YEAR, mBaseYear + mDateSpinner.getValue());

		this.mDate.set(Calendar.DAY_OF_MONTH, mDay + 1);
		mDate.set(Calendar.HOUR_OF_DAY, 0);
		mDate.set(Calendar.MINUTE, 0);
		mDate.set(Calendar.SECOND, 0);

		return this.mDate.getTimeInMillis();
	}

	public String getCurrentDate() {
		mYear = mBaseYear + mDateSpinner.getValue();
		return mYear + "-" + mMonth + "-" + mDay;
	}

	/**
	 * 年份选择的回掉监听器
	 */
	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {
		/**
		 * picker 当前的 picker对象 oldVal 上次的值 newVal 当前的值
		 */
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mYear = mDateSpinner.getValue() + mBaseYear;
			// February's length follows the year picked.
			mDate.set(Calendar.YEAR, mYear);
			dayControl(mMonth);
			onDateTimeChanged();
		}
	};

	/**
	 * 月份选择的回掉监听器
	 */
	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {

		/**
		 * picke： 当前的 picker对象 oldVal 上次的值 newVal 当前的值
		 */
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mMonth = mMonthSpinner.getValue();
			dayControl(mMonth);
			onDateTimeChanged();
		}
	};

	/**
	 * 日选择的回掉监听器
	 */
	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {

		/**
		 * picker: 当前的 Picker对象 oldVal 上次的值 newVal 当前的值
		 */
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			mDay = mDaySpinner.getValue();
			onDateTimeChanged();
		}
	};

	/**
	 * 内部接口 时间值发生变化的时候回掉 DateTimePicker 当前的时间控件
	 */
	public interface OnDateTimeChangedListener {
		/**
		 * 
		 * @param view
		 *            当前的 DateTimePicker 对象
		 * @param year
		 *            当前的年
		 * @param month
		 *            当前的月
		 * @param day
		 *            当前的日
		 * @param date
		 *            所有时间
		 */
		public void onDateTimeChanged(DateTimePicker view, int year, int month,
				int day, long date);
	}

}
