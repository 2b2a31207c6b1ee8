/*
 * Receives the outcome of one request: KCCallBack calls onSuccess or onError after parsing the
 * reply into getBeanClass, and ErrorCallBack calls onRequestFailure when Volley reports an error.
 */
package com.dorvozo.freight.http;

import com.dorvozo.freight.bean.BaseBean;

/**
 * 请求回调，beanClass为返回数据解析成的Bean
 */
@SuppressWarnings("rawtypes")
public abstract class RequestCallBack {

	private Class beanClass;

	public RequestCallBack(Class beanClass) {
		this.beanClass = beanClass;
	}

	public Class getBeanClass() {
		return beanClass;
	}

	/**
	 * 状态码不小于0
	 */
	public abstract void onSuccess(BaseBean bean);

	/**
	 * 状态码小于0
	 */
	public abstract void onError(String code, String message);

	/**
	 * 网络异常，未收到可解析的返回
	 */
	public abstract void onRequestFailure(String message);
}
