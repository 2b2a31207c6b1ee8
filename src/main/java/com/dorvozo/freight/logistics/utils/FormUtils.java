/*
 * Checks and normalizes text typed into forms: numbers, mobile numbers, Chinese characters, and
 * phone numbers taken from contacts. getNum builds on isFloat, and standardPhone produces the
 * 11-digit form that isMobile accepts.
 */
package com.dorvozo.freight.logistics.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 表单数据的校验与格式化
 */
public class FormUtils {

	/**
	 * 取数值：空、"null"或不是数字时为"0"
	 */
	public static String getNum(String num) {
		if (!isFloat(num)) {
			return "0";
		}
		// Valid numbers come back trimmed: " 12.5 " gives "12.5", while "1e3" or "12." give "0".
		return num.trim();
	}

	/**
	 * 取数值并加上单位，如 getNum("20", "元") 为 "20元"
	 */
	public static String getNum(String num, String unit) {
		return getNum(num) + unit;
	}

	/**
	 * 是否全为数字(空串也算)
	 */
	public static boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		// The pattern allows zero digits, so "" is numeric and a minus sign or dot is not.
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}

	/**
	 * 是否为整数或小数，如 "116.350876"
	 */
	public static boolean isFloat(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// One optional leading minus, digits, and an optional dot followed by digits; ".5" and
		// "5." are refused.
		return Pattern.compile("-?[0-9]+(\\.[0-9]+)?").matcher(str.trim()).matches();
	}

	/**
	 * 是否为11位大陆手机号
	 */
	public static boolean isMobile(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		// The whole string must match, so "+8613912345678" fails; pass contact numbers through
		// standardPhone first.
		return Pattern.compile("1[3-9][0-9]{9}").matcher(mobile).matches();
	}

	/**
	 * 是否含有汉字
	 */
	public static boolean containsChinese(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}

	/**
	 * 规范通讯录中的号码：去掉空格、横线等非数字字符及+86前缀
	 */
	public static String standardPhone(String phone) {
		if (phone == null) {
			return "";
		}
		String number = phone.replaceAll("[^0-9]", "");
		// "+86 139-1234-5678" becomes "8613912345678", 13 digits starting with 86, and the prefix
		// is cut to give "13912345678".
		if (number.length() == 13 && number.startsWith("86")) {
			number = number.substring(2);
		}
		return number;
	}
}
