package com.dorvozo.freight.bean;

/**
 * 以集合形式解析的Bean基类
 */
public class IllegalBaseBean extends BaseBean {
}
