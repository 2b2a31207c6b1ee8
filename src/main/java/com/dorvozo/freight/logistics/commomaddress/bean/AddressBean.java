package com.dorvozo.freight.logistics.commomaddress.bean;

/**
 * Description: 地址列表对象
 */
public class AddressBean {
    /**
     * Coordinates are kept as strings here; parse them before any numeric use.
     */
    public String addr_city; //城市
    public String addr_county; //区县
    public String addr_province; //省份
    public String addr_detail; //详细地址
    public String addr_name; //地址名,也就是地址对应的名字,例如家,公司...
    public String addr_type; //地址类型
    public String addr_id; //地址id
    public String addr_longitude; //经度
    public String addr_latitude; //纬度
}
