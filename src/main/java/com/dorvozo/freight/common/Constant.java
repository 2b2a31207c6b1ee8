package com.dorvozo.freight.common;

/**
 * 常量类
 */
public class Constant {
	
	/**
	 * 安全验证登陆，请不要修改删除
	 **/
	public static final String SECURITY = "YOUR_SECURITY_KEY";
 
}
