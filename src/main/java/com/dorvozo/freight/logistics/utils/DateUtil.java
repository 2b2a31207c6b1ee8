/*
 * Converts between local dates and millisecond timestamps using the device's default time zone:
 * the current time, parsing a year-month-day text, and testing whether two instants share a
 * calendar day.
 */
package com.dorvozo.freight.logistics.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateUtil {

	/**
	 * 当前时间(毫秒)
	 */
	public static long getCurrentLongTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 日期文字转为毫秒，如 "2016-5-3" 或 "2016-05-03"；无法解析时为0
	 */
	public static long getTimeInMillis(String date) {
		try {
			// The single-letter month and day fields accept both "5" and "05", so padded and
			// unpadded dates parse the same.
			return new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 两个时间是否在同一天
	 */
	public static boolean isSameDayOfMillis(long millis1, long millis2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(millis1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(millis2);
		// Day of year alone repeats every year, so the year must match too; 31 Dec and 1 Jan
		// differ in both fields.
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
	}
}
