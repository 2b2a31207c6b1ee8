/*
 * Turns a successful Volley JSON reply into the callback's bean class, then routes it by the
 * integer status code. StatusCode.getState maps SUCCESS to onSuccess and ERROR to onError, and any
 * other state is dropped without a callback.
 */
package com.dorvozo.freight.http.volley.callback;

import com.android.volley.Response;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.bean.utils.BeanUtils;
import com.dorvozo.freight.common.StatusCode;
import com.dorvozo.freight.http.RequestCallBack;
import com.dorvozo.freight.http.helper.ViewHelper;

import org.json.JSONObject;

/**
 * Volley成功返回：解析成Bean，按状态码分发到onSuccess或onError
 */
public class KCCallBack implements Response.Listener<JSONObject> {

	private RequestCallBack callback;
	private ViewHelper viewHelper;

	public KCCallBack(RequestCallBack callback, ViewHelper viewHelper) {
		this.callback = callback;
		this.viewHelper = viewHelper;
	}

	@Override
	public void onResponse(JSONObject response) {
		viewHelper.closeLoading();
		// The cast requires the callback's bean class to extend KCBaseBean.
		KCBaseBean baseBean = (KCBaseBean) BeanUtils.jsonToBaseBean(response, callback.getBeanClass());
		int code = Integer.parseInt(baseBean.getCode());
		switch (StatusCode.getState(code)) {
		case SUCCESS:
			callback.onSuccess(baseBean);
			break;
		case ERROR:
			callback.onError(String.valueOf(code), baseBean.getMessage());
			break;
		default:
			break;
		}
	}
}
