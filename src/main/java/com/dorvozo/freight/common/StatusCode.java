package com.dorvozo.freight.common;

public enum StatusCode {
	/**
	 * 失败
	 */
	ERROR, 
	/**
	 * 成功
	 */
	SUCCESS;
	/**
	 * 根据传入的盘点state返回枚举状态
	 * @param state 程序中的状态数字
	 * @return 枚举状态
	 */
	public static StatusCode getState(int state) {
		// Only negative values fail: -1 gives ERROR, while 0 and 200 both give SUCCESS.
		return state < 0 ? StatusCode.ERROR : StatusCode.SUCCESS;
	}
}
