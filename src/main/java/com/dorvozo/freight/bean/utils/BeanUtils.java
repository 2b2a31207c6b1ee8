/*
 * Converts org.json data into bean instances in one of two ways: by copying the JSON values into
 * the target class's declared fields as strings, or by letting Gson parse the JSON text.
 * jsonToBeans applies jsonToBean to each element of an array. The Gson methods cast their result
 * to KCBaseBean or IllegalBaseBean, so the class passed in must be assignable to that type.
 */
package com.dorvozo.freight.bean.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.IllegalBaseBean;
import com.dorvozo.freight.bean.KCBaseBean;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanUtils {
	
	/**
	 * 将多个下层json对象转化为多个对应Bean
	 * @param jsonObjs 下层数组
	 * @param beanClass 随意子类Class对象
	 * @return 多个继承自父类的子类集合
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings({"unused", "rawtypes" })
	public static List<BaseBean> jsonToBeans(JSONArray jsonObjs,Class beanClass)
			throws InstantiationException, IllegalAccessException {
		List<BaseBean> beans = new ArrayList<BaseBean>();
		
		// An element that makes getJSONObject throw JSONException is logged and skipped, so the
		// list can be shorter than the array; an empty array gives an empty list.
		for (int i = 0; i < jsonObjs.length(); i++) {
			try {
				beans.add(jsonToBean(jsonObjs.getJSONObject(i),beanClass));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return beans;
	}
	
	/**
     * 手动将JSON数据转换成对应的Bean
     * @param jsonObj json对应的对象
     * @param beanClass 随意子类Class对象
     * @return 继承自父类的子类
     * */
	@SuppressWarnings("rawtypes")
	public static BaseBean jsonToBean(JSONObject jsonObj,Class beanClass) throws InstantiationException,
			IllegalAccessException {
		// The class needs an accessible no-argument constructor, and only fields declared directly
		// on beanClass are filled, not inherited ones.
		BaseBean baseBean= (BaseBean)beanClass.newInstance();
		Field[] beanField = beanClass.getDeclaredFields();
		for (int i = 0; i < beanField.length; i++) {
			if (jsonObj.optString(beanField[i].getName()) != null) {
				beanField[i].setAccessible(true);
				// Each field receives a String value, so every declared field of beanClass has to
				// be String-typed or set throws.
				beanField[i].set(baseBean, jsonObj.optString(beanField[i].getName()));
			}
		}
		return baseBean;
	}
	
	/**
     * 通过Gson框架实现json到Bean的转换
     * @param response json对应的对象
     * @param beanClass 父类Class文件
     * @return 继承自父类的子类
     * */
	@SuppressWarnings("rawtypes")
	public static BaseBean jsonToBaseBean(JSONObject response, Class beanClass){
		KCBaseBean baseBean = null;
		Gson gson = new Gson();
		try {
			// A parse failure reported as IOException is logged and null is returned, so callers
			// receive null rather than an exception.
			baseBean = (KCBaseBean) gson.getAdapter(beanClass).fromJson(
					response.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baseBean;
	}
	
	/**
	 * 将传入的集合类解析成继承BaseBean的JavaBean
	 * @param response
	 * 			    待转换内容
	 * @param beanClass
	 * 			    转化的javaBean类
	 * @return  继承BaseBean的子类
	 * */
	@SuppressWarnings("rawtypes")
	public static <T> IllegalBaseBean jsonToMapBaseBean(T response, Class beanClass){
		Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();  
        return (IllegalBaseBean) gson.fromJson(response.toString(), beanClass);
	}
	
	
}
