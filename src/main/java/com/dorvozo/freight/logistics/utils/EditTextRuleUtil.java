/*
 * Attaches input rules to EditText views by appending InputFilters after whatever filters the view
 * already has, and offers a whole-string Chinese check. Each rule is an InputFilter whose filter
 * method sees the inserted text and returns either null to accept it unchanged or a replacement.
 * Because filters run in array order, layout filters such as maxLength act first and the rules
 * added here act on their output.
 */
package com.dorvozo.freight.logistics.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 输入框的输入规则，规则追加在布局已有的过滤器(如maxLength)之后
 */
public class EditTextRuleUtil {

	/**
	 * 过滤表情等特殊符号
	 */
	public static void setTextFilters(EditText editText) {
		// Only symbols and surrogate characters are removed; letters, digits and spaces pass.
		addFilters(editText, new EmojiFilter());
	}

	/**
	 * 过滤表情等特殊符号及空格
	 */
	public static void setTextFiltersNoBlank(EditText editText) {
		// The emoji filter runs first, then the space filter sees its result.
		addFilters(editText, new EmojiFilter(), new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String input = source.subSequence(start, end).toString();
				if (input.contains(" ")) {
					// Returning the text without spaces replaces the whole insertion, so pasting
					// "a b" inserts "ab".
					return input.replace(" ", "");
				}
				return null;
			}
		});
	}

	/**
	 * 限制输入长度
	 */
	public static void setTextLength(EditText editText, int length) {
		addFilters(editText, new InputFilter.LengthFilter(length));
	}

	/**
	 * 只能输入数字，并限制长度
	 */
	public static void setTextLengthInt(EditText editText, int length) {
		addFilters(editText, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String input = source.subSequence(start, end).toString();
				// Any non-digit is dropped, so pasting "12-34" inserts "1234"; an insertion of
				// only non-digits becomes "".
				String digits = input.replaceAll("[^0-9]", "");
				if (!digits.equals(input)) {
					return digits;
				}
				return null;
			}
		}, new InputFilter.LengthFilter(length));
	}

	/**
	 * 限制小数点后的位数
	 * 
	 * @param point 小数位数
	 */
	public static void setPricePoint(EditText editText, final int point) {
		addFilters(editText, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Rebuilds the full text as it would be after this edit: text before the edit
				// point, the inserted part, then text after the replaced range.
				String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
						+ dest.subSequence(dend, dest.length());
				int index = result.indexOf('.');
				// With point 2, typing "1" after "3.14" gives "3.141"; the dot is at index 1, so 5
				// - 1 - 1 = 3 digits exceed 2.
				if (index >= 0 && result.length() - index - 1 > point) {
					// Returning the replaced range of dest cancels the edit: for a plain insertion
					// that range is empty, so nothing is typed.
					return dest.subSequence(dstart, dend);
				}
				return null;
			}
		});
	}

	/**
	 * 是否全为汉字
	 */
	public static boolean isChinese(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// matches() needs the whole string to lie in the range, so "中a" is false, and an empty
		// string was already refused above.
		return Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(str).matches();
	}

	/**
	 * Copies the existing filters first and appends the new ones, so calling a setter twice stacks
	 * two copies of the rule.
	 */
	private static void addFilters(EditText editText, InputFilter... filters) {
		InputFilter[] old = editText.getFilters();
		InputFilter[] all = new InputFilter[old.length + filters.length];
		System.arraycopy(old, 0, all, 0, old.length);
		System.arraycopy(filters, 0, all, old.length, filters.length);
		editText.setFilters(all);
	}

	/**
	 * 去掉表情及其他符号字符
	 */
	private static class EmojiFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder builder = new StringBuilder();
			boolean changed = false;
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				int type = Character.getType(c);
				// Surrogate halves cover characters outside the basic plane, most emoji among
				// them; both halves are dropped, so no lone half stays behind.
				if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
					changed = true;
				} else {
					builder.append(c);
				}
			}
			// Returning null when nothing was removed keeps the original source, with any spans it
			// carries.
			return changed ? builder.toString() : null;
		}
	}
}
