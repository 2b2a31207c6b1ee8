/*
 * Implements IRequest with Volley. doRequest shows the loading view, adds the app version to the
 * parameters, and builds a NormalRequest whose success and error listeners wrap the caller's
 * callback and ViewHelper. It then queues the request with a 60-second timeout and no retries. The
 * queue is static and is created once, from the Context of the first getInstance call.
 */
package com.dorvozo.freight.http.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorvozo.freight.http.IRequest;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.http.volley.callback.ErrorCallBack;
import com.dorvozo.freight.http.volley.callback.KCCallBack;
import com.dorvozo.freight.utils.AppUtil;

import org.json.JSONObject;

/**
 * Volley 网络请求框架封装
 */

public class VolleyRequest implements IRequest {

	private static RequestQueue mQueue;// Volley请求队列

	private static VolleyRequest volleyRequest = null;

	private VolleyRequest(Context context) {
		mQueue = Volley.newRequestQueue(context);
	}

	/**
	 * 单例模式，避免多次构造
	 * 
	 * @param context
	 * @return 获取Volley网络请求实例
	 */
	public static VolleyRequest getInstance(Context context) {
		if (volleyRequest == null) {

			volleyRequest = new VolleyRequest(context);
		}
		return volleyRequest;
	}

	@Override
	public void doRequest(RequestInfo info) {
		// 显示请求等待窗口
		info.getViewHelper().showLoading();
		int method = getMethod(info);
		// 默认添加版本号
		info.getParams().put("version",AppUtil.getAppVersion(info.getContext())+"");
		Request<JSONObject> request = new NormalRequest(method,
				info.getUrl(), new KCCallBack(
						info.getRequestCallBack(), info.getViewHelper()),
				new ErrorCallBack(info.getRequestCallBack(),
						info.getViewHelper()), info.getParams());

		// 设置超时设置
		request.setRetryPolicy(new DefaultRetryPolicy(
				60000, 0,
				1.0F));
		// 加入队列
		mQueue.add(request);
	}

	/**
	 * 获取访问URL方式
	 * 
	 * @param info
	 *            请求信息
	 * @return 返回Request方法对应数字
	 */
	private int getMethod(RequestInfo info) {
		// Methods without a case keep this GET default.
		int method = Request.Method.GET;
		switch (info.getMethod()) {
		case POST:
			method = Request.Method.POST;
			break;
		case GET:
			method = Request.Method.GET;
			break;
		default:
			break;
		}
		return method;
	}

}
