/*
 * Maps a ComponentType to an IRequest: VOLLEY gives the Volley singleton, ASYNC_HTTP the loopj
 * client singleton. Both are built from the Context of their first call. An enum constant without
 * a case leaves the result null.
 */
package com.dorvozo.freight.http;

import android.content.Context;

import com.dorvozo.freight.http.asynchttp.AsyncHttp;
import com.dorvozo.freight.http.volley.VolleyRequest;

/**
 * 用工厂方法选择不同的网络框架框架实现该功能
 */
public class HttpFactory {
	
	public enum ComponentType {
		VOLLEY, ASYNC_HTTP
	}
	
	/**
	 * 选择网络请求框架
	 * @param context
	 * @param type  具体选择
	 * @return 对应框架的请求实例
	 */
	public static IRequest createRequest(Context context, ComponentType type){
		
		IRequest request = null;
		
		switch (type) {
		case VOLLEY:
			request =  VolleyRequest.getInstance(context);
			break;
			
		case ASYNC_HTTP:
			request =  AsyncHttp.getInstance(context);
			break;
		default:
			break;
		}
		
		return request;
	}
	
}
