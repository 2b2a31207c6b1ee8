/*
 * Handles every Volley error by closing the loading view and passing a fixed network-error message
 * to onRequestFailure; the VolleyError's details are not passed on.
 */
package com.dorvozo.freight.http.volley.callback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvozo.freight.http.RequestCallBack;
import com.dorvozo.freight.http.helper.ViewHelper;

/**
 * Volley网络异常：交给onRequestFailure
 */
public class ErrorCallBack implements Response.ErrorListener {

	private RequestCallBack callback;
	private ViewHelper viewHelper;

	public ErrorCallBack(RequestCallBack callback, ViewHelper viewHelper) {
		this.callback = callback;
		this.viewHelper = viewHelper;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		viewHelper.closeLoading();
		callback.onRequestFailure("网络异常");
	}
}
