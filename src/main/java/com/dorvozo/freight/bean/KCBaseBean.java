/*
 * Carries a response's status code and message, which KCCallBack reads to route the result to
 * success or error.
 */
package com.dorvozo.freight.bean;

/**
 * 接口返回的基本格式：状态码与提示信息，子类各自声明databody
 */
public class KCBaseBean extends BaseBean {

	/**
	 * 状态码，小于0为失败
	 */
	private String code;

	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
