/*
 * Adjusts NumberPicker appearance and maps text onto picker positions. The color method reaches
 * into the picker's private wheel Paint by reflection; the two lookup methods match a text against
 * an array of option labels, one returning a 0-based index and the other a 1-based picker value.
 */
package com.dorvozo.freight.logistics.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * NumberPicker的样式及取值
 */
public class NumberPickerUtil {

	/**
	 * 设置选择器文字颜色(中间的输入框和滚轮上的文字)
	 */
	public static void setNumberPickerTextColor(NumberPicker numberPicker) {
		int color = Color.BLACK;
		for (int i = 0; i < numberPicker.getChildCount(); i++) {
			View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {
					// The wheel rows are drawn with a private Paint, not the EditText, so that
					// field must be changed by reflection; if the lookup fails the EditText color
					// is also left unchanged, since it is set after.
					Field field = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
					field.setAccessible(true);
					((Paint) field.get(numberPicker)).setColor(color);
					((EditText) child).setTextColor(color);
					// Redraws so the wheel shows the new Paint color at once.
					numberPicker.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 文字对应的选项位置：先找相同的选项，再找文字中包含的选项，最后比较选项中的数字；都没有时为0。
	 * 如 "上午 07:30" 在 {"凌晨","上午",...} 中为1，"2016-5-3" 在 {"2016年","2017年",...} 中为0
	 */
	public static int getValueForString(String text, String[] values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(text)) {
				return i;
			}
		}
		// Second pass takes the first option found inside the text, so option order decides ties.
		for (int i = 0; i < values.length; i++) {
			if (text.contains(values[i])) {
				return i;
			}
		}
		// With {"2016年","2017年"}, "2017-5-3" fails both earlier passes, then "2017" is found in
		// the text and 1 is returned; a short number such as "1" can also match inside "12", and
		// the earlier option wins.
		for (int i = 0; i < values.length; i++) {
			String number = values[i].replaceAll("[^0-9]", "");
			if (number.length() > 0 && text.contains(number)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 月、日对应的选择器的值(从1开始)，如 "5" 在 {"1月",...,"12月"} 中为5；没有时为1
	 */
	public static int getValueForStringDateTime(String text, String[] values) {
		// Keeps only digits and drops leading zeros but never the last digit: "05" gives "5", "00"
		// gives "0".
		String number = text.replaceAll("[^0-9]", "").replaceFirst("^0+(?=.)", "");
		for (int i = 0; i < values.length; i++) {
			if (values[i].replaceAll("[^0-9]", "").equals(number)) {
				// The picker value is the index plus one, so "05" against {"1月",...,"12月"} matches
				// index 4 and yields 5.
				return i + 1;
			}
		}
		return 1;
	}
}
