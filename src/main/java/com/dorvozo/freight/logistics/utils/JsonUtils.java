/*
 * Converts objects to JSON and back with a default Gson; each call makes its own Gson, so no
 * settings are shared.
 */
package com.dorvozo.freight.logistics.utils;

import com.google.gson.Gson;

/**
 * Json与Bean的互相转换(Gson)
 */
public class JsonUtils {

	/**
	 * Bean转为Json字符串
	 */
	public static String String2Jison(Object bean) {
		return new Gson().toJson(bean);
	}

	/**
	 * Json字符串转为Bean，json为null或空时返回null
	 */
	public static <T> T parser(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
