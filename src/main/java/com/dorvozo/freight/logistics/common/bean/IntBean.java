/*
 * Response whose databody payload is a single int, 0 when unset.
 */
package com.dorvozo.freight.logistics.common.bean;

import com.dorvozo.freight.bean.KCBaseBean;

/**
 * Description: 用于服务器返回数字的情况
 */
public class IntBean extends KCBaseBean {

    public int databody; //返回数字
}
