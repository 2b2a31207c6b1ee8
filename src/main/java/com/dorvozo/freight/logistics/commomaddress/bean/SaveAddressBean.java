/*
 * Response to saving a frequent address: databody returns the saved address id and attributes
 * returns a size count, and all three classes are serializable.
 */
package com.dorvozo.freight.logistics.commomaddress.bean;

import com.dorvozo.freight.bean.KCBaseBean;

import java.io.Serializable;

/**
 * Description: 保存常用地址的实体类
 */
public class SaveAddressBean extends KCBaseBean implements Serializable {
    public Databody databody;
    public Attributes attributes;

    /**
     * Inner, non-static class, so each instance holds a reference to the enclosing bean, and
     * serializing one also serializes that bean.
     */
    public class Databody implements Serializable{
        /**
         * A Long here, while AddressBean keeps the id as a String.
         */
        public Long addr_id;
    }

    public class Attributes implements Serializable{
        public int databodysize;
    }

}
