/*
 * Response bean whose data body is a flat map of string pairs.
 */
package com.dorvozo.freight.bean;

import java.util.Map;

/**
 * 简单Bean，无附属字段，只作取值用
 */
public class SimpleBean extends KCBaseBean {
	public Map<String, String> databody;
}
