/*
 * Response whose databody payload is one string, starting as empty rather than null.
 */
package com.dorvozo.freight.logistics.common.bean;

import com.dorvozo.freight.bean.KCBaseBean;

/**
 * Description: 用于服务器返回String的情况
 */
public class StringBean extends KCBaseBean {

    public String databody = ""; //返回的字符串
}
