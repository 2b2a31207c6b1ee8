package com.dorvozo.freight.http;

/**
 * Each network library sits behind this single call, and HttpFactory picks which one.
 */
public interface IRequest {
	
	/**
	 * 请求接口,具体网络框架实现
	 * @param info
	 */
	public void doRequest(RequestInfo info);

}
