/*
 * Bundles one request's context, url, params and method, and builds a ViewHelper from the context.
 * The callback is not a constructor argument, so callers set it with setRequestCallBack before
 * sending, as BaseActivity and the fragments do.
 */
package com.dorvozo.freight.http;

import android.content.Context;

import com.dorvozo.freight.http.helper.ViewHelper;

import java.util.Map;

/**
 * 一次网络请求的全部信息：地址、参数、请求方式与回调
 */
public class RequestInfo {

	public enum Method {
		POST, GET
	}

	private Context context;
	private String url;
	private Map<String, String> params;
	private Method method;
	private ViewHelper viewHelper;
	private RequestCallBack requestCallBack;

	public RequestInfo(Context context, String url, Map<String, String> params, Method method) {
		this.context = context;
		this.url = url;
		// The map is held as given; BaseActivity.postRequestInfo puts token and user_id into the
		// caller's map before building this.
		this.params = params;
		this.method = method;
		// The Volley callbacks use this helper to close the loading view when a reply or error
		// arrives.
		this.viewHelper = new ViewHelper(context);
	}

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Method getMethod() {
		return method;
	}

	public ViewHelper getViewHelper() {
		return viewHelper;
	}

	public RequestCallBack getRequestCallBack() {
		return requestCallBack;
	}

	public void setRequestCallBack(RequestCallBack requestCallBack) {
		this.requestCallBack = requestCallBack;
	}
}
