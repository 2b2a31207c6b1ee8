/*
 * Response that carries the user's saved address list in databody.
 */
package com.dorvozo.freight.logistics.commomaddress.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.util.List;

/**
 * Description: 常用地址列表
 */
public class AddressListBean extends KCBaseBean {
    /**
     * Null until filled; each element is one saved address.
     */
    public List<AddressBean> databody;
}
