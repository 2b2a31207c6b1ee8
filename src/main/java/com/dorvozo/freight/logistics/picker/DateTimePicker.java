/*
 * Builds a year, month and day chooser from three NumberPicker controls inflated from a layout,
 * and reports picks through one optional listener. The year column holds indexes 0 to 4, labelled
 * from the current year up; the month column holds 1 to 12; the day column holds 1 to the month's
 * last day. Each column's change handler updates the shared fields and the shared Calendar mDate,
 * re-ranges the days where needed, then calls onDateTimeChanged. The constructor can preset all
 * three columns from a TextView holding a date split by hyphens or dashes.
 */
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
	private final NumberPicker mYearSpinner;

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
	private String[] mYearDisplayValues = new String[5];

	/**
	 * 显示月份数组
	 */
	private String[] mMonthDisplayValues = new String[12];

	/**
	 * 显示日数组
	 */
	private String[] mDayDisplayValues = new String[31];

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
		// Calendar.MONTH counts from 0, so 1 is added to fit the 1 to 12 month column; mYear stays
		// 0 here unless the text below is parsed.
		this.mMonth = this.mDate.get(Calendar.MONTH) + 1;
		this.mDay = this.mDate.get(Calendar.DAY_OF_MONTH);
		/*******	初始化view************/
		inflate(context, R.layout.datedialog, this);

		/******	year *****************/
		mYearSpinner = (NumberPicker) findViewById(R.id.np_date);
		((EditText) mYearSpinner.getChildAt(0)).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(mYearSpinner);
		// The year column stores an index, not a year: the shown year is mBaseYear plus the index,
		// so 0 to 4 gives the five labels.
		mYearSpinner.setMinValue(0);
		mYearSpinner.setMaxValue(4);
		// Must run before the parse below, which looks values up in mYearDisplayValues; mDate
		// still holds the current time here, so mBaseYear becomes the current year.
		updateYearControl();
		mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);

		/******** Month ******************/
		mMonthSpinner = (NumberPicker) findViewById(R.id.np_hour);
		((EditText) mMonthSpinner.getChildAt(0)).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(mMonthSpinner);
		mMonthSpinner.setMaxValue(12);
		mMonthSpinner.setMinValue(1);
		mMonthSpinner.setValue(mMonth);
		updateMonthControl();
		mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);

		/*****	 Day ******************/
		mDaySpinner = (NumberPicker) findViewById(R.id.np_minute);
		((EditText) mDaySpinner.getChildAt(0)).setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(mDaySpinner);
		// Runs only after mDaySpinner is assigned, since dayControl writes to it, and it leaves
		// mDate on the last day of the current month.
		dayControl(mMonth);
		/****	从界面中截取时间	********/

		if (tv_date.getText() != null
				&& tv_date.getText().toString() != null
				&& !TextUtils.isEmpty(tv_date.getText().toString().trim())
				&& !tv_date.getText().toString().contains("24小时")) {
			String s = tv_date.getText().toString().trim();
			// Hyphens are tried first; if they give fewer than three parts the dash character is
			// tried, and text matching neither leaves the pickers on today.
			String[] split = s.split("-");
			if (split.length < 3) {
				split = s.split("—");
			}
			if (split.length >= 3) {

				// The year is looked up from the whole trimmed text, while month and day use their
				// own split parts.
				int yearValue = NumberPickerUtil.getValueForString(s,
						this.mYearDisplayValues);
				int monthValue = NumberPickerUtil.getValueForStringDateTime(
						split[1], this.mMonthDisplayValues);
				int dayValue = NumberPickerUtil.getValueForStringDateTime(
						split[2], this.mDayDisplayValues);
				this.mYearSpinner.setValue(yearValue);
				this.mMonthSpinner.setValue(monthValue);
				// The day range is that of the year and month read, not of the current month.
				this.mDate.set(Calendar.YEAR, this.mYearSpinner.getValue() + mBaseYear);
				dayControl(this.mMonthSpinner.getValue());
				this.mDaySpinner.setValue(dayValue);
				mYear = this.mYearSpinner.getValue() + mBaseYear;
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
		// Finds the month's length by moving mDate to day 1 of the month, adding a month and
		// stepping back a day: month 2 lands on 29 in a leap year, 28 otherwise. mDate's year must
		// be set before the call, and mDate is left on that last day.
		this.mDate.set(Calendar.MONTH, mon - 1);
		this.mDate.set(Calendar.DAY_OF_MONTH, 1);

		this.mDate.add(Calendar.MONTH, 1);
		this.mDate.add(Calendar.DAY_OF_MONTH, -1);

		mDaySpinner.setMaxValue(mDate.get(Calendar.DAY_OF_MONTH));
		mDaySpinner.setMinValue(1);
		// Keeps the chosen day within the new length, so day 31 becomes 30 when switching to a
		// 30-day month.
		mDay = Math.min(mDay, mDate.get(Calendar.DAY_OF_MONTH));
		mDaySpinner.setValue(mDay);
		updateDayControl();
		mDaySpinner.setOnValueChangedListener(mOnDayChangedListener);
	}

	/**
	 * 更新日选择控件显示
	 */
	private void updateDayControl() {

		for (int i = 0; i < mDayDisplayValues.length; i++) {
			mDayDisplayValues[i] = (i + 1) + "日";
		}
		mDaySpinner.setDisplayedValues(mDayDisplayValues);
		mDaySpinner.invalidate();
	}

	/**
	 * 更新月份选择控件显示
	 */
	private void updateMonthControl() {

		for (int i = 0; i < 12; i++) {
			mMonthDisplayValues[i] = (i + 1) + "月";
		}
		mMonthSpinner.setDisplayedValues(mMonthDisplayValues);
		mMonthSpinner.invalidate();
	}

	/**
	 * 更新年份选择控件显示
	 */
	private void updateYearControl() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());

		mYearSpinner.setDisplayedValues(null);

		// mBaseYear is set to the same year on each pass; the second assignment fixes the label as
		// mBaseYear + i followed by 年, so index 3 shows the base year plus 3.
		for (int i = 0; i < mYearDisplayValues.length; ++i) {
			mBaseYear = cal.get(Calendar.YEAR);
			mYearDisplayValues[i] = (String) DateFormat.format("yyyy年", cal);
			mYearDisplayValues[i] = (mBaseYear + i) + "年";
		}

		mYearSpinner.setDisplayedValues(mYearDisplayValues);
		mYearSpinner.invalidate();
	}

	/**
	 * Only one listener is kept: a later call replaces it, and null stops callbacks because
	 * onDateTimeChanged checks for it.
	 */
	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		this.mOnDateTimeChangedListener = callback;
	}

	/**
	 * 当时间发生变化时的回掉
	 */
	private void onDateTimeChanged() {
		// Values 1 to 31 and 1 to 12 pass through unchanged, and a 0 becomes 31 or 12. mYear stays
		// 0 until a year pick, getCurrentDate or the parsed text sets it, so the base year is
		// reported until then.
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
		// No month is set here; the month comes from mDate as the earlier calls left it.
		this.mDate.set(Calendar.YEAR, mBaseYear + mYearSpinner.getValue());

		// Day mDay + 1 at midnight gives the start of the day after the pick; with the lenient
		// default Calendar, day 31 of a 31-day month rolls over to day 1 of the next month.
		this.mDate.set(Calendar.DAY_OF_MONTH, mDay + 1);
		mDate.set(Calendar.HOUR_OF_DAY, 0);
		mDate.set(Calendar.MINUTE, 0);
		mDate.set(Calendar.SECOND, 0);

		return this.mDate.getTimeInMillis();
	}

	public String getCurrentDate() {
		mYear = mBaseYear + mYearSpinner.getValue();
		// Gives an unpadded year-month-day string, so month 3, day 7 comes out as Y-3-7, in the
		// hyphen form the constructor can split.
		return mYear + "-" + mMonth + "-" + mDay;
	}

	/**
	 * 年份选择的回掉监听器
	 */
	private NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener() {
		/**
		 * picker 当前的 picker对象 oldVal 上次的值 newVal 当前的值
		 */
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mYear = mYearSpinner.getValue() + mBaseYear;
			// February's length follows the year picked.
			mDate.set(Calendar.YEAR, mYear);
			// dayControl may shrink mDay before the listener gets it, for example from 29 to 28
			// when February is picked and the year moves to a non-leap one.
			dayControl(mMonth);
			onDateTimeChanged();
		}
	};

	/**
	 * 月份选择的回掉监听器
	 */
	private NumberPicker.OnValueChangeListener mOnMonthChangedListener = new NumberPicker.OnValueChangeListener() {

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
	private NumberPicker.OnValueChangeListener mOnDayChangedListener = new NumberPicker.OnValueChangeListener() {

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
